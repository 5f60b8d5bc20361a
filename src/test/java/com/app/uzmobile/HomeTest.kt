/*
 * Tests the home screen against the server that AppTest starts. Each test signs in a fresh number
 * and buys packs on the server to shape its answers. They check that cached preference values show
 * before the server answers, and that the answers then replace and re-cache them. They also cover
 * pull to refresh, an expired session, language correction, usage blocks opening charts, the
 * account drawer and exit. The private helpers do what Robolectric doesn't do by itself: drawing
 * frames so drawer animations run, and dragging a finger for pull to refresh.
 */
package com.app.uzmobile

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.support.v4.view.GravityCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.app.uzmobile.api.ApiFactory
import com.app.uzmobile.content.BaseRequest
import com.app.uzmobile.content.Header
import com.app.uzmobile.content.JSend
import com.app.uzmobile.content.Query
import com.app.uzmobile.content.Tarif
import com.app.uzmobile.persistant.Account
import com.app.uzmobile.screen.addnumber.AddNumberActivity
import com.app.uzmobile.screen.chart.ChartActivity
import com.app.uzmobile.screen.landing.LandingActivity
import com.app.uzmobile.screen.language.LanguageActivity
import com.app.uzmobile.screen.sessions.SessionsActivity
import com.app.uzmobile.screen.web.WebActivity
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The home screen (LandingActivity) and its drawer, against the API server stand-in. */
class HomeTest : AppTest() {

    @Test
    fun dashboardShowsCachedValuesThenTheServersAnswers() {
        val number = newNumber()
        signIn(number)
        buy("pack-201", "pack-202", "pack-211", "pack-221", "pack-222")
        // Cached values are written before the screen exists, so the dashboard read right after
        // create() comes only from preferences.
        prefs.edit().putFloat(C.BALANCE, 12.5f).putString(C.TARIF, "Old")
                .putInt(C.MINUTES, 7).putInt(C.MB, 8).putInt(C.SMS, 9).commit()
        // Only create() runs here, so no request has been answered yet and the slider is still on
        // its first page.
        val controller = build(LandingActivity::class.java).create()
        val home = controller.get()
        assertEquals(listOf("+998 $number", "12.5 sum", "Tariff: Old", "7", "8", "9"), dashboard(home))
        assertEquals(0, home.slider!!.currentPosition)

        // Starting and showing the screen lets it ask the server. The wait ends once both the
        // tariff name and the SMS count differ from the cached ones.
        controller.start().resume().visible()
        waitFor { home.tarif!!.text.toString() == "Tariff: Старт" && home.sms!!.text.toString() != "9" }
        assertEquals(listOf("+998 $number", "7000.0 sum", "Tariff: Старт", "600", "1024", "250"), dashboard(home))
        // The server's answers must also be written back into preferences.
        assertEquals(listOf(7000f, "Старт", 600, 1024, 250), listOf(prefs.getFloat(C.BALANCE, 0f),
                prefs.getString(C.TARIF, null), prefs.getInt(C.MINUTES, 0), prefs.getInt(C.MB, 0), prefs.getInt(C.SMS, 0)))
        // Each ring gets each pack's share of its kind's total. For minutes, 100 of 600 is 16.7
        // percent, rounded to 17, and 500 of 600 is 83.3, rounded to 83. For SMS, 20 and 80 are
        // shares of 250.
        assertEquals(listOf(17, 83), home.minutesPercent!!.values.map { Math.round(it) })
        assertEquals(listOf(100), home.mbytesPercent!!.values.map { Math.round(it) })
        assertEquals(listOf(20, 80), home.smsPercent!!.values.map { Math.round(it) })
        assertEquals("Version 0.0.8", home.version!!.text.toString())
        // The slider must move on by itself once the screen is visible.
        waitFor { home.slider!!.currentPosition != 0 }
    }

    @Test
    fun pullToRefreshAsksAgain() {
        signIn()
        val home = open(LandingActivity::class.java)
        waitFor { home.balance!!.text.toString() == "50000.0 sum" }
        // This pack is bought after the first answer, so the new balance, 50000 − 2000 = 48000,
        // only shows if the pull makes the screen ask again.
        buy("pack-221")
        pull(home.swipeRefresh!!)
        waitFor { home.balance!!.text.toString() == "48000.0 sum" && home.sms!!.text.toString() == "50" }
        // A finished refresh must stop the spinner.
        assertFalse(home.swipeRefresh!!.isRefreshing)
    }

    @Test
    fun expiredSessionClearsDataAndOpensLogin() {
        // With a token the server treats as expired, the home screen must finish, clear every
        // preference and open MainActivity.
        prefs.edit().putString(C.TOKEN, "expired").putString(C.LOGIN, newNumber()).commit()
        val home = open(LandingActivity::class.java)
        waitFor { home.isFinishing }
        assertEquals(MainActivity::class.java.name, next()!!.component!!.className)
        assertTrue(prefs.all.isEmpty())
    }

    @Test
    fun balanceReplyWithoutAnErrorFieldIsShown() = withReply("""{"Response":{"Query":{"Balance":{"UZS":1234}}}}""") {
        val home = open(LandingActivity::class.java)
        waitFor { home.balance!!.text.toString() == "1234.0 sum" }
    }

    @Test
    fun storedEnglishIsSentBackAsRussian() {
        signIn()
        val lang = Query<String>(null, "Lang")
        lang.value = "en"
        // The server now keeps English for this number, so the tariff name comes back in English.
        send(lang)
        assertEquals("Start", tarifName())
        prefs.edit().putString(C.LANG, "en").commit()
        open(LandingActivity::class.java)
        // Opening the home screen with en stored must turn the stored language into ru and tell
        // the server, which then answers in Russian again.
        waitFor { prefs.getString(C.LANG, null) == "ru" }
        assertEquals("Старт", tarifName())
    }

    @Test
    fun usageBlocksOpenTheirChart() {
        signIn()
        buy("pack-201", "pack-211", "pack-221", "pack-222")
        val controller = build(LandingActivity::class.java).create()
        val home = controller.get()
        // Before the server has answered, tapping the minutes block opens nothing.
        home.voiceContainer!!.performClick()
        assertNull(next())

        controller.start().resume().visible()
        waitFor { home.minutes!!.text.toString() == "100" }
        home.voiceContainer!!.performClick()
        // Each tap passes the block's total, a flag naming the kind (3 minutes, 2 internet, 1 SMS)
        // and each pack's percent as a string. For SMS, 50 and 200 out of 250 give 20.0 and 80.0.
        assertChart(next(), "Minutes", 100, 3, listOf("100.0"))
        home.mbytes!!.performClick()
        assertChart(next(), "Internet", 1024, 2, listOf("100.0"))
        home.smsContainer!!.performClick()
        assertChart(next(), "SMS", 250, 1, listOf("20.0", "80.0"))
    }

    @Test
    fun drawerListsOtherNumbersAndSwitchesToOne() {
        val other = newNumber()
        val otherToken = signIn(other)
        buy("pack-201")
        val number = newNumber()
        signIn(number)
        // signIn stored both accounts as primary. Turning the first off leaves the second as the
        // current number and the first as the one the drawer lists.
        accounts().first { it.number == other }.isPrimary = false
        val home = open(LandingActivity::class.java)
        val drawer = home.drawer!!
        home.menu!!.performClick()
        // The drawer opens and closes by animation, so frames() must run between taps before its
        // state is checked.
        frames(home)
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        home.menu!!.performClick()
        frames(home)
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))

        waitFor { home.balance!!.text.toString() == "50000.0 sum" }
        assertEquals(1, home.numbers!!.adapter!!.itemCount)
        val row = home.numbers!!.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("+998 $other", row.findViewById<TextView>(R.id.number).text.toString())
        // Tapping the row makes that account the only primary one, moves its token and number into
        // preferences and shows it in both number views. The balance then becomes 45000, since
        // this number bought pack-201. The list then holds the number used before.
        row.performClick()
        assertEquals(listOf(other), accounts().filter { it.isPrimary }.map { it.number })
        assertEquals(otherToken, prefs.getString(C.TOKEN, null))
        assertEquals(other, prefs.getString(C.LOGIN, null))
        assertEquals("+998 $other", home.myNumber!!.text.toString())
        assertEquals("+998 $other", home.myNumberDrawer!!.text.toString())
        waitFor { home.balance!!.text.toString() == "45000.0 sum" }
        assertEquals(1, home.numbers!!.adapter!!.itemCount)
        assertEquals(number, home.numbersAdapter!!.items[0].number)
    }

    @Test
    fun drawerItemsOpenTheirScreens() {
        signIn()
        val home = open(LandingActivity::class.java)
        // Each tap queues an intent, and next() takes them in the order they were queued.
        home.adder!!.performClick()
        assertEquals(AddNumberActivity::class.java.name, next()!!.component!!.className)
        home.sessions!!.performClick()
        assertEquals(SessionsActivity::class.java.name, next()!!.component!!.className)
        home.faq!!.performClick()
        assertWeb(next(), "http://m.carrier.example/ru/feedback/", "Feedback")
        home.market!!.performClick()
        assertWeb(next(), "http://m.carrier.example/ru/contacts/offices/tashkent/", "Sales offices")

        home.langs!!.performClick()
        val intent = next()!!
        assertEquals(LanguageActivity::class.java.name, intent.component!!.className)
        assertTrue(intent.getBooleanExtra(LanguageActivity.CHANGE, false))
        // Choosing uz restarts the home screen, whose version label is then in Uzbek.
        open(LanguageActivity::class.java, intent).findViewById<View>(R.id.uz).performClick()
        val again = opened<LandingActivity>()
        assertEquals("Versiya 0.0.8", again.version!!.text.toString())
    }

    @Test
    fun exitEndsTheSessionAndForgetsEveryAccount() {
        // This account is stored before sign-in, so the test shows that exit removes every
        // account, not only the signed-in one.
        val other = Account()
        other.number = newNumber()
        Realm.getDefaultInstance().copyToRealmOrUpdate(other)
        val token = signIn()
        val home = open(LandingActivity::class.java)
        // Waits until answers are cached, so that the empty preferences after exit show they were
        // removed.
        waitFor { prefs.contains(C.TARIF) && prefs.contains(C.SMS) }
        home.exit!!.performClick()
        assertEquals(MainActivity::class.java.name, next()!!.component!!.className)
        assertTrue(home.isFinishing)
        assertTrue(prefs.all.isEmpty())
        assertTrue(accounts().isEmpty())
        // The old token is put back to ask the server directly. A false result shows exit also
        // ended the session on the server, and waitFor allows for that request still being on its
        // way.
        prefs.edit().putString(C.TOKEN, token).commit()
        waitFor { send(Query(null, "Balance")).result == "false" }
    }

    /**
     * findAll gives live RealmResults, so a list read after a change sees it.
     */
    private fun accounts() = Realm.getDefaultInstance().where(Account::class.java).findAll()

    private fun dashboard(home: LandingActivity) = listOf(home.myNumber, home.balance, home.tarif,
            home.minutes, home.mbytes, home.sms).map { it!!.text.toString() }

    /** The current tariff's name in the language the server keeps for the number (none is sent). */
    private fun tarifName(): String? {
        val header = Header()
        header.token = prefs.getString(C.TOKEN, "")
        val query = Query<Tarif>(null, "CurrentTarif", lang = null)
        return ApiFactory.inPayService!!.currentTarif(JSend(BaseRequest(header, query)))
                .toBlocking().first().response!!.query!!.items!!.name
    }

    /**
     * Drags a finger down the screen, as a user pulls to refresh. The layout then starts its
     * spinner and calls its listener when the spinner's view animation ends, which Robolectric
     * doesn't run, so the listener is called here.
     */
    private fun pull(view: SwipeRefreshLayout) {
        // All events share one timestamp.
        val time = SystemClock.uptimeMillis()
        val x = view.width / 2f
        var y = 10f
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        // The finger moves down from y 10 in 30px steps, 13 moves ending at 400, which is far
        // enough for the layout to start refreshing.
        while (y < 400f) {
            y += 30f
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, y, 0))
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0))
        assertTrue(view.isRefreshing)
        refresh(view)
    }

    /** Robolectric draws no frames by itself: draws the screen while time passes, so animations run. */
    private fun frames(activity: Activity) {
        val view = activity.window.decorView
        // The bitmap takes the decor view's size, so the screen must already be laid out at a
        // non-zero size.
        val canvas = Canvas(Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888))
        // 30 rounds of 50 ms give 1.5 seconds of clock time, drawing once per round.
        repeat(30) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            view.draw(canvas)
        }
    }

    /**
     * The -1 defaults make a missing extra fail the check instead of matching.
     */
    private fun assertChart(intent: Intent?, title: String, total: Int, flag: Int, percents: List<String>) {
        assertEquals(ChartActivity::class.java.name, intent!!.component!!.className)
        assertEquals(title, intent.getStringExtra(ChartActivity.TITLE))
        assertEquals(total, intent.getIntExtra(ChartActivity.TOTAL, -1))
        assertEquals(flag, intent.getIntExtra(ChartActivity.FLAG, -1))
        assertEquals(percents, intent.getStringArrayListExtra(ChartActivity.PERCENTS))
    }

    /**
     * WebActivity reads its page and title from these two plain string keys.
     */
    private fun assertWeb(intent: Intent?, link: String, title: String) {
        assertEquals(WebActivity::class.java.name, intent!!.component!!.className)
        assertEquals(link, intent.getStringExtra("link"))
        assertEquals(title, intent.getStringExtra("title"))
    }
}
