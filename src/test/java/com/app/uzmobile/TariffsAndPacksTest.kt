/*
 * Checks the tariff and pack screens against the test API server: their lists, the copies kept in
 * Realm as RealmTarif and RealmService, the fallbacks when the server is down, the details
 * screens, and buying or changing. withDeadServer makes requests fail and withReply answers them
 * with fixed JSON, each only for the block it wraps. A test can therefore switch between live,
 * dead and scripted replies on a screen that is already open. Packs are split over three tabs,
 * minutes, internet and SMS, reached through tab. Confirmations go through the newest AlertDialog.
 */
package com.app.uzmobile

import android.content.DialogInterface
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.app.uzmobile.content.Query
import com.app.uzmobile.persistant.RealmService
import com.app.uzmobile.persistant.RealmTarif
import com.app.uzmobile.screen.landing.LandingActivity
import com.app.uzmobile.screen.packdetails.PackDetailsActivity
import com.app.uzmobile.screen.packs.PacksActivity
import com.app.uzmobile.screen.ratedetails.RateDetailsActivity
import com.app.uzmobile.screen.rates.RatesActivity
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

/** Tariffs and packs: their lists, the kept copies, the details screens, changing and buying. */
class TariffsAndPacksTest : AppTest() {

    /**
     * With uz set, three tariffs load and are all kept in Realm, and the third, Cheksiz, opens its
     * details.
     */
    @Test
    fun tariffsListedInStoredLanguageKeptAndOpened() {
        signIn()
        prefs.edit().putString(C.LANG, "uz").commit()
        val rates = fromHome<RatesActivity>(R.id.rates_container)
        waitFor { rates.adapter!!.itemCount == 3 }
        val cheksiz = row(rates.list!!, 2)
        assertEquals("Cheksiz", cheksiz.findViewById<TextView>(R.id.name).text)
        // The expected cost is balance_val formatted from the float 90000f.
        assertEquals(rates.getString(R.string.balance_val, 90000f), cheksiz.findViewById<TextView>(R.id.cost).text)
        assertEquals(listOf("tarif-101", "tarif-102", "tarif-103"), Realm.getDefaultInstance().where(RealmTarif::class.java).findAll().map { it.offeringId })
        cheksiz.performClick()
        assertEquals("Cheksiz", opened<RateDetailsActivity>().rate!!.text)
    }

    @Test
    fun tariffsFallBackToKeptOnesSortedOrToEmptyView() = withDeadServer {
        val none = open(RatesActivity::class.java)
        waitFor { none.emptyList!!.visibility == View.VISIBLE }
        assertEquals(View.GONE, none.list!!.visibility)
        // Inserted as c, a, b, the kept tariffs are listed a, b, c, which here is both their id
        // order and their cost order.
        Realm.getDefaultInstance().copyToRealmOrUpdate(listOf(tarif("c", "90000"), tarif("a", "15000"), tarif("b", "35000")))
        val kept = open(RatesActivity::class.java)
        waitFor { kept.adapter!!.itemCount == 3 }
        assertEquals(listOf("a", "b", "c"), kept.adapter!!.list.map { it.offeringId })
        assertEquals(View.GONE, kept.emptyList!!.visibility)

        Realm.getDefaultInstance().deleteAll()
        // A tariff stored without a monthlyCost shows an empty cost.
        Realm.getDefaultInstance().copyToRealmOrUpdate(RealmTarif().also { it.offeringId = "d"; it.name = "d" })
        val costless = open(RatesActivity::class.java)
        waitFor { costless.adapter!!.itemCount == 1 }
        assertEquals("", text(row(costless.list!!, 0), R.id.cost))
    }

    @Test
    fun tariffDetailsShowSectionsAndChangeOnlyOnYes() {
        signIn()
        val rates = fromHome<RatesActivity>(R.id.rates_container)
        waitFor { rates.adapter!!.itemCount == 3 }
        row(rates.list!!, 0).performClick()
        val details = opened<RateDetailsActivity>()
        assertEquals("Старт", details.rate!!.text)
        assertEquals(details.getString(R.string.balance_val, "15000"), details.rateValue!!.text)
        // Two sections load: what is included, with a row per item, and a how-to section whose
        // second row begins with instructions.
        waitFor { details.list!!.adapter?.itemCount == 2 }
        val includes = row(details.list!!, 0)
        assertEquals("Включено", includes.findViewById<TextView>(R.id.title).text)
        val minutes = row(includes.findViewById(R.id.items), 0)
        assertNotNull(minutes.findViewById<ImageView>(R.id.ic_internet))
        assertEquals("Минуты", minutes.findViewById<TextView>(R.id.text_internet).text)
        assertEquals("300 мин", minutes.findViewById<TextView>(R.id.internet_payed).text)
        val howTo = row(row(details.list!!, 1).findViewById(R.id.items), 1)
        assertTrue(howTo.findViewById<TextView>(R.id.text).text.startsWith("Выберите «Старт» в приложении"))

        // Answering no comes first; the balance check further down shows that only the later yes
        // charged anything.
        details.addService!!.performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        change(details)
        assertEquals(details.getString(R.string.rate_change_success), details.error!!.text)
        // The alert hides itself after three seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(View.GONE, details.alert!!.visibility)
        // charged once: "no" sent no change
        assertEquals(35000f, balance())

        // The rest of the balance goes on a pack, so a second change in this screen is refused.
        buy("pack-212")
        // The refusal shows err_buy_rate, with the success icon hidden.
        change(details)
        assertEquals(details.getString(R.string.err_buy_rate), details.error!!.text)
        assertEquals(View.GONE, details.successIcon!!.visibility)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // With the server down, the same refusal text is shown.
        withDeadServer { change(details) }
        assertEquals(details.getString(R.string.err_buy_rate), details.error!!.text)
    }

    /**
     * The packs load into their tabs in Uzbek and are all kept in Realm, and a row in the internet
     * tab and in the SMS tab each open their details.
     */
    @Test
    fun packsSplitIntoTabsKeptAndEachOpensDetails() {
        signIn()
        prefs.edit().putString(C.LANG, "uz").commit()
        val packs = fromHome<PacksActivity>(R.id.packs_container)
        waitFor { packs.internetFragment!!.adapter!!.itemCount == 2 }
        assertEquals(listOf("100 daqiqa", "500 daqiqa"), packs.minutesFragment!!.adapter!!.list.map { it.name })
        assertEquals(listOf("1 GB internet", "5 GB internet"), packs.internetFragment!!.adapter!!.list.map { it.name })
        // All six packs are kept with their unit type: voice fills the minutes tab, gprs the
        // internet tab and SMS the SMS tab.
        assertEquals(mapOf("pack-201" to "voice", "pack-202" to "voice", "pack-211" to "gprs", "pack-212" to "gprs", "pack-221" to "SMS", "pack-222" to "SMS"),
                Realm.getDefaultInstance().where(RealmService::class.java).findAll().associate { it.getOfferingId() to it.getUnitType() })
        row(packs.internetFragment!!.list!!, 1).performClick()
        assertEquals("5 GB internet", opened<PackDetailsActivity>().pack!!.text)
        // The SMS tab's list is checked only after the tab is selected.
        packs.tab!!.getTabAt(2)!!.select()
        val sms = packs.smsFragment!!
        waitFor { sms.list?.adapter?.itemCount == 2 }
        assertEquals(listOf("50 ta SMS", "200 ta SMS"), sms.adapter!!.list.map { it.name })
        row(sms.list!!, 0).performClick()
        assertEquals("50 ta SMS", opened<PackDetailsActivity>().pack!!.text)
    }

    @Test
    fun packsFallBackToKeptOnesSortedOrToEmptyView() = withDeadServer {
        val none = open(PacksActivity::class.java)
        waitFor { none.emptyList!!.visibility == View.VISIBLE }
        // Two voice packs and one gprs pack are kept. The voice packs, stored v2 then v1, come
        // back as v1, v2, which matches both id and cost order, and the gprs pack lands in
        // internet.
        Realm.getDefaultInstance().copyToRealmOrUpdate(listOf(pack("v2", "voice", "20000"), pack("g", "gprs", "10000"), pack("v1", "voice", "5000")))
        val kept = open(PacksActivity::class.java)
        waitFor { kept.minutesFragment!!.adapter!!.itemCount == 2 }
        assertEquals(listOf("v1", "v2"), kept.minutesFragment!!.adapter!!.list.map { it.offeringId })
        assertEquals(listOf("g"), kept.internetFragment!!.adapter!!.list.map { it.offeringId })
        assertEquals(View.GONE, kept.emptyList!!.visibility)
    }

    /**
     * Each tab is tried in turn. A pull with the server down shows the empty view, and a tap on
     * the empty view reloads two packs. A live pull then clears the list at once before two packs
     * come back.
     */
    @Test
    fun eachPackTabReloadsOnPullAndOnItsEmptyView() {
        signIn()
        val packs = withDeadServer { open(PacksActivity::class.java).also { p -> waitFor { p.emptyList!!.visibility == View.VISIBLE } } }
        for (i in 0..2) {
            val view = tab(packs, i)
            val list = view.findViewById<RecyclerView>(R.id.list)
            val empty = view.findViewById<View>(R.id.empty_list)
            withDeadServer {
                refresh(view.findViewById(R.id.swiperefresh))
                waitFor { empty.visibility == View.VISIBLE }
            }
            empty.performClick()
            waitFor { list.adapter!!.itemCount == 2 }
            refresh(view.findViewById(R.id.swiperefresh))
            assertEquals(0, list.adapter!!.itemCount)
            waitFor { list.adapter!!.itemCount == 2 }
        }
    }

    /**
     * The items in this reply carry no Error field, and each lands in its own tab by unit type.
     */
    @Test
    fun packsReplyWithoutAnErrorFieldIsShownInEachTab() = withReply("""{"Response":{"Query":{"Items":[
            {"Name":"v","MonthlyCost":"1","OfferingId":"v","UnitType":"voice"},
            {"Name":"g","MonthlyCost":"1","OfferingId":"g","UnitType":"gprs"},
            {"Name":"s","MonthlyCost":"1","OfferingId":"s","UnitType":"SMS"}]}}}""") {
        val packs = open(PacksActivity::class.java)
        waitFor { packs.minutesFragment!!.adapter!!.itemCount == 1 }
        // The kept copies are cleared, so each tab's one row after the pull comes from the reply.
        Realm.getDefaultInstance().deleteAll()
        for (i in 0..2) {
            val view = tab(packs, i)
            refresh(view.findViewById(R.id.swiperefresh))
            waitFor { view.findViewById<RecyclerView>(R.id.list).adapter!!.itemCount == 1 }
        }
    }

    /**
     * Buys the 5 GB pack once, then checks two refusals, one carrying the server's message and one
     * without, and finally the usage shown on home.
     */
    @Test
    fun packBoughtOnYesCountsInUsageAndRefusalShowsServerMessage() {
        signIn()
        val packs = fromHome<PacksActivity>(R.id.packs_container)
        waitFor { packs.internetFragment!!.adapter!!.itemCount == 2 }
        row(packs.internetFragment!!.list!!, 1).performClick()
        val details = opened<PackDetailsActivity>()
        assertEquals("5 ГБ интернета", details.pack!!.text)
        waitFor { details.list!!.adapter?.itemCount == 2 }
        // The 5 GB pack's amount is shown in megabytes: 5 × 1024 = 5120.
        assertEquals("5120 МБ", row(row(details.list!!, 0).findViewById(R.id.items), 0).findViewById<TextView>(R.id.internet_payed).text)

        details.addService!!.performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { details.alert!!.visibility == View.VISIBLE }
        assertEquals(details.getString(R.string.pack_purchace_success), details.error!!.text)
        // A second purchase fails for lack of balance, and the alert shows the server's own
        // message.
        details.addService!!.performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { details.error!!.text == "Недостаточно средств на балансе" }
        // A refusal that carries no message shows the screen's own.
        withReply("""{"Response":{"Error":"2"}}""") {
            details.addService!!.performClick()
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            waitFor { details.error!!.text == details.getString(R.string.err_buy_pack) }
        }

        // Home's megabyte counter shows the 5120 of the bought pack.
        val home = open(LandingActivity::class.java)
        waitFor { home.mbytes!!.text == "5120" }
    }

    /** Selects the packs screen's tab at [i] and gives its fragment's view. */
    private fun tab(packs: PacksActivity, i: Int): View {
        // Idling the main looper lets the selected tab's fragment build its view before it is
        // returned. Index 0 is minutes, 1 internet and 2 SMS.
        packs.tab!!.getTabAt(i)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        return listOf(packs.minutesFragment, packs.internetFragment, packs.smsFragment)[i]!!.view!!
    }

    /** Confirms a change of tariff and waits for its alert. */
    private fun change(details: RateDetailsActivity) {
        details.addService!!.performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { details.alert!!.visibility == View.VISIBLE }
    }

    /**
     * Null when the reply carries no balance.
     */
    private fun balance(): Float? = send(Query(null, "Balance", null)).balance?.uzs

    /**
     * The id doubles as the name.
     */
    private fun tarif(id: String, cost: String) = RealmTarif().also { it.offeringId = id; it.name = id; it.monthlyCost = cost }

    private fun pack(id: String, unit: String, cost: String) = RealmService().also {
        // The id doubles as the name, and unit decides which tab the pack falls in.
        it.setOfferingId(id); it.setName(id); it.setMonthlyCost(cost); it.setUnitType(unit)
    }
}
