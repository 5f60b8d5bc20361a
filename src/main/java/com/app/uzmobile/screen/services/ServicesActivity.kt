/*
 * Shows the account's service offerings and lets the user start one. On creation, request fetches
 * the full offering list and the purchased list together; combine marks the purchased entries as
 * checked, and handleServices shows the list, caches it in Realm and passes it to the adapter.
 * When a row is toggled, the adapter calls call, which opens a confirmation dialog: yes sends a
 * Start request through subscribe, and no clears that row. The outcome appears in a sliding banner
 * that hides itself after three seconds. Each network call builds its header from the token, login
 * and password stored in prefs.
 */
package com.app.uzmobile.screen.services

import android.app.AlertDialog
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.app.uzmobile.BaseActivity
import com.app.uzmobile.C
import com.app.uzmobile.R
import com.app.uzmobile.api.ApiFactory
import com.app.uzmobile.content.BaseRequest
import com.app.uzmobile.content.Header
import com.app.uzmobile.content.JReceive
import com.app.uzmobile.content.JSend
import com.app.uzmobile.content.Query
import com.app.uzmobile.content.RequestType
import com.app.uzmobile.content.Service
import com.app.uzmobile.content.ServiceSwitch
import com.app.uzmobile.persistant.RealmPack
import com.app.uzmobile.screen.general.LoadingDialog
import com.app.uzmobile.screen.general.LoadingView
import com.app.uzmobile.screen.rates.SpaceItemDecorator
import com.app.uzmobile.screen.rates.adapters.AdapterCalback
import com.app.uzmobile.screen.rates.adapters.RatesAdapter
import com.app.uzmobile.utils.RealmConvertor
import com.app.uzmobile.widgets.SimpleDividerItemDecoration
import com.github.lzyzsd.circleprogress.Utils

import io.realm.Realm

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Implements AdapterCalback so that row toggles from the adapters reach call with the tapped
 * Service and its position.
 */
class ServicesActivity : BaseActivity(), AdapterCalback {

    var adapter: RatesAdapter? = null
    var serviceAdapter: ServiceAdapter? = null
    var title: TextView? = null
    var emptyList: LinearLayout? = null
    var list: RecyclerView? = null
    var loader: LoadingView? = null
    var backButton: ImageView? = null
    var alert: RelativeLayout? = null
    var successIcon: ImageView? = null
    /**
     * Bound to the main looper, so the delayed hideAlert posted by both alert methods runs on the
     * UI thread.
     */
    var handler: Handler = Handler(Looper.getMainLooper())
    var errorMessage: TextView? = null
    var items: List<String>? = null

    /**
     * The position goes with the offeringId so that the dialog's outcome, or a failed request, can
     * uncheck exactly that row.
     */
    override fun call(item: Service, position: Int) {
        createAndShowAlertDialog(item.offeringId, position)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rates)
        // One loader is shared by every pipeline that shows it: each shows it in doOnSubscribe and
        // hides it in doOnTerminate.
        loader = LoadingDialog.view(supportFragmentManager)
        backButton = findViewById<ImageView>(R.id.menu)
        backButton?.setOnClickListener { finish() }
        adapter = RatesAdapter(this, ArrayList())
        adapter?.callback = this
        serviceAdapter = ServiceAdapter(this, ArrayList())
        serviceAdapter?.callback = this
        title = findViewById<TextView>(R.id.title)
        val typeFace = Typeface.createFromAsset(assets, "HelveticaNeue.ttf")
        title?.typeface = typeFace
        title?.text = getString(R.string.services)
        emptyList = findViewById<LinearLayout>(R.id.empty_list)
        val manager = LinearLayoutManager(this)
        list = findViewById<RecyclerView>(R.id.list)
        // Converts 2dp to whole pixels for the spacing between rows; for example, at density 3
        // this gives 6 px.
        list?.addItemDecoration(SpaceItemDecorator(Utils.dp2px(resources, 2f).toInt()))
        list?.layoutManager = manager
        list?.addItemDecoration(SimpleDividerItemDecoration(this))
        list?.adapter = serviceAdapter
        alert = findViewById(R.id.alert)
        errorMessage = findViewById(R.id.alertTitle)
        // Runs last because its callbacks use list, emptyList and loader, which must already be
        // assigned by this point.
        request()
    }

    private fun createAndShowAlertDialog(offeringId: String?, position: Int) {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(getString(R.string.warning_purchace_service))
        builder.setPositiveButton(R.string.yes, { dialog, id ->
            subscribe(offeringId, position)
            dialog.dismiss()
        })
        builder.setNegativeButton(R.string.no, { dialog, id ->
            serviceAdapter?.setChecked(false, position)
            dialog.dismiss()
        })
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Sends a single list query with no language and no purchased merge. A null response, query or
     * items makes the !! throw inside map, so the error callback only logs.
     */
    private fun soRequest(action: String = "U_List", offeringId: String? = null) {
        val header = Header()
        header.token = prefs.getString(C.TOKEN, "")
        // account is reached through a safe call, so if Header leaves it null, the login and
        // password are skipped silently.
        header.account?.serviceNumber = prefs.getString(C.LOGIN, "")
        header.account?.pass = prefs.getString(C.PASSWORD, "")
        val request = BaseRequest(header,
            Query(null, RequestType.SO.name, null, action, offeringId))
        val jsend = JSend(request)
        ApiFactory.getInPayService()!!
            .soRequest(jsend)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { loader?.showLoading() }
            .doOnTerminate { loader?.hideLoading() }
            .map { res -> res.response?.query?.items!!}
            .subscribe({ handleServices(it) }, {
                Log.d("TAG","error")
            })
    }

    // Loads all services together with the purchased ones; on error falls back to the cached packs.
    private fun request(action: String = "U_List", offeringId: String? = null) {
        val header = Header()
        header.token = prefs.getString(C.TOKEN, "")
        header.account?.serviceNumber = prefs.getString(C.LOGIN, "")
        header.account?.pass = prefs.getString(C.PASSWORD, "")
        val request = BaseRequest(header,
            Query(null, RequestType.SO.name, null, action, offeringId, prefs.getString(C.LANG, "ru")))
        val jsend = JSend(request)
        val all: Observable<List<Service>> = ApiFactory.getInPayService()!!
            .soRequest(jsend)
            .map { res -> res.response?.query?.items!!}

        // Reuses the same header; the purchased query has no action and no offering id.
        val purchasedRequest = BaseRequest(header,
            Query(null, RequestType.PurchasedSO.name, null))
        val purchasedJsend = JSend(purchasedRequest)
        val purchased: Observable<List<Service>> = ApiFactory.getInPayService()!!
            .soRequest(purchasedJsend)
            .map { res -> res.response?.query?.items!!}

        // combineLatest calls combine only after both sources have emitted. If either request
        // fails, the whole chain goes to the error handler below, which falls back to the cache.
        Observable.combineLatest(all,
            purchased, { t1, t2 -> combine(t1, t2) })
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { loader?.showLoading() }
            .doOnTerminate { loader?.hideLoading() }
            .subscribe({ handleServices(it) }, {
                // Fallback path: loads every cached RealmPack row and shows the empty view if
                // there are none. Otherwise it converts the rows back to Service objects and
                // passes them through handleServices. The Realm instance is closed after use.
                val realm = Realm.getDefaultInstance()
                val result = realm.where(RealmPack::class.java).findAll()
                if (result.isEmpty()) setEmptyListVisibility() else {
                    val packs = RealmConvertor.getPacks(result)
                    handleServices(packs)
                }
                realm.close()
            })
    }

    private fun saveCache(items: List<Service>) {
        val realm = Realm.getDefaultInstance()
        // copyToRealmOrUpdate updates rows whose primary key already exists and inserts new ones.
        // Cached rows that are missing from items are kept.
        realm.executeTransaction {
            it.copyToRealmOrUpdate(RealmConvertor.getRealmPacks(items))
        }
        realm.close()
    }

    // Marks every service that also appears in the purchased list as checked.
    private fun combine(first: List<Service>, second: List<Service>): List<Service> {
        // Compares every pair, so the cost is the product of the two list sizes, and it mutates
        // first in place. For example, if first has ids A, B and C and second has B, only B is
        // checked. Null ids never match, and no flag is ever set back to false.
        first.forEach { it ->
            second.forEach { sec ->
                if (it.offeringId != null && sec.offeringId != null && it.offeringId!! == sec.offeringId!!) {
                    it.isChecked = true
                }
            }
        }
        return first
    }

    private fun setEmptyListVisibility() {
        emptyList?.visibility = View.VISIBLE
        list?.visibility = View.GONE
    }

    private fun setListVisibility() {
        emptyList?.visibility = View.GONE
        list?.visibility = View.VISIBLE
    }

    private fun subscribe(offeringId: String?, position: Int) {
        val header = Header()
        header.token = prefs.getString(C.TOKEN, "")
        header.account?.serviceNumber = prefs.getString(C.LOGIN, "")
        header.account?.pass = prefs.getString(C.PASSWORD, "")
        val serviceSwitch = ServiceSwitch()
        serviceSwitch.action = "Start"
        serviceSwitch.offeringId = offeringId
        // Query arguments are positional: type "ServiceOffering", action "Start" and the offering
        // id.
        val request = BaseRequest(header, Query(null, "ServiceOffering", null, "Start", offeringId))
        val jsend = JSend(request)
        ApiFactory.getInPayService()!!
            .serviceSwitch(jsend)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { loader?.showLoading() }
            .doOnTerminate { loader?.hideLoading() }
            .subscribe({ handleSwitch(it, position) }, {
                // A failed call reverts the switch; a reply goes to handleSwitch.
                serviceAdapter?.setChecked(false, position)
            })
    }

    /**
     * A null error code, or "0", counts as success. For example, "12" shows the failure banner and
     * unchecks the row at position.
     */
    private fun handleSwitch(response: JReceive<Any>, position: Int) {
        val errCode = response.response?.error
        if (errCode != null && errCode != "0") {
            showFailureAlert(response.response?.message)
            serviceAdapter?.setChecked(false, position)
        } else {
            showSuccessAlert()
        }
    }

    /**
     * Here the ServiceSwitch itself goes into Query, not type and action strings. The reply is
     * discarded and no loader is shown.
     */
    private fun unsubscribe(offeringId: String?) {
        val header = Header()
        header.token = prefs.getString(C.TOKEN, "")
        header.account?.serviceNumber = prefs.getString(C.LOGIN, "")
        header.account?.pass = prefs.getString(C.PASSWORD, "")
        val serviceSwitch = ServiceSwitch()
        serviceSwitch.action = "Stop"
        serviceSwitch.offeringId = offeringId
        val request = BaseRequest(header, Query(serviceSwitch, null, null, null, null))
        val jsend = JSend(request)
        ApiFactory.getInPayService()!!
            .serviceSwitch(jsend)
            .subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe()
    }

    /**
     * Shows the list before filling it. Each item is passed to the adapter one at a time through
     * setItem.
     */
    private fun handleServices(items: List<Service>) {
        setListVisibility()
        saveCache(items)
        items.forEach { serviceAdapter?.setItem(it) }
    }

    private fun showSuccessAlert() {
        successIcon?.visibility = View.VISIBLE
        errorMessage?.text = getString(R.string.pack_purchace_success)
        val bottomUp = AnimationUtils.loadAnimation(this, R.anim.slide_out_up)
        alert?.startAnimation(bottomUp)
        alert?.visibility = View.VISIBLE
        alert?.setBackgroundColor(ContextCompat.getColor(this, R.color.sucess))
        // Hides the banner after 3000 ms. Earlier posts are not removed, so two quick alerts each
        // schedule their own hide.
        handler.postDelayed(Runnable { hideAlert() }, 3000)
    }

    private fun showFailureAlert(text: String?) {
        successIcon?.visibility = View.GONE
        // Shows a fixed string resource for the failure text, whatever text is passed in.
        errorMessage?.text = getString(R.string.err_buy_service)
        val bottomUp = AnimationUtils.loadAnimation(this, R.anim.slide_out_up)
        alert?.startAnimation(bottomUp)
        alert?.visibility = View.VISIBLE
        alert?.setBackgroundColor(ContextCompat.getColor(this, android.R.color.holo_red_dark))
        handler.postDelayed(Runnable { hideAlert() }, 3000)
    }

    private fun hideAlert() {
        // Plays the slide animation, then sets the banner to GONE so it stops taking layout space
        // until the next alert.
        val bottomUp = AnimationUtils.loadAnimation(this, R.anim.slide_in_up)
        alert?.startAnimation(bottomUp)
        alert?.visibility = View.GONE
    }
}
