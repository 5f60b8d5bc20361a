/*
 * Tests the usage chart screen, its value formatter and two other screens, running against the
 * server that AppTest starts. chart() opens the screen with the same extras the home screen uses.
 * rows() then joins each list row's three texts. drawn() renders the chart onto a Canvas subclass
 * that records, instead of drawing, the colour of each arc and the string of each text. Kind holds
 * one chart case's expected values, so one loop checks the SMS, internet and minutes charts in
 * turn. Every test that talks to the server first signs in or points the app at a server of its
 * own.
 */
package com.app.uzmobile

import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.app.uzmobile.screen.chart.ChartActivity
import com.app.uzmobile.screen.chart.ChatAlterActivity
import com.app.uzmobile.screen.tarifs.TarifsActivity
import com.app.uzmobile.widgets.CustomValueFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date

/**
 * flag, title and total go into the intent; arcs and texts are compared, as one Pair, with what
 * drawn() returns.
 */
private class Kind(val flag: Int, val title: Int, val total: Int, val rows: List<String>,
                   val arcs: List<Int>, val texts: List<String>)

/** The usage chart of bought packs, the value labels' rule, and the two spare screens. */
class ChartTest : AppTest() {

    /** Opens the chart with the extras LandingActivity.startChartActivity puts. */
    private fun chart(flag: Int, title: Int, total: Int): ChartActivity =
            open(ChartActivity::class.java, Intent(app, ChartActivity::class.java)
                    .putExtra("title", app.getString(title)).putExtra("total", total).putExtra("flag", flag))

    private fun color(id: Int) = ContextCompat.getColor(app, id)

    /** Each list row as "name | amount | till". */
    private fun rows(screen: ChartActivity): List<String> {
        val list = screen.list!!
        return (0 until list.adapter!!.itemCount).map {
            // Expects every row to be laid out already; a position without a holder gives null,
            // and the !! then throws.
            val row = list.findViewHolderForAdapterPosition(it)!!.itemView
            listOf(R.id.pack_name, R.id.pack_value, R.id.pack_period)
                    .joinToString(" | ") { id -> row.findViewById<TextView>(id).text }
        }
    }

    /** What the chart draws: the colour of each arc, then each text. */
    private fun drawn(chart: View): Pair<List<Int>, List<String>> {
        val arcs = ArrayList<Int>()
        val texts = ArrayList<String>()
        // Only arcs and texts are recorded; any other drawing call goes to Canvas itself and is
        // not kept.
        chart.draw(object : Canvas() {
            override fun drawArc(oval: RectF, start: Float, sweep: Float, center: Boolean, paint: Paint) {
                arcs.add(paint.color)
            }

            override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
                texts.add(text)
            }
        })
        return Pair(arcs, texts)
    }

    @Test
    fun eachKindListsItsPacksAndDrawsThemAsSlices() {
        signIn()
        // Four packs are bought: the kinds below expect one SMS row, one internet row and two
        // minute rows from them.
        buy("pack-201", "pack-202", "pack-211", "pack-221")
        // The expiry is 30 days from now: 30 × 24 × 3600 × 1000 = 2,592,000,000 ms. It is
        // formatted as dd.MM.yyyy inside the til string.
        val till = app.getString(R.string.til,
                SimpleDateFormat("dd.MM.yyyy").format(Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000)))
        val sms = app.getString(R.string.sms_title)
        val mb = app.getString(R.string.internet_value)
        val min = app.getString(R.string.voice_val)
        val kinds = listOf(
                // total as the home screen passes it; rows; colour of each arc; drawn labels and centre
                Kind(1, R.string.sms_title, 50, listOf("50 SMS | 50.0 | $till"),
                        listOf(color(R.color.sms_stroke)),
                        listOf("50.0 $sms", "50", "\u0421\u041c\u0421")),
                Kind(2, R.string.internet_title, 1024, listOf("1 ГБ интернета | 1024.0 | $till"),
                        listOf(color(R.color.mb_stroke)),
                        listOf("1024.0 $mb", "1024", "M\u0411")),
                Kind(3, R.string.minutes_title, 600,
                        listOf("100 минут | 100.0 | $till", "500 минут | 500.0 | $till"),
                        listOf(color(R.color.minutes_stroke), Color.CYAN),
                        listOf("100.0 $min", "500.0 $min", "600", "\u041c\u0438\u043d")))
        var screen: ChartActivity? = null
        for (kind in kinds) {
            val shown = chart(kind.flag, kind.title, kind.total)
            // Data is set once the server's answer is in; the main looper then runs two more
            // seconds of queued work before anything is read or drawn.
            waitFor { shown.chart!!.data != null }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            assertEquals(app.getString(kind.title), shown.title!!.text.toString())
            assertEquals(kind.rows, rows(shown))
            // For minutes, two arcs come back, the second in Color.CYAN. The texts run each
            // slice's label, then the total, then the unit in the centre.
            assertEquals(Pair(kind.arcs, kind.texts), drawn(shown.chart!!))
            screen = shown
        }
        // Only the last screen opened has its back button tapped, and that must finish the
        // activity.
        screen!!.backButton!!.performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun onlyAnEndedSessionClearsStoredDataAndOpensLogin() {
        // A server that sends an SMS list with no error part must still give the chart its data.
        withReply("""{"Response":{"Query":{"Items":{"SMS":{"Detail":[],"TotalAmt":0}}}}}""") {
            val shown = chart(1, R.string.sms_title, 0)
            waitFor { shown.chart!!.data != null }
        }
        // With a token the server treats as an ended session, the chart screen must finish, clear
        // all preferences and start MainActivity.
        prefs.edit().putString(C.TOKEN, "ended").putString(C.LOGIN, newNumber()).commit()
        val screen = chart(2, R.string.internet_title, 1)
        waitFor { screen.isFinishing }
        // This includes the token and number written just above.
        assertTrue(prefs.all.isEmpty())
        assertEquals(MainActivity::class.java.name, next()!!.component!!.className)
    }

    @Test
    fun valueLabelsHideSmallSlicesAndShowTheirShareOfTheTotal() {
        // Values are percents of the total 200. 10 gives 20.0, and 16.66 gives 33.32, shown as
        // 33.3. 9.9 falls below the cutoff and gives an empty label.
        val formatter = CustomValueFormatter(200, "MB")
        assertEquals(listOf("", "20.0 MB", "33.3 MB", "200.0 MB"),
                listOf(9.9f, 10f, 16.66f, 100f).map { formatter.getFormattedValue(it, null, 0, null) })
    }

    @Test
    fun altChartShowsThreeValuesWithTheirLabels() {
        // No server data is involved: the screen must give the chart 50, 25 and 12 and show each
        // as a text view in container, in that order.
        val screen = open(ChatAlterActivity::class.java)
        assertEquals(listOf(50f, 25f, 12f), screen.chart!!.values)
        val container = screen.container!!
        assertEquals(listOf("50.0", "25.0", "12.0"), (0 until container.childCount)
                .map { container.getChildAt(it) }.filterIsInstance<TextView>().map { it.text.toString() })
    }

    @Test
    fun tarifsOpensWithItsLayout() {
        // Checks only that the content root has the background colour resource, that is, that the
        // layout was inflated.
        val screen = open(TarifsActivity::class.java)
        val root = screen.findViewById<ViewGroup>(android.R.id.content).getChildAt(0)
        assertEquals(color(R.color.background), (root.background as ColorDrawable).color)
    }
}
