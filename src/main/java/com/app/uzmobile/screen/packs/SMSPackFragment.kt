/*
 * Shows a list of SMS packages in a RecyclerView, with an empty-state view and pull-to-refresh.
 * Services can come from setData before or after the views exist, and bind applies any stored ones
 * once. A swipe-refresh or a tap on the empty view clears the adapter and sends an SO request
 * built from the saved token and login. A good reply is filtered to SMS units, while a failed
 * request falls back to services cached in Realm. The fragment is retained, so its adapter and
 * subscription outlive the views it binds.
 */
package com.app.uzmobile.screen.packs

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v4.widget.SwipeRefreshLayout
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
import com.app.uzmobile.screen.rates.adapters.AdapterCalback
import com.app.uzmobile.screen.rates.adapters.RatesAdapter
import com.app.uzmobile.utils.RealmConvertor
import com.app.uzmobile.widgets.SimpleDividerItemDecoration
import com.github.lzyzsd.circleprogress.Utils
import io.realm.Realm
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class SMSPackFragment : BaseFragment() {

    var empty: LinearLayout? = null
    var swipeRefresh: SwipeRefreshLayout? = null
    var callback: AdapterCalback? = null
    var items: List<Service> = ArrayList()
    var subscription: Subscription? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeping the instance across configuration changes keeps the adapter created next, so
        // bind reattaches the same adapter, with its items, to each new RecyclerView.
        retainInstance = true
        adapter = RatesAdapter(context, ArrayList())
    }

    override fun onDestroy() {
        // Stops a pending request from touching views or starting an activity after teardown. Only
        // the latest subscription is held, because each soRequest overwrites this field.
        subscription?.unsubscribe()
        super.onDestroy()
    }

    override fun getLayoutId(): Int = R.layout.pack_list

    var adapter: RatesAdapter? = null
    var list: RecyclerView? = null
    override fun bind(view: View?) {
        val layoutManager = LinearLayoutManager(context)
        list = view?.findViewById(R.id.list)
        list?.addItemDecoration(SpaceItemDecorator(Utils.dp2px(resources, 2f).toInt()))
        list?.layoutManager = layoutManager
        list?.addItemDecoration(SimpleDividerItemDecoration(context))
        list?.adapter = adapter
        empty = view?.findViewById(R.id.empty_list)
        // Tapping the empty view works as a retry: it clears the adapter, hides the empty view and
        // sends a fresh request.
        empty?.setOnClickListener {
            adapter?.list?.clear()
            adapter?.notifyDataSetChanged()
            empty?.visibility = View.GONE
            soRequest()
        }
        swipeRefresh = view?.findViewById(R.id.swiperefresh)
        swipeRefresh?.setOnRefreshListener {
            adapter?.list?.clear()
            adapter?.notifyDataSetChanged()
            empty?.visibility = View.GONE
            soRequest()
        }

        // Items passed through setData() before the views existed are applied here once the list
        // is bound. A rebound view keeps what the adapter already shows, such as a refreshed list.
        if(items.isNotEmpty() && adapter?.itemCount == 0) adapter?.setItems(items)
        // A callback assigned before the views existed is copied onto the adapter here.
        if(callback!=null) adapter?.callback = callback
    }

    /**
     * By default this asks for "P_List" with no offering id. The credentials come from
     * PacksActivity preferences, so the casts throw if another activity hosts this fragment.
     */
    private fun soRequest(action: String = "P_List", offeringId: String? = null) {
        var header = Header()
        header?.token = (activity as PacksActivity).prefs.getString(C.TOKEN,"")
        header?.account?.serviceNumber = (activity as PacksActivity).prefs.getString(C.LOGIN,"")
        header?.account?.pass = (activity as PacksActivity).prefs.getString(C.PASSWORD,"")

        var so = JSend(
                BaseRequest(header,
                        Query(null, RequestType.SO.name, null, action, offeringId)
                )
        )

        subscription = ApiFactory.getInPayService()!!
                .soRequest(so)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .map { it -> if(it?.response?.error?.equals("6.1") == true){
                                    (activity as PacksActivity).prefs.edit().clear().apply()
                                    this@SMSPackFragment.startActivity(Intent(context, MainActivity::class.java))
                                    activity.finish()
                                }
                                it?.response?.query?.items!! }
                .subscribe(
                        {
                            handleServices(it)
                        },
                        {
                            // Any failure falls back to the services cached in Realm. An empty
                            // cache shows the empty view. The Realm instance is closed after the
                            // cached services are converted.
                            swipeRefresh?.isRefreshing = false
                            val realm = Realm.getDefaultInstance()
                            var services = realm.where(RealmService::class.java).findAll()
                            if(services.isEmpty()){
                                list?.visibility = View.GONE
                                empty?.visibility = View.VISIBLE
                            }else{
                                handleServices(RealmConvertor.getServices(services))
                            }
                            realm.close()
                        })
    }

    private fun handleServices(items: List<Service>) {
        if (items.isEmpty()) {
            list?.visibility = View.GONE
            empty?.visibility = View.VISIBLE
        } else {
            list?.visibility = View.VISIBLE
            empty?.visibility = View.GONE

            with(adapter) {
                // Only services whose unitType equals "sms", ignoring case, reach the adapter. For
                // example, "SMS" is kept and "min" is dropped. If no item matches, the list stays
                // visible but empty.
                this?.refreshItems(items.filter { it.unitType.equals("sms", true)})
            }
        }
        swipeRefresh?.isRefreshing = false
    }

    /**
     * Unlike handleServices, this applies no filter and stores the services so bind can show them
     * later. An empty input leaves the stored items unchanged. Before bind runs, list and empty
     * are null, so only the adapter and the stored items change.
     */
    fun setData(services: List<Service>) {
        if (services.isEmpty()) {
            list?.visibility = View.GONE
            empty?.visibility = View.VISIBLE
        } else {
            list?.visibility = View.VISIBLE
            empty?.visibility = View.GONE

            adapter?.setItems(services)
            items = services
        }
    }

}
