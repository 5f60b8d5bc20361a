/*
 * Shows the tariff list. On creation it sends a "List" query for offering type PO, built from the
 * stored token, login, password and language, and fills a RecyclerView with the sorted results.
 * Non-empty results are written to a Realm cache, and if the request fails the cached tariffs are
 * shown instead. Tapping a row opens the details screen for that Service. An empty result or an
 * empty cache replaces the list with the empty-state layout.
 */
package com.app.uzmobile.screen.rates

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import com.app.uzmobile.BaseActivity
import com.app.uzmobile.C
import com.app.uzmobile.R
import com.app.uzmobile.api.ApiFactory
import com.app.uzmobile.content.BaseRequest
import com.app.uzmobile.content.Header
import com.app.uzmobile.content.JSend
import com.app.uzmobile.content.Query
import com.app.uzmobile.content.RequestType
import com.app.uzmobile.content.Service
import com.app.uzmobile.persistant.RealmTarif
import com.app.uzmobile.screen.ratedetails.RateDetailsActivity
import com.app.uzmobile.screen.rates.adapters.AdapterCalback
import com.app.uzmobile.screen.rates.adapters.RatesAdapter
import com.app.uzmobile.utils.RealmConvertor
import com.app.uzmobile.widgets.SimpleDividerItemDecoration
import com.github.lzyzsd.circleprogress.Utils

import io.realm.Realm

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class RatesActivity : BaseActivity(), AdapterCalback {

    var list: RecyclerView? = null
    var adapter: RatesAdapter? = null
    var items: List<String>? = null
    var emptyList: LinearLayout? = null
    var backButton: ImageView? = null

    /**
     * Row-click callback from the adapter. The Service goes in as an intent extra, so for putExtra
     * to accept it, Service must be Parcelable or Serializable.
     */
    override fun call(item: Service, position: Int) {
        startActivity(Intent(this, RateDetailsActivity::class.java).putExtra(RateDetailsActivity.RATE, item))
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rates)

        // The adapter starts empty. Rows arrive later through setItems, once either the request or
        // the cache answers.
        adapter = RatesAdapter(this, mutableListOf(), false)
        adapter?.callback = this
        val layoutManager = LinearLayoutManager(this)

        list = findViewById(R.id.list)
        // Converts 2 dp to pixels and truncates the result, so 2 dp at density 1.5 gives 3 px.
        list?.addItemDecoration(SpaceItemDecorator(Utils.dp2px(resources, 2.0f).toInt()))
        list?.layoutManager = layoutManager
        list?.addItemDecoration(SimpleDividerItemDecoration(this))
        list?.adapter = adapter
        backButton = findViewById(R.id.menu)
        backButton?.setOnClickListener { finish() }
        emptyList = findViewById(R.id.empty_list)
        soRequest()
    }

    /**
     * Only onCreate calls this, with no arguments, so the defaults always apply: the full list
     * with no offering id.
     */
    private fun soRequest(action: String = "List", offeringId: String? = null) {
        val header = Header()
        header.token = prefs.getString(C.TOKEN, "")
        // Because of the safe calls, the login and password are silently skipped if Header has no
        // account.
        header.account?.serviceNumber = prefs.getString(C.LOGIN, "")
        header.account?.pass = prefs.getString(C.PASSWORD, "")

        val request = BaseRequest(header, Query(null, RequestType.PO.name, null, action, offeringId, prefs.getString(C.LANG, "ru")))

        val body = JSend(request)

        // The call runs on a new thread and the result is delivered on the main thread, so the
        // handlers can touch views. If the response, query or item list is null, the !! throws
        // inside map. Rx routes that exception to the error handler below, which also falls back
        // to the cache.
        val observable: Observable<List<Service>> = ApiFactory.getInPayService()!!.soRequest(body).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread()).map {
                    it.response?.query?.items!!
                }

        observable.subscribe(

                {
                    handleServices(it)
                },
                {
                    // Fall back to the cached tariffs when the request fails
                    val realm = Realm.getDefaultInstance()
                    val result = realm.where(RealmTarif::class.java).findAll()

                    if (result.isEmpty()) {
                        setEmptyListVisibility()
                    } else {
                        // Cached rows are converted to Service objects before the realm is closed,
                        // because managed results can't be read after close.
                        val tarifs = RealmConvertor.getTarifs(result)
                        handleServices(tarifs)
                    }
                    realm.close()
                }

        )


    }

    /**
     * Both the network path and the cache path call this, so on the fallback path the cached
     * tariffs are written back to the cache. Empty lists are never saved, so earlier cached data
     * stays in place.
     */
    private fun handleServices(items: List<Service>) {
        if (items.isEmpty()) {
            setEmptyListVisibility()
        } else {
            setListVisibility()
            saveCache(items)
            // The Service companion object serves as the Comparator here.
            adapter?.setItems(items.sortedWith(Service.Companion))
        }
    }


    private fun saveCache(items: List<Service>) {
        val realm = Realm.getDefaultInstance()
        // Within one transaction, new tariffs are inserted and stored tariffs with the same
        // primary key are overwritten.
        realm.executeTransaction {
            it.copyToRealmOrUpdate(RealmConvertor.getRealmTarifs(items))
        }
        realm.close()
    }


    /**
     * This helper and setListVisibility keep exactly one of the list and the empty-state layout
     * visible.
     */
    private fun setEmptyListVisibility() {
        emptyList?.visibility = View.VISIBLE
        list?.visibility = View.GONE
    }


    private fun setListVisibility() {
        emptyList?.visibility = View.GONE
        list?.visibility = View.VISIBLE
    }

    private fun getMockRates(): List<String> {
        return listOf("STEP", "SALOM", "SALOM PLUS", "UZMOBILE 1200", "UZMOBILE 4000")
    }
}
