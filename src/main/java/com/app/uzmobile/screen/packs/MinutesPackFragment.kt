/*
 * Shows voice services in a pull-to-refresh list, fetched by an SO request, and falls back to
 * services cached in Realm when the request fails. bind wires the views, and both a swipe and a
 * tap on the empty view clear the adapter and call soRequest, whose results reach handleServices
 * on the main thread. The adapter is built once in onCreate, while onDestroy cancels the stored
 * subscription.
 */
package com.app.uzmobile.screen.packs

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout

import com.app.uzmobile.C
import com.app.uzmobile.MainActivity
import com.app.uzmobile.R
import com.app.uzmobile.api.ApiFactory
import com.app.uzmobile.content.BaseRequest
import com.app.uzmobile.content.Header
import com.app.uzmobile.content.JSend
import com.app.uzmobile.content.Query
import com.app.uzmobile.content.RequestType
import com.app.uzmobile.content.Service
import com.app.uzmobile.persistant.RealmService
import com.app.uzmobile.screen.general.BaseFragment
import com.app.uzmobile.screen.rates.SpaceItemDecorator
import com.app.uzmobile.screen.rates.adapters.RatesAdapter
import com.app.uzmobile.utils.RealmConvertor
import com.app.uzmobile.widgets.SimpleDividerItemDecoration
import com.github.lzyzsd.circleprogress.Utils

import io.realm.Realm

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class MinutesPackFragment : BaseFragment() {

    var swipeRefresh: SwipeRefreshLayout? = null
    var list: RecyclerView? = null
    /**
     * Created once with an empty list in onCreate and attached to the RecyclerView in bind.
     */
    var adapter: RatesAdapter? = null
    var empty: LinearLayout? = null
    /**
     * Each soRequest overwrites this with its latest request, and onDestroy cancels whichever one
     * is stored.
     */
    var subscription: Subscription? = null


    override fun getLayoutId(): Int {
        return R.layout.pack_list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps this instance, and with it the adapter and its items, across configuration
        // changes.
        setRetainInstance(true)
        adapter = RatesAdapter(context, ArrayList())
    }

    override fun onDestroy() {
        subscription?.unsubscribe()
        super.onDestroy()
    }

    override fun bind(view: View?) {
        val manager = LinearLayoutManager(context)
        list = view?.findViewById(R.id.list)

        // Adds 2 dp of spacing, converted to pixels, ahead of the divider decoration.
        list?.addItemDecoration(SpaceItemDecorator(Utils.dp2px(resources, 2F).toInt()))
        list?.layoutManager = manager
        list?.addItemDecoration(SimpleDividerItemDecoration(context))
        list?.adapter = adapter

        swipeRefresh = view?.findViewById(R.id.swiperefresh)
        // Clears the shown rows and hides the empty view before requesting, so stale items are
        // gone while the refresh runs.
        swipeRefresh?.setOnRefreshListener {
            adapter?.list?.clear()
            adapter?.notifyDataSetChanged()
            empty?.visibility = View.GONE
            soRequest()
        }

        empty = view?.findViewById(R.id.empty_list)
        // A tap on the empty view retries in the same way as a swipe.
        empty?.setOnClickListener {
            adapter?.list?.clear()
            adapter?.notifyDataSetChanged()
            empty?.visibility = View.GONE
            soRequest()
        }
    }

    /**
     * By default the action is P_List with no offering id; the request runs on a new thread and
     * its results are handled on the main thread.
     */
    private fun soRequest(action: String = "P_List", offeringId: String? = null) {
        val header = Header()
        // Credentials come from the host activity's preferences, with empty strings as defaults,
        // and the cast requires that activity to be PacksActivity.
        header.token = (activity as PacksActivity).prefs.getString(C.TOKEN, "")
        // If account is null, these safe calls skip the assignments and the request carries no
        // number or password.
        header.account?.serviceNumber = (activity as PacksActivity).prefs.getString(C.LOGIN, "")
        header.account?.pass = (activity as PacksActivity).prefs.getString(C.PASSWORD, "")

        val request = BaseRequest(header, Query(null, RequestType.SO.name, null, action, offeringId))
        val jsend = JSend(request)

        subscription = ApiFactory.inPayService!!
                .soRequest(jsend)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map {
                    // error "6.1": session is no longer valid, log out
                    if (it.response?.error?.equals("6.1") == true) {
                        (activity as PacksActivity).prefs.edit().clear().apply()
                        // Because map comes after observeOn, this runs on the main thread: saved
                        // preferences are cleared, MainActivity opens and this activity finishes.
                        startActivity(Intent(context, MainActivity::class.java))
                        activity.finish()
                    }

                    // A missing response, query or item list throws here, which sends the stream
                    // to the error handler and so to the cached services.
                    it.response?.query?.items!!
                }
                .subscribe({
                    handleServices(it)

                }, { error ->
                    swipeRefresh?.isRefreshing = false

                    // fall back to the cached services
                    val realm = Realm.getDefaultInstance()
                    // Loads every cached RealmService from the default Realm, which is closed
                    // after either branch.
                    val realmResult = realm.where(RealmService::class.java).findAll()
                    if (realmResult.isEmpty()) {
                        list?.visibility = View.GONE
                        empty?.visibility = View.VISIBLE
                    } else {
                        // Cached entries pass through the same voice filter as fresh results.
                        handleServices(RealmConvertor.getServices(realmResult))
                    }
                    realm.close()
                })
    }

    private fun handleServices(items: List<Service>) {
        // The empty check runs before filtering, so three items with no voice service among them
        // leave the list visible with no rows instead of showing the empty view.
        if (items.isEmpty()) {
            list?.visibility = View.GONE
            empty?.visibility = View.VISIBLE
        } else {
            list?.visibility = View.VISIBLE
            empty?.visibility = View.GONE

            adapter?.refreshItems(items.filter {
                // Keeps only services whose unit type is voice, ignoring case, so VOICE and Voice
                // also match.
                it.unitType.equals("voice", true)
            })
        }
        // Stops the refresh spinner on both branches, including the cached fallback.
        swipeRefresh?.isRefreshing = false
    }

    /**
     * Unlike handleServices, this shows the services unfiltered through setItems and leaves the
     * refresh spinner as it is.
     */
    public fun setData(services: List<Service>) {
        if (services.isEmpty()) {
            list?.visibility = View.GONE
            empty?.visibility = View.VISIBLE
        } else {
            list?.visibility = View.VISIBLE
            empty?.visibility = View.GONE

            adapter?.setItems(services)
        }
    }
}
