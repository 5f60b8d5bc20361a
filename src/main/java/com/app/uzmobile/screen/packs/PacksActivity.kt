/*
 * Shows the subscriber's packs in three tabs (voice minutes, internet, SMS) and opens a detail
 * screen when one is tapped. onCreate builds the pager with one fragment per tab, then posts
 * soRequest to fetch the pack list. handleServices splits that list by unit type, hands each part
 * to its fragment and writes the whole list to the Realm cache. If the request fails, the cached
 * packs are shown instead, or the empty view when nothing is cached. The fragments' adapters
 * report taps back through AdapterCalback.call.
 */
package com.app.uzmobile.screen.packs

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.app.uzmobile.BaseActivity
import com.app.uzmobile.C
import com.app.uzmobile.MainActivity
import com.app.uzmobile.R
import com.app.uzmobile.api.ApiFactory
import com.app.uzmobile.content.BaseRequest
import com.app.uzmobile.content.Header
import com.app.uzmobile.content.JReceive
import com.app.uzmobile.content.JSend
import com.app.uzmobile.content.Query
import com.app.uzmobile.content.RequestType
import com.app.uzmobile.content.Service
import com.app.uzmobile.persistant.RealmService
import com.app.uzmobile.screen.packdetails.PackDetailsActivity
import com.app.uzmobile.screen.rates.adapters.AdapterCalback
import com.app.uzmobile.screen.rates.adapters.RatesAdapter
import com.app.uzmobile.utils.RealmConvertor

import io.realm.Realm

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class PacksActivity : BaseActivity(), AdapterCalback {
    var title: TextView? = null
    var backButton: ImageView? = null
    var items: List<String>? = null
    var list: RecyclerView? = null
    var emptyList: LinearLayout? = null
    var adapter: RatesAdapter? = null
    var tab: TabLayout? = null
    var pager: ViewPager? = null
    var minutesFragment: MinutesPackFragment? = null
    var internetFragment: InternetPackFragment? = null
    var smsFragment: SMSPackFragment? = null

    /**
     * Reached from a tab's adapter when a pack is tapped; the tapped Service goes to the detail
     * screen under its PACK key.
     */
    override fun call(item: Service, position: Int) {
        val intent = Intent(this, PackDetailsActivity::class.java)
        intent.putExtra(PackDetailsActivity.PACK, item)
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.acrivity_packs)
        val list = mutableListOf<Service>()
        adapter = RatesAdapter(this, list)
        adapter?.callback = this
        title = findViewById<TextView>(R.id.title)
        val typeFace = Typeface.createFromAsset(assets, "HelveticaNeue.ttf")
        title?.typeface = typeFace
        title?.text = getString(R.string.packs)

        emptyList = findViewById<LinearLayout>(R.id.empty_list)
        tab = findViewById<TabLayout>(R.id.tab)
        pager = findViewById<ViewPager>(R.id.pager)
        var pagerAdapter = PacksPagerAdapter(supportFragmentManager)

        minutesFragment = MinutesPackFragment()
        internetFragment = InternetPackFragment()
        smsFragment = SMSPackFragment()

        // The order of these calls sets the tab order: minutes at position 0, internet at 1, SMS
        // at 2. setupWithViewPager takes each tab's label from these titles.
        pagerAdapter.addItem(minutesFragment!!, getString(R.string.minutes_title))
        pagerAdapter.addItem(internetFragment!!, getString(R.string.internet_title))
        pagerAdapter.addItem(smsFragment!!, getString(R.string.sms_title))

        pager?.adapter = pagerAdapter
        tab?.setupWithViewPager(pager)

        val layoutManager = LinearLayoutManager(this)

        // Sent once the pager has laid out its first tabs, so the answer finds their lists.
        pager?.post { soRequest() }

        backButton = findViewById<ImageView>(R.id.menu)
        backButton?.setOnClickListener { finish() }
    }

    private fun getMockPacks() = listOf<String>(
            "50 мб",
            "150 мб",
            "300 мб",
            "600 мб",
            "1200 мб",
            "2400 мб",
            "6000 мб",
            "12000 мб",
            "24000 мб"

    )

    /**
     * Asks for the pack list with action "P_List" by default. The token, login and password come
     * from prefs, with empty strings when they are missing, and the language defaults to "ru".
     */
    private fun soRequest(action: String = "P_List", offeringId: String? = null) {
        val header = Header()
        header.token = prefs.getString(C.TOKEN, "")
        header.account?.serviceNumber = prefs.getString(C.LOGIN, "")
        header.account?.pass = prefs.getString(C.PASSWORD, "")
        val request = BaseRequest(header, Query(null, RequestType.SO.name, null, action, offeringId, prefs.getString(C.LANG, "ru")))
        val service = JSend(request)

        // The network call runs on a new thread, while map and both handlers run on the main
        // thread. This lets map start an activity and lets the handlers touch views.
        val response = ApiFactory.inPayService!!
                .soRequest(service)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map { p ->
                    // Error "6.1": drop the stored session and go back to the main screen
                    if (p.response?.error?.equals("6.1") == true) {
                        prefs.edit().clear().apply()
                        startActivity(Intent(this, MainActivity::class.java))
                        finish()
                    }
                    // The result is the reply's item list. A null anywhere on this path throws,
                    // and that throw reaches the error handler below just as a network failure
                    // does.
                    return@map p.response?.query?.items!!
                }
        response!!
                .subscribe(
                        { items: List<Service> -> handleServices(items) },
                        { p: Throwable? ->
                            val realm = Realm.getDefaultInstance()
                            val result = realm.where(RealmService::class.java).findAll()
                            if (result.isEmpty()) setEmptyListVisibility()
                            else {
                                val services =
                                        RealmConvertor.getServices(result)
                                handleServices(services)
                            }
                            realm.close()
                        }
                )
    }

    /**
     * Each fragment adapter gets this activity as its tap callback before data arrives. Items are
     * split by unitType, compared case-insensitively: "voice" to minutes, "gprs" to internet,
     * "SMS" to SMS. Any other type lands in no tab, and a null unitType throws. Each part is
     * sorted with Service's companion as the comparator. For example, two gprs packs and one sms
     * pack leave the minutes tab with an empty list.
     */
    private fun handleServices(items: List<Service>) {

        minutesFragment?.adapter?.callback = this
        internetFragment?.adapter?.callback = this
        // The SMS tab is usually not made yet; its bind() hands this on to the adapter.
        smsFragment?.callback = this
        smsFragment?.adapter?.callback = this

        val sms: List<Service> = items
                .filter { p -> p.unitType!!.equals("SMS", true) }
                .sortedWith(Service.Companion)
        minutesFragment?.setData(items.filter { p -> p.unitType!!.equals("voice", true) }.sortedWith(Service.Companion))
        internetFragment?.setData(items.filter { p -> p.unitType!!.equals("gprs", true) }.sortedWith(Service.Companion))
        smsFragment?.setData(sms)

        // Hides the empty view even when every filtered part is empty. The full list is cached, so
        // on the fallback path the same rows are written back.
        setListVisibility()
        saveCache(items)
    }

    private fun setEmptyListVisibility() {
        emptyList?.visibility = View.VISIBLE
    }

    private fun setListVisibility() {

        emptyList?.visibility = View.GONE
    }

    /**
     * copyToRealmOrUpdate overwrites rows with the same primary key and leaves other cached rows
     * in place.
     */
    private fun saveCache(items: List<Service>?) {
        val realm = Realm.getDefaultInstance()
        realm.executeTransaction {
            it.copyToRealmOrUpdate(RealmConvertor.getRealmServices(items))
        }
        realm.close()
    }

    /**
     * Sends a purchase request with the same credentials as soRequest. The action defaults to
     * "Add", offeringId names the pack and no language is sent. Failures are only logged.
     */
    private fun subscribePack(action: String = "Add", offeringId: String? = null) {
        val header = Header()
        header.token = prefs.getString(C.TOKEN, "")
        header.account?.serviceNumber = prefs.getString(C.LOGIN, "")
        header.account?.pass = prefs.getString(C.PASSWORD, "")
        val request = BaseRequest(header, Query(null, RequestType.SO.name, null, action, offeringId))
        val model = JSend(request)

        val response = ApiFactory.inPayService!!
                .soRequest(model)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
        response!!
                .subscribe(
                        {
                            handleSubscribe(it)
                        },
                        { Log.d("TAG", "error") }
                )
    }

    /**
     * Counts the purchase as made only when the reply's query result is the string "true"; any
     * other value shows the failure toast.
     */
    private fun handleSubscribe(res: JReceive<List<Service>>) {
        if (res.response?.query?.result?.equals("true") as Boolean) {
            Toast.makeText(this, "Вы приобрели пакет!!!", Toast.LENGTH_LONG).show()
        } else Toast.makeText(this, "Вы не приобрели пакет!!!", Toast.LENGTH_LONG).show()
    }
}
