/*
 * Walks the sign-in flow screen by screen: the language choice, number entry in MainActivity, code
 * confirmation with its countdown and SMS reading, and adding a second number from home. Tests
 * open screens with open, follow the screens they start with opened and next, and read what the
 * test API server got through sent and lastCode. OkHttp's log lines are collected in logged
 * between record and stopRecording, so a test can check that no line held the code or token.
 * confirmScreen opens the confirmation for a number and returns only once the server has issued a
 * code.
 */
package com.app.uzmobile

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Build
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import apiserver.ApiServer
import com.app.uzmobile.content.Query
import com.app.uzmobile.persistant.Account
import com.app.uzmobile.screen.addnumber.AddNumberActivity
import com.app.uzmobile.screen.landing.LandingActivity
import com.app.uzmobile.screen.language.LanguageActivity
import com.app.uzmobile.screen.registration.confirm.ConfirmActivity
import com.google.gson.JsonObject
import io.realm.Realm
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Collections
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger

/** Signing in: the language, the number, the code from the SMS, and adding another number. */
class SignInTest : AppTest() {

    /** What the app's API client wrote to the log. */
    private val logged = Collections.synchronizedList(ArrayList<String>())
    /**
     * The logger that okhttp3's client writes to. The recorder is attached before each test and
     * removed after it, so logged holds only that test's lines.
     */
    private val okHttpLog = Logger.getLogger("okhttp3.OkHttpClient")
    private val recorder = object : Handler() {
        override fun publish(record: LogRecord) {
            logged.add(record.message)
        }

        override fun flush() {}
        override fun close() {}
    }

    @Before
    fun record() = okHttpLog.addHandler(recorder)

    @After
    fun stopRecording() = okHttpLog.removeHandler(recorder)

    /** The requests with this Token action that the server got for the number. */
    private fun sent(action: String, number: String): List<JsonObject> = ApiServer.received()
            .mapNotNull { it.getAsJsonObject("Request") }
            .filter { it.getAsJsonObject("Query").get("Action")?.asString == action }
            .filter { it.getAsJsonObject("Header").getAsJsonObject("Account")?.get("ServiceNumber")?.asString == number }

    /**
     * Advances the main looper's clock by the given seconds and runs whatever falls due, such as
     * the three-second alert timeout or countdown ticks.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun text(screen: Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    private fun type(screen: Activity, id: Int, value: String) = screen.findViewById<TextView>(id).setText(value)

    private fun tap(screen: Activity, id: Int) = screen.findViewById<View>(id).performClick()

    private fun confirmScreen(number: String): ConfirmActivity {
        val screen = open(ConfirmActivity::class.java, Intent(app, ConfirmActivity::class.java).putExtra(C.LOGIN, number))
        waitFor { ApiServer.lastCode(number) != null }
        return screen
    }

    /** An SMS-DELIVER PDU (3GPP) from 1234 whose body is [body], in UCS-2. */
    private fun pdu(body: String): ByteArray {
        // The body is UTF-16BE, so each character takes two bytes: a six-digit code gives 12
        // bytes, and ud.size.toByte() puts that count in the byte just before the body.
        val ud = body.toByteArray(Charsets.UTF_16BE)
        return byteArrayOf(0x00, 0x04, 0x04, 0x81.toByte(), 0x21, 0x43, 0x00, 0x08,
                0x52, 0x10, 0x10, 0x21, 0x43, 0x00, 0x00, ud.size.toByte()) + ud
    }

    /**
     * Each flag is tried on a fresh language screen. Only its own mark shows, the language goes to
     * prefs, the screen finishes and number entry opens with its submit button in that language.
     */
    @Test
    fun eachFlagStoresItsLanguageAndOpensNumberEntryInIt() {
        val flags = listOf(Triple(R.id.uz, R.id.uzo, "uz"), Triple(R.id.ru, R.id.ruo, "ru"), Triple(R.id.en, R.id.eno, "en"))
        val confirm = mapOf("uz" to "Tasdiqlash", "ru" to "Подтвердить", "en" to "Confirm")
        for ((flag, _, lang) in flags) {
            val screen = open(LanguageActivity::class.java)
            tap(screen, flag)
            for ((_, mark, other) in flags) {
                assertEquals(other, if (other == lang) View.VISIBLE else View.GONE, screen.findViewById<View>(mark).visibility)
            }
            assertEquals(lang, prefs.getString(C.LANG, null))
            assertTrue(screen.isFinishing)
            assertEquals(confirm[lang], text(opened<MainActivity>(), R.id.submit))
        }
    }

    /**
     * Opened with the change extra, the screen stays open after a flag tap and opens home in the
     * new language instead of number entry.
     */
    @Test
    fun changingTheLanguageOpensHomeInIt() {
        signIn()
        val screen = open(LanguageActivity::class.java, Intent(app, LanguageActivity::class.java).putExtra("change", true))
        tap(screen, R.id.ru)
        assertFalse(screen.isFinishing)
        assertEquals("Выйти", text(opened<LandingActivity>(), R.id.exit))
    }

    /**
     * A full +998 number passes, and the confirmation gets only the nine digits after +998:
     * +998991234567 gives 991234567.
     */
    @Test
    fun validNumberOpensConfirmationWithItsLocalDigits() {
        val screen = open(MainActivity::class.java)
        type(screen, R.id.login, "+998991234567")
        tap(screen, R.id.submit)
        val intent = next()!!
        assertEquals(ConfirmActivity::class.java.name, intent.component!!.className)
        assertEquals("991234567", intent.getStringExtra(C.LOGIN))
        assertTrue(screen.isFinishing)
    }

    /**
     * Each rejected entry shows the alert, starts nothing and hides the alert after three seconds.
     * The entries are one digit short, spaced, or starting +99893. The screen stays open, and a
     * +99895 number still passes afterwards.
     */
    @Test
    fun otherEntriesShowTheAlertForThreeSecondsAndStay() {
        val screen = open(MainActivity::class.java)
        val alert = screen.findViewById<View>(R.id.alert)
        for (entry in listOf("+99899123456", "+998 99 123 45 67", "+998931234567")) {
            type(screen, R.id.login, entry)
            tap(screen, R.id.submit)
            assertEquals(entry, View.VISIBLE, alert.visibility)
            assertNull(entry, next())
            idle(3)
            assertEquals(entry, View.GONE, alert.visibility)
        }
        assertFalse(screen.isFinishing)
        type(screen, R.id.login, "+998951234567")
        tap(screen, R.id.submit)
        assertEquals("951234567", next()!!.getStringExtra(C.LOGIN))
    }

    /**
     * Runs the whole path from the uz flag to home, then checks the request sent, what was stored
     * and what home shows.
     */
    @Test
    fun signInFromLanguageChoiceToHome() {
        val number = newNumber()
        tap(open(LanguageActivity::class.java), R.id.uz)
        val main = opened<MainActivity>()
        type(main, R.id.login, "+998$number")
        tap(main, R.id.submit)
        val screen = opened<ConfirmActivity>()
        waitFor { ApiServer.lastCode(number) != null }
        // The single Registration request for the number carries the chosen language and a device
        // description of Robolectric plus the Android release.
        val query = sent("Registration", number).single().getAsJsonObject("Query")
        assertEquals("uz", query.get("Lang").asString)
        assertEquals("Robolectric\nAndroid " + Build.VERSION.RELEASE, query.get("Description").asString)
        assertEquals("Tasdiqlash", text(screen, R.id.submit))
        // The confirmation screen asks for READ_SMS.
        assertTrue(shadowOf(screen).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.READ_SMS))

        val code = ApiServer.lastCode(number)
        type(screen, R.id.login, code)
        tap(screen, R.id.submit)
        waitFor { screen.isFinishing }
        // Confirming stores one Account, marked primary, and puts the number, the code and the
        // token into prefs.
        val account = Realm.getDefaultInstance().where(Account::class.java).findAll().single()
        assertEquals(number, account.number)
        assertTrue(account.isPrimary)
        assertEquals(number, prefs.getString(C.LOGIN, null))
        assertEquals(code, prefs.getString(C.PASSWORD, null))
        assertEquals(account.token, prefs.getString(C.TOKEN, null))
        // No OkHttp log line may contain the code or the token.
        assertEquals(emptyList<String>(), logged.filter { it.contains(code) || it.contains(account.token) })
        // A Balance request sent afterwards gets a balance back.
        assertNotNull(send(Query(null, "Balance")).balance)
        val home = opened<LandingActivity>()
        // Home shows the number after +998 and a space.
        assertEquals("+998 $number", text(home, R.id.number))
        assertEquals("Chiqish", text(home, R.id.exit))
    }

    /**
     * A wrong code shows the alert, keeps the screen open and hides the alert after three seconds,
     * and an empty field sends nothing.
     */
    @Test
    fun wrongCodeShowsTheAlertAndAnEmptyOneSendsNothing() {
        val number = newNumber()
        val screen = confirmScreen(number)
        // Submitting with the field empty sends no Confirm request: the check below finds only the
        // wrong code sent.
        tap(screen, R.id.submit)
        // The issued code plus one, wrapped to six digits: 123456 gives 123457 and 999999 gives
        // 000000, so it never matches the issued code.
        val wrong = String.format("%06d", (ApiServer.lastCode(number).toInt() + 1) % 1000000)
        type(screen, R.id.login, wrong)
        tap(screen, R.id.submit)
        val alert = screen.findViewById<View>(R.id.alert)
        waitFor { alert.visibility == View.VISIBLE }
        assertEquals(listOf(wrong), sent("Confirm", number).map { it.getAsJsonObject("Query").get("Code").asString })
        assertFalse(screen.isFinishing)
        assertNull(next()!!.component) // only the READ_SMS request was started
        idle(3)
        assertEquals(View.GONE, alert.visibility)
    }

    @Test
    fun countdownEndsInRepeatWhichSendsTheCodeAgain() {
        val number = newNumber()
        val screen = confirmScreen(number)
        val time = screen.findViewById<TextView>(R.id.time)
        val box = screen.findViewById<View>(R.id.time_container)
        // Counts from the next tick and what it shows: the clock may have moved while the server answered.
        val shown = time.text.toString()
        // Advances in up to 100 steps of 10 ms, about one second, until the shown time changes, so
        // the reading below is taken just after a tick.
        repeat(100) { if (time.text.toString() == shown) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)) }
        assertTrue(time.text.startsWith("1:"))
        // Turns the m:ss text into seconds: 1:57 gives 117, so idling 58 seconds leaves 59 and the
        // clock reads 0:59.
        val left = time.text.split(":").let { it[0].toLong() * 60 + it[1].toLong() }
        idle(left - 59)
        assertTrue(time.text.startsWith("0:"))
        // After 59 more seconds the clock reaches zero and the button still says confirm. One more
        // second switches it to repeat, hides the clock box and resets the clock to 2:00.
        idle(59)
        assertEquals(app.getString(R.string.confirm), text(screen, R.id.submit))
        idle(1)
        assertEquals(app.getString(R.string.repeat), text(screen, R.id.submit))
        assertEquals(View.GONE, box.visibility)
        assertEquals("2:00", time.text.toString())

        // Repeat turns the button back to confirm, shows the box and sends a second Registration.
        // A second later the clock is counting below two minutes again.
        tap(screen, R.id.submit)
        assertEquals(app.getString(R.string.confirm), text(screen, R.id.submit))
        assertEquals(View.VISIBLE, box.visibility)
        waitFor { sent("Registration", number).size == 2 }
        idle(1)
        assertTrue(time.text.startsWith("1:"))
    }

    /**
     * An incoming SMS whose body is the code fills the field and confirms without a tap, then
     * opens home.
     */
    @Test
    fun smsWithTheCodeFillsTheFieldAndConfirms() {
        // The system, which sends SMS_RECEIVED, holds BROADCAST_SMS; here the sender is the app.
        shadowOf(app as Application).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.BROADCAST_SMS)
        val number = newNumber()
        val screen = confirmScreen(number)
        val code = ApiServer.lastCode(number)
        // pdus and format are the extras of the platform's SMS_RECEIVED broadcast: the raw PDUs
        // and the name of their format.
        app.sendBroadcast(Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", arrayOf<Any>(pdu(code)))
                .putExtra("format", "3gpp"))
        waitFor { screen.isFinishing }
        assertEquals(code, text(screen, R.id.login))
        assertEquals(code, prefs.getString(C.PASSWORD, null))
        assertEquals(LandingActivity::class.java.name, next()!!.component!!.className)
    }

    /**
     * Adds a second number from home and checks that it becomes primary while the first stays as
     * an account shown in the drawer.
     */
    @Test
    fun addedNumberBecomesPrimaryAndTheFormerOneShowsInTheDrawer() {
        val former = newNumber()
        signIn(former)
        val home = open(LandingActivity::class.java)
        tap(home, R.id.adder)
        val closed = opened<AddNumberActivity>()
        // Back closes the adder without adding anything.
        tap(closed, R.id.back)
        assertTrue(closed.isFinishing)

        tap(home, R.id.adder)
        val adder = opened<AddNumberActivity>()
        // A number cut short at +998 99 is refused, and the adder stays open.
        type(adder, R.id.number, "+998 99")
        tap(adder, R.id.submit)
        assertFalse(adder.isFinishing)
        val number = newNumber()
        type(adder, R.id.number, "+998$number")
        tap(adder, R.id.submit)
        assertTrue(adder.isFinishing)
        val confirm = opened<ConfirmActivity>()
        waitFor { ApiServer.lastCode(number) != null }
        type(confirm, R.id.login, ApiServer.lastCode(number))
        tap(confirm, R.id.submit)
        waitFor { confirm.isFinishing }

        val accounts = Realm.getDefaultInstance().where(Account::class.java).findAll()
        // The added number becomes the primary account, and the former one stays but is no longer
        // primary.
        assertEquals(listOf(former to false, number to true), accounts.map { it.number to it.isPrimary })
        val again = opened<LandingActivity>()
        assertEquals("+998 $number", text(again, R.id.num))
        val list = again.findViewById<RecyclerView>(R.id.numbers)
        // The list is measured and laid out at 800 by 800 pixels so it creates its row views;
        // without a layout, findViewHolderForAdapterPosition finds no holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 800, 800)
        // The drawer lists only the former number, while the new one shows in num.
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("+998 $former", (list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.number)).text.toString())
    }
}
