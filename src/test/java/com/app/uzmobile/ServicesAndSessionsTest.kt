/*
 * Drives the services list, a service's details screen and the sessions screen against the test
 * API server, and checks what each screen shows, what it keeps in Realm and what the server then
 * reports. Tests start with signIn, then reach screens from home with fromHome or directly with
 * open. details opens ServiceDetailsActivity with a Service extra, as a tap in the list would. The
 * server's state is read back through the app's own ApiFactory client: purchased lists bought
 * services and tokens lists session tokens. Both are signed with the token stored in prefs, so
 * they need a sign-in first.
 */
package com.app.uzmobile

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import apiserver.ApiServer
import com.app.uzmobile.api.ApiFactory
import com.app.uzmobile.content.BaseRequest
import com.app.uzmobile.content.Header
import com.app.uzmobile.content.JSend
import com.app.uzmobile.content.Query
import com.app.uzmobile.content.Service
import com.app.uzmobile.persistant.RealmPack
import com.app.uzmobile.screen.servicedetails.ServiceDetailsActivity
import com.app.uzmobile.screen.services.ServiceAdapter
import com.app.uzmobile.screen.services.ServicesActivity
import com.app.uzmobile.screen.sessions.SessionsActivity
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowAlertDialog

/** The services list, a service's details with turning it on and off, and the sessions screen. */
class ServicesAndSessionsTest : AppTest() {

    /**
     * The language is set to uz before the screen opens, so names come in Uzbek. service-302 was
     * bought, so its row at position 1 shows an empty status, while row 0 shows the not-active
     * text.
     */
    @Test
    fun servicesShowInStoredLanguageMarkedKeptAndOpenDetails() {
        signIn()
        buy("service-302")
        prefs.edit().putString(C.LANG, "uz").commit()
        val screen = fromHome<ServicesActivity>(R.id.services_container)
        val list = screen.findViewById<RecyclerView>(R.id.list)
        waitFor { list.adapter?.itemCount == 4 }
        val notActive = screen.getString(R.string.service_not_active)
        assertEquals("Kim qo'ng'iroq qildi", text(row(list, 0), R.id.name))
        assertEquals(notActive, text(row(list, 0), R.id.status))
        assertEquals("Raqamni yashirish", text(row(list, 1), R.id.name))
        assertEquals("", text(row(list, 1), R.id.status))
        // A row that showed an inactive service, reused for the active one.
        val reused = list.findViewHolderForAdapterPosition(0) as ServiceAdapter.ViewHolder
        // Binding position 1 into the holder that showed position 0 must clear the not-active
        // status, so a recycled row does not keep a stale label.
        screen.serviceAdapter!!.bindViewHolder(reused, 1)
        assertEquals("", text(reused.itemView, R.id.status))
        // All four services are stored as RealmPack copies, and only the bought one has isChecked
        // set.
        val kept = Realm.getDefaultInstance().where(RealmPack::class.java).findAll()
        assertEquals(listOf("service-302"), kept.filter { it.isChecked }.map { it.offeringId })
        assertEquals(4, kept.size)

        // Tapping the active row opens its details, where the button offers to turn the service
        // off.
        row(list, 1).performClick()
        val details = opened<ServiceDetailsActivity>()
        assertEquals("Raqamni yashirish", text(details.window.decorView, R.id.pack))
        assertEquals(details.getString(R.string.turnoff), text(details.window.decorView, R.id.add))
    }

    /**
     * With the server down, the first open shows the empty view. A live open then stores four
     * services, and a later dead open lists those kept copies instead of showing the empty view.
     */
    @Test
    fun servicesRequestFailingShowsEmptyViewThenKeptList() {
        signIn()
        val empty = withDeadServer { open(ServicesActivity::class.java) }
        waitFor { empty.findViewById<View>(R.id.empty_list).visibility == View.VISIBLE }

        val live = open(ServicesActivity::class.java).findViewById<RecyclerView>(R.id.list)
        waitFor { live.adapter?.itemCount == 4 }
        val kept = withDeadServer { open(ServicesActivity::class.java) }
        val list = kept.findViewById<RecyclerView>(R.id.list)
        waitFor { list.adapter?.itemCount == 4 }
        assertEquals(View.VISIBLE, list.visibility)
        assertEquals(View.GONE, kept.findViewById<View>(R.id.empty_list).visibility)
    }

    /**
     * One details screen is used to buy a service and then turn it off, and the server's purchased
     * list is checked after each answer.
     */
    @Test
    fun serviceDetailsTurnOnAfterNoThenYesThenTurnOff() {
        signIn()
        val screen = details("service-303", "Voicemail", "2500")
        val add = screen.findViewById<Button>(R.id.add)
        val sections = screen.findViewById<RecyclerView>(R.id.list)
        waitFor { sections.adapter?.itemCount == 1 }
        assertEquals("Voicemail", text(screen.window.decorView, R.id.pack))
        assertEquals(screen.getString(R.string.balance_val, "2500"), text(screen.window.decorView, R.id.balance))
        assertEquals(screen.getString(R.string.add_service), add.text.toString())

        // Answering no in the confirmation dialog sends no purchase: the server still lists
        // nothing and the button is unchanged.
        confirm(add, DialogInterface.BUTTON_NEGATIVE)
        assertEquals(emptyList<String>(), purchased())
        assertEquals(screen.getString(R.string.add_service), add.text.toString())

        // Yes buys the service: the button flips to turn off, the success alert shows and the
        // server lists service-303.
        confirm(add, DialogInterface.BUTTON_POSITIVE)
        waitFor { add.text.toString() == screen.getString(R.string.turnoff) }
        assertEquals(screen.getString(R.string.service_purchace_success), alert(screen))
        assertEquals(listOf("service-303"), purchased())

        // The same button now turns the service off, and the server's purchased list is empty
        // again.
        confirm(add, DialogInterface.BUTTON_POSITIVE)
        waitFor { add.text.toString() == screen.getString(R.string.add_service) }
        assertEquals(screen.getString(R.string.service_turnoff_success), alert(screen))
        assertEquals(emptyList<String>(), purchased())
    }

    /**
     * Two refusals, one for buying and one for turning off, each show their own error text and
     * leave the button as it was.
     */
    @Test
    fun serviceDetailsRefusedShowsFailure() {
        signIn()
        // The whole starting balance goes on packs, so the service is refused.
        buy("pack-212", "pack-211", "pack-201")
        val screen = details("service-304", "Ringback tone", "4000")
        val add = screen.findViewById<Button>(R.id.add)
        confirm(add, DialogInterface.BUTTON_POSITIVE)
        waitFor { screen.findViewById<View>(R.id.alert).visibility == View.VISIBLE }
        assertEquals(screen.getString(R.string.err_buy_service), alert(screen))
        assertEquals(screen.getString(R.string.add_service), add.text.toString())
        assertEquals(emptyList<String>(), purchased())

        // Shown as on, but the server has it off: turning it off is refused.
        val on = details("service-301", "Who called", "1500", turned = true)
        val off = on.findViewById<Button>(R.id.add)
        confirm(off, DialogInterface.BUTTON_POSITIVE)
        waitFor { on.findViewById<View>(R.id.alert).visibility == View.VISIBLE }
        assertEquals(on.getString(R.string.err_turnoff_service), alert(on))
        // A refused turn-off leaves the button offering turn off, because the screen was opened
        // with the service on.
        assertEquals(on.getString(R.string.turnoff), off.text.toString())
    }

    /**
     * Builds three sessions on one number, checks their order on the sessions screen, deletes one
     * and then all the others, and checks what the server received.
     */
    @Test
    fun sessionsListCurrentFirstDeleteOneDeleteAllAndBack() {
        val number = newNumber()
        // Registers and confirms two other sessions on the same number, each described by its
        // name. The Confirm reply's value is taken as that session's token, so others holds two
        // tokens in order.
        val others = listOf("Phone A", "Phone B").map { name ->
            send(Query<String>(null, "Token", null, "Registration").apply { description = name }, number)
            send(Query(null, "Token", null, "Confirm", null, null, ApiServer.lastCode(number)), number).value!!
        }
        // Signing in last makes a third session, the current one, whose token the screen uses.
        val current = signIn(number)
        val screen = fromHome<SessionsActivity>(R.id.sessions)
        val list = screen.findViewById<RecyclerView>(R.id.list)
        waitFor { list.adapter?.itemCount == 4 }
        // Position 0 is the current session, position 1 the delete-all row and positions 2 and 3
        // the others, so the view types read 0, 2, 1, 1.
        assertEquals(listOf(0, 2, 1, 1), (0..3).map { list.adapter!!.getItemViewType(it) })
        assertEquals(screen.getString(R.string.delete_all), text(row(list, 1), R.id.title))
        assertEquals("Phone A", text(row(list, 2), R.id.name))
        assertEquals("Phone B", text(row(list, 3), R.id.name))

        // Deleting Phone A drops the list to three rows, and the server keeps only Phone B's token
        // and the current one.
        row(list, 2).findViewById<View>(R.id.del).performClick()
        waitFor { list.adapter?.itemCount == 3 }
        assertEquals("Phone B", text(row(list, 2), R.id.name))
        assertEquals(listOf(others[1], current), tokens())

        // The delete-all row removes every other session, leaving only the current one listed and
        // on the server.
        row(list, 1).performClick()
        waitFor { list.adapter?.itemCount == 1 }
        assertEquals(listOf(current), tokens())
        // Each other session was asked to end once, and the delete-all row sent nothing.
        val deletes = ApiServer.received().map { it.getAsJsonObject("Request") }.filter {
            // Keeps the requests signed with the current token whose query action is Del; their
            // Value fields are the deleted tokens.
            it.getAsJsonObject("Header").get("Token")?.asString == current && it.getAsJsonObject("Query").get("Action")?.asString == "Del"
        }
        assertEquals(others, deletes.map { it.getAsJsonObject("Query").get("Value")?.asString })

        // The menu button closes the screen.
        screen.findViewById<View>(R.id.menu).performClick()
        assertTrue(screen.isFinishing)
    }

    /** Opens the details as a tap in the services list does. */
    private fun details(id: String, name: String, cost: String, turned: Boolean = false): ServiceDetailsActivity {
        // turned sets isChecked, which the screen reads as the service being on already. The
        // Service travels under the pack extra.
        val service = Service().apply { offeringId = id; this.name = name; monthlyCost = cost; isChecked = turned }
        return open(ServiceDetailsActivity::class.java,
                Intent(app, ServiceDetailsActivity::class.java).putExtra("pack", service))
    }

    /**
     * Taps the button, then the given button of the newest AlertDialog. The waitFor has a
     * condition that is already true, so it does only what waitFor does before it checks.
     */
    private fun confirm(button: Button, which: Int) {
        button.performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick()
        waitFor { true }
    }

    /**
     * Fails unless the alert view is visible, then returns the alert's title text.
     */
    private fun alert(screen: Activity): String {
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.alert).visibility)
        return text(screen.window.decorView, R.id.alertTitle)
    }

    /**
     * Builds a request like the app's, carrying the token stored in prefs, or an empty token when
     * none is stored.
     */
    private fun request(query: Query<*>): JSend {
        val header = Header()
        header.token = prefs.getString(C.TOKEN, "")
        return JSend(BaseRequest(header, query))
    }

    /**
     * Asks the server, through the app's client and blocking on the first reply, for the offering
     * ids of the bought services.
     */
    private fun purchased() = ApiFactory.inPayService!!.soRequest(request(Query<Any>(null, "PurchasedSO")))
            .toBlocking().first().response!!.query!!.items!!.map { it.offeringId }

    /**
     * Takes the same route as purchased, but lists the tokens of the sessions.
     */
    private fun tokens() = ApiFactory.inPayService!!.sessionsRequest(request(Query<Any>(null, "Token", null, "List")))
            .toBlocking().first().response!!.query!!.items!!.map { it.token }
}
