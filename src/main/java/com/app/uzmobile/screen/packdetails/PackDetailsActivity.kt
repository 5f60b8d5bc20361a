/*
 * Shows the details of a Service handed over in the intent, loads its sections from the server and
 * lets the user buy it after confirming. onCreate binds the views, fills in the name and monthly
 * cost, and calls request, which sends an "Info" query whose result handleTarifs puts into a
 * SectionsAdapter. The add button opens a yes/no dialog. On yes, addService sends an SO query and
 * handleAddService picks a success or failure banner. Both banners share one alert view, and
 * handler hides it 3000 ms later through hideAlert.
 */
package com.app.uzmobile.screen.packdetails

import android.app.AlertDialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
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
import com.app.uzmobile.content.Section
import com.app.uzmobile.content.Service
import com.app.uzmobile.content.Tarifs
import com.app.uzmobile.screen.general.LoadingDialog
import com.app.uzmobile.screen.general.LoadingView
import com.google.firebase.analytics.FirebaseAnalytics
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class PackDetailsActivity : BaseActivity() {


    var backBtn : ImageView ?=null
    var pack: TextView ?=null
    var packValue: TextView ?=null
    var internet: TextView ?=null
    var expPeriod: TextView ?=null

    var ussdUz: TextView ?=null
    var ussdRu: TextView ?=null

    var list: RecyclerView ?=null
    var addService: Button?=null

    var error:TextView ?=null
    var successIcon:ImageView ?=null
    var alert:RelativeLayout ?=null

    var loadingView: LoadingView? = null

    /**
     * Bound to the main looper, so the delayed hideAlert calls run on the UI thread and may touch
     * views.
     */
    var handler = Handler(Looper.getMainLooper())

    companion object {
        // Intent extra key, and its value is expected to be a Serializable Service.
        const val PACK = "pack"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_packdetail)
        // Null when the extra is missing. The non-null assertion at the end of onCreate then
        // throws, so callers must always supply a Service with an offeringId.
        val pack = intent.getSerializableExtra(PackDetailsActivity.PACK) as Service?

        loadingView= LoadingDialog.view(supportFragmentManager)

        alert = findViewById(R.id.alert)
        this.error = findViewById(R.id.alertTitle)
        // Starts with the purchase-failure text, and each banner overwrites it before showing.
        error?.setText(this.getString(R.string.err_buy_pack))
        this.successIcon = findViewById(R.id.success_ic)

        backBtn = findViewById(R.id.menu)
        backBtn?.setOnClickListener{
            finish()
        }

        this.addService = findViewById(R.id.add)
        this.addService?.setText(this.getString(R.string.add_pack))
        this.addService?.setOnClickListener {

            // The offering id is read from the pack captured in onCreate and may be null. It is
            // passed on unchanged.
            createAndShowAlertDialog(pack?.offeringId)

        }

        this.pack = findViewById(R.id.pack)
        this.pack?.setText(pack?.name)
        this.packValue = findViewById(R.id.balance)
        // Result is unused; the raw monthly cost is shown below
        pack?.monthlyCost?.toFloat()?.times(4210.35f)
        // balance_val is formatted with the raw monthlyCost from the Service.
        this.packValue?.setText(this.getString(R.string.balance_val,pack?.monthlyCost))



        this.internet = findViewById(R.id.internet_payed)

        list = findViewById(R.id.list)
        list?.layoutManager = LinearLayoutManager(this)

        request(pack?.offeringId!!)
    }

    fun showLoading() {
        loadingView?.showLoading()
    }

    fun hideLoading() {
        loadingView?.hideLoading()
    }

    private fun request(offeringId:String){
        // Builds a Service "Info" query for this offering id. The token comes from prefs and is an
        // empty string if none is stored, and no account is sent.
        val query = Query(null, RequestType.Service.name, null, "Info", offeringId, null)
        val header = Header()
        header.token = getPrefs().getString(C.TOKEN,"")
        header.account = null

        val base = BaseRequest(header, query)

        val jSend = JSend(base)

        // Runs the call on a new thread and delivers on the main thread so handleTarifs can set
        // the adapter. On error the trace is only printed and the list keeps no adapter.
        ApiFactory.inPayService!!.getService(jSend)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        {
                            handleTarifs(it)
                        },
                        {
                            it?.printStackTrace()

                        })
    }

    private fun handleTarifs(res: JReceive<Tarifs>){
        var response = res.response

        // A null anywhere along this chain yields null items, which is still handed to the
        // adapter.
        var items : List<Section>? = response?.query?.items?.sections
        var adapter = SectionsAdapter(this,items)
        this.list?.adapter = adapter


    }

    /**
     * The only caller passes just offeringId, so action stays "Add".
     */
    private fun addService(action:String = "Add",offeringId: String?=null){

        var mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        var bundle = Bundle()
        bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, 5854)
        mFirebaseAnalytics?.logEvent("ClickPackBuy", bundle)


        // Same query shape as in request, but typed SO and carrying the chosen action.
        val query = Query(null, RequestType.SO.name, null, action, offeringId)
        val header = Header()
        header.token = getPrefs().getString(C.TOKEN,"")
        header.account?.serviceNumber = getPrefs().getString(C.LOGIN,"")
        header.account?.pass = getPrefs().getString(C.PASSWORD,"")

        val base = BaseRequest(header, query)

        val jSend = JSend(base)

        // The loading view is shown before the call. The success path hides it in
        // handleAddService, and the error path hides it below.
        showLoading()
        ApiFactory.inPayService!!.soRequest(jSend)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    this::showLoading
                }
                .doOnTerminate{
                    this::hideLoading
                }
                .subscribe(
                        {
                            handleAddService(it)
                        },
                        {
                            Log.d("TAG","error")
                            hideLoading()
                            // Network or parse errors always show the default purchase-error text.
                            showFailureAlert(getString(R.string.err_buy_pack))
                        })
    }

    private fun handleAddService(response:JReceive<List<Service>>){
        hideLoading()
        // Success needs both error equal to "0" and a result other than "false". A missing error
        // or result counts as a failure, and a failure without a message shows the default one.
        if(response.response?.error == "0" && response.response?.query?.result?.equals("false") == false) {
            showSuccessAlert()
            var mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
            var bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "1")
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Pack")
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Bought")
            mFirebaseAnalytics?.logEvent("PackBought", bundle)
        } else{
            // For example, error "1" with message "No balance" shows "No balance", while error "0"
            // with result "false" and no message shows err_buy_pack.
            showFailureAlert(response.response?.message ?: getString(R.string.err_buy_pack))
        }

    }

    private fun createAndShowAlertDialog(offeringId: String?) {

        val builder = AlertDialog.Builder(this)

        builder.setTitle(getString(R.string.warning_purchace_pack))

        // Only a yes starts the purchase. The dialog is dismissed right after the request is
        // launched, not after it finishes.
        builder.setPositiveButton(R.string.yes){
            dialog,  id ->
            addService(offeringId = offeringId)
            dialog.dismiss()
        }

        builder.setNegativeButton(R.string.no){
            dialog,  id ->
            dialog.dismiss()
        }

        val dialog = builder.create()
        dialog.show()

    }


    private fun showSuccessAlert(){
        // Success shows the icon and uses the sucess color, while failure hides the icon and uses
        // red.
        this.successIcon?.visibility = View.VISIBLE
        this.error?.setText(getString(R.string.pack_purchace_success))

        val bottomUp = AnimationUtils.loadAnimation(this,
                R.anim.alert_slide_out)
        // The animation is started before the view is made visible. hideAlert uses the opposite
        // animation to take it away.
        alert?.startAnimation(bottomUp)

        this.alert?.visibility = View.VISIBLE
        this.alert?.setBackgroundColor(ContextCompat.getColor(this,R.color.sucess))

        // Earlier posted hides are not removed. A banner shown within 3000 ms of another is hidden
        // when the first timer fires.
        handler.postDelayed({hideAlert()},3000)
    }

    private fun showFailureAlert(text: String){
        // Any message, from the server or the default, goes into the same title view used for
        // success.
        this.successIcon?.visibility = View.GONE
        this.error?.setText(text)

        val bottomUp = AnimationUtils.loadAnimation(this,
                R.anim.alert_slide_out)
        alert?.startAnimation(bottomUp)

        this.alert?.visibility = View.VISIBLE
        this.alert?.setBackgroundColor(ContextCompat.getColor(this,android.R.color.holo_red_dark))

        handler.postDelayed({this.hideAlert()},3000)
    }

    private fun hideAlert(){

        val bottomUp = AnimationUtils.loadAnimation(this,
                R.anim.alert_slide_in)
        alert?.startAnimation(bottomUp)

        // Visibility goes to GONE right after the slide animation starts.
        this.alert?.visibility = View.GONE
    }
}
