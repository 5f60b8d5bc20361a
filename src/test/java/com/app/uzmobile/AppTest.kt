package com.app.uzmobile

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import apiserver.ApiServer
import com.app.uzmobile.api.ApiFactory
import com.app.uzmobile.content.BaseRequest
import com.app.uzmobile.content.Header
import com.app.uzmobile.content.JSend
import com.app.uzmobile.content.Query
import com.app.uzmobile.screen.landing.LandingActivity
import com.sun.net.httpserver.HttpServer
import io.realm.Realm
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger

/**
 * Runs the app in Robolectric from its manifest, pointed at the API server stand-in on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    companion object {
        var server: ApiServer? = null
        private val numbers = AtomicInteger((System.nanoTime() % 1000000).toInt())

        @JvmStatic
        @BeforeClass
        fun startServer() {
            if (server == null) server = ApiServer.start(0)
            System.setProperty("uzmobile.api.url", server!!.baseUrl())
        }
    }

    val app: Context get() = RuntimeEnvironment.getApplication()
    val prefs get() = app.getSharedPreferences(C.PREFS, Context.MODE_PRIVATE)

    /** The screens this test built, newest last. */
    private val screens = ArrayList<ActivityController<*>>()

    @Before
    fun clearStore() {
        Realm.getDefaultInstance().deleteAll()
    }

    /** Closes what the test opened, so that no home screen's slider goes on cycling in real time. */
    @After
    fun closeScreens() = screens.asReversed().forEach { it.close() }

    /** Builds the activity, to be closed after the test. */
    fun <T : Activity> build(type: Class<T>, intent: Intent = Intent(app, type)): ActivityController<T> =
            Robolectric.buildActivity(type, intent).also { screens.add(it) }

    /** A fresh nine-digit local number, so tests don't share server state. */
    fun newNumber(): String = "99" + (1000000 + numbers.incrementAndGet() % 9000000)

    /** Runs the main looper until [done] holds, while answers arrive from the server. */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out")
            Thread.sleep(10)
        }
    }

    /** The next activity the app asked to open, or null. */
    fun next(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

    /** Builds and starts the activity that the app asked to open last. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> opened(): T {
        val intent = next()
        assertNotNull("no activity was started", intent)
        return open(Class.forName(intent!!.component!!.className) as Class<T>, intent)
    }

    /** Opens the home screen and taps the view, as a user reaches the screen. */
    fun <T : Activity> fromHome(id: Int): T {
        open(LandingActivity::class.java).findViewById<View>(id).performClick()
        return opened()
    }

    /** Lays the list out and gives its row at [i]. */
    fun row(list: RecyclerView, i: Int): View {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        return list.findViewHolderForAdapterPosition(i)!!.itemView
    }

    fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /** Buys the offerings on the server for the signed-in number. */
    fun buy(vararg ids: String) = ids.forEach {
        assertEquals("true", send(Query(null, "SO", null, "Add", it)).result)
    }

    /** What a pull ends in: the refresh listener the layout was given (its animation never ends here). */
    fun refresh(layout: SwipeRefreshLayout) {
        val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener")
        field.isAccessible = true
        (field.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /** Runs [block] with the app pointed at a port where no server listens. */
    fun <T> withDeadServer(block: () -> T): T = pointedAt("http://127.0.0.1:1/", block)

    /** Runs [block] with the app pointed at a server that answers every request with [reply]. */
    fun <T> withReply(reply: String, block: () -> T): T {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        http.createContext("/") { exchange ->
            val bytes = reply.toByteArray()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        http.start()
        try {
            return pointedAt("http://127.0.0.1:${http.address.port}/", block)
        } finally {
            http.stop(0)
        }
    }

    private fun <T> pointedAt(url: String, block: () -> T): T {
        val kept = System.getProperty("uzmobile.api.url")
        System.setProperty("uzmobile.api.url", url)
        ApiFactory.recreate()
        try {
            return block()
        } finally {
            System.setProperty("uzmobile.api.url", kept)
            ApiFactory.recreate()
        }
    }

    fun <T : Activity> open(type: Class<T>, intent: Intent = Intent(app, type)): T =
            build(type, intent).setup().get()

    /** Registers and confirms a number on the server and stores its session, as ConfirmActivity does. */
    fun signIn(number: String = newNumber()): String {
        send(Query<String>(null, "Token", null, "Registration"), number)
        val code = ApiServer.lastCode(number)
        val token = send(Query<String>(null, "Token", null, "Confirm", null, null, code), number).value!!
        val account = com.app.uzmobile.persistant.Account()
        account.number = number
        account.token = token
        account.isPrimary = true
        Realm.getDefaultInstance().copyToRealmOrUpdate(account)
        prefs.edit().putString(C.LOGIN, number).putString(C.PASSWORD, code).putString(C.TOKEN, token).commit()
        return token
    }

    /** Sends one request straight to the server through the app's own API client. */
    fun send(query: Query<String>, number: String? = null): Query<String> {
        val header = Header()
        header.token = prefs.getString(C.TOKEN, "")
        header.account?.serviceNumber = number
        return ApiFactory.inPayService!!.balanceRequest(JSend(BaseRequest(header, query)))
                .toBlocking().first().response!!.query!!
    }
}
