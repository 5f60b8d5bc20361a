/*
 * Shows one service passed in the launching intent, loads its sections from the server and lets
 * the user turn the service on or off. onCreate binds the views, reads the Service extra, sets the
 * button label from its checked flag and starts the info request, whose reply fills the list
 * through SectionsAdapter. The button opens a confirmation dialog, and the button's current label
 * decides whether the add or the stop request goes out. Each reply handler relabels the button and
 * shows the shared banner, and every banner queues its own hide on the main-thread handler three
 * seconds later.
 */
package com.app.uzmobile.screen.servicedetails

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
import com.app.uzmobile.content.Service
import com.app.uzmobile.content.ServiceSwitch
import com.app.uzmobile.content.Tarifs
import com.app.uzmobile.screen.packdetails.SectionsAdapter
import com.google.firebase.analytics.FirebaseAnalytics

import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class ServiceDetailsActivity : BaseActivity() {

    /**
     * Views are nullable and assigned in onCreate, and every later use goes through safe calls, so
     * a view that was never found makes its update do nothing.
     */
    var pack: TextView? = null
    var expPeriod: TextView? = null
    var packValue: TextView? = null
    var ussdUz: TextView? = null
    var ussdRu: TextView? = null
    var internet: TextView? = null
    var title: TextView? = null
    var list: RecyclerView? = null
    var addService: Button? = null
    var backBtn: ImageView? = null
    var alert: RelativeLayout? = null
    var error: TextView? = null
    var successIcon: ImageView? = null
    /**
     * Bound to the main looper, so the delayed banner hides run on the UI thread.
     */
    var handler: Handler = Handler(Looper.getMainLooper())
    /**
     * Holds only the info request from request(). The add and stop requests are not kept here, so
     * onDestroy cancels just that one.
     */
    var subscription: Subscription? = null

    companion object {
        /**
         * Intent extra key under which the caller puts a Serializable Service.
         */
        const val PACK = "pack"
        const val TURNED = "turned"
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_packdetail)
        // A missing extra gives null. Every later use tolerates that: turned falls back to false
        // and the info request goes out with a null offering id.
        val pack = intent.getSerializableExtra(PACK) as Service?
        val turned = pack?.isChecked ?: false
        alert = findViewById<RelativeLayout>(R.id.alert)
        error = findViewById<TextView>(R.id.alertTitle)
        // Preloads the buy failure text so the banner already has a message before any request
        // runs.
        error?.setText(getString(R.string.err_buy_service))
        successIcon = findViewById<ImageView>(R.id.success_ic)

        backBtn = findViewById<ImageView>(R.id.menu)
        backBtn?.setOnClickListener { finish() }
        title = findViewById<TextView>(R.id.title)
        title?.setText(getString(R.string.services))
        addService = findViewById<Button>(R.id.add)
        // The offering id is captured now. Whether the dialog adds or turns off is decided later
        // from the button's label, not from turned.
        addService?.setOnClickListener { createAndShowAlertDialog(pack?.offeringId) }
        // Only a checked service changes the label. Otherwise the label stays as the layout sets
        // it, and the dialog's add branch fires only if that text equals R.string.add_service.
        if (turned)
            addService?.setText(getString(R.string.turnoff))
        this.pack = findViewById<TextView>(R.id.pack)
        this.pack?.setText(pack?.name)
        packValue = findViewById<TextView>(R.id.balance)
        pack?.let { pack.monthlyCost?.toFloat()?.times(4210.35f) }
        packValue?.setText(getString(R.string.balance_val, pack?.monthlyCost))

        internet = findViewById<TextView>(R.id.internet_payed)
        list = findViewById<RecyclerView>(R.id.list)
        // The layout manager is set before the request so the adapter attached in handleTarifs can
        // lay out as soon as it arrives.
        list?.layoutManager = LinearLayoutManager(this)
        request(pack?.offeringId)
    }

    override fun onDestroy() {
        // Cancels the info request so its callback cannot set an adapter on a destroyed screen.
        subscription?.unsubscribe()
        super.onDestroy()
    }

    /**
     * Sends an "Info" query of type Service for the offering, runs it on a new thread and delivers
     * the reply on the main thread. An error is only printed, which leaves the list empty.
     */
    private fun request(offeringId: String?) {
        val header = Header().apply {
            // Falls back to an empty token when none is stored.
            token = prefs.getString(C.TOKEN, "")
            account = null
        }
        val request = BaseRequest(header, Query(
                null,
                RequestType.Service.name,
                null,
                "Info",
                offeringId,
                null
        ))
        val send = JSend(request)
        subscription = ApiFactory.inPayService!!.getService(send)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { res -> handleTarifs(res) },
                        { t: Throwable? -> t?.printStackTrace() }
                )
    }

    private fun handleTarifs(res: JReceive<Tarifs>) {
        // A null response, query, items or sections passes null straight to SectionsAdapter.
        val adapter = SectionsAdapter(this, res.response?.query?.items?.sections)
        list?.adapter = adapter
    }



    private fun createAndShowAlertDialog(offeringId: String?) {
        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setTitle(getString(R.string.warning_confirm_action))
        // The branch is picked by comparing the button text with string resources. For example, a
        // label equal to R.string.turnoff sends the stop request. A label matching neither string
        // sends nothing, and the dialog just closes.
        dialogBuilder.setPositiveButton(R.string.yes) { dialog, which ->
            if (addService?.getText()?.let { addService?.text == getString(R.string.add_service) }!!) {
                addService("Add", offeringId)
            } else if (addService?.getText()?.let { addService?.text == getString(R.string.turnoff) }!!) {
                unsubscribe(offeringId)
            }
            dialog.dismiss()
        }

        dialogBuilder.setNegativeButton(R.string.no) { dialog, which ->
            dialog.dismiss()
        }

        val alertDialog = dialogBuilder.create()
        alertDialog.show()
    }

    /**
     * The dialog calls this with "Add"; the default "Start" applies only to callers that omit the
     * action. A click event is logged before the request, and a transport error shows the buy
     * failure banner.
     */
    private fun addService(action: String = "Start", offeringId: String? = null) {
        val fa = FirebaseAnalytics.getInstance(this)
        val bundle = Bundle()
        bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, 5854)
        fa.logEvent("ClickServiceOnRequest", bundle)
        // Resets the banner text to the buy failure message, since an earlier turn-off may have
        // left its own text there.
        error?.setText(getString(R.string.err_buy_service))
        val header = Header().apply {
            token = prefs.getString(C.TOKEN, "")
            account?.serviceNumber = prefs.getString(C.LOGIN, "")
            account?.pass = prefs.getString(C.PASSWORD, "")
        }
        val request = BaseRequest(
                header, Query(
                null,
                RequestType.SO.name,
                null,
                action,
                offeringId
        )
        )
        val send = JSend(request)
        ApiFactory.inPayService!!.soRequest(send)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { response -> handleAddService(response) },
                        { t: Throwable? ->
                            Log.d("TAG", "error")
                            showFailureAlert(getString(R.string.err_buy_service))
                        }
                )
    }

    private fun handleAddService(response: JReceive<List<Service>>) {
        // Success needs both an error field exactly equal to "0" and a result other than the
        // string "false". Any other value, or a missing error or result, leads to the failure
        // alert.
        if (response.response?.error?.let { response.response?.error == "0" } == true) {
            if (response.response?.query?.result?.let { response.response?.query?.result != "false" } == true) {
                // Flipping the label to turnoff makes the next confirmation go to unsubscribe.
                addService?.setText(getString(R.string.turnoff))
                val fa = FirebaseAnalytics.getInstance(this)
                val bundle = Bundle()
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "1")
                bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Pack")
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Bought")
                fa.logEvent("ServiceOn", bundle)
                showSuccessAlert(getString(R.string.service_purchace_success))
            } else showFailureAlert(getString(R.string.err_buy_service))
        } else showFailureAlert(getString(R.string.err_buy_service))
    }

    /**
     * Logs the click, sets the turn-off failure text and sends a ServiceOffering query with action
     * "Stop" for the offering. A transport error shows the turn-off failure banner.
     */
    private fun unsubscribe(offeringId: String?) {
        val fa = FirebaseAnalytics.getInstance(this)
        val bundle = Bundle()
        bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, 5854)
        fa.logEvent("ClickServiceOffRequest", bundle)
        error?.setText(getString(R.string.err_turnoff_service))
        val header = Header().apply {
            token = prefs.getString(C.TOKEN, "")
            account = null
        }
        val serviceSwitch = ServiceSwitch().apply {
            action = "Stop"
            this.offeringId = offeringId
        }
        val request = BaseRequest(header, Query(
                null,
                RequestType.ServiceOffering.name,
                null,
                "Stop",
                offeringId
        ))
        val send = JSend(request)
        ApiFactory.inPayService!!.serviceSwitch(send)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { response -> handleUnsubscribe(response) },
                        { t: Throwable? -> showFailureAlert(getString(R.string.err_turnoff_service)) }
                )

    }
    /**
     * Only an error field exactly equal to "0" counts as a turn-off; any other reply shows the
     * failure alert and keeps the turn-off label.
     */
    private fun handleUnsubscribe(response: JReceive<Any>) {
        if (response.response?.error != "0") {
            showFailureAlert(getString(R.string.err_turnoff_service))
            return
        }
        val fa = FirebaseAnalytics.getInstance(this)
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "1")
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Pack")
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Bought")
        fa.logEvent("ServiceOff", bundle)


        // Restoring the add label makes the next confirmation send the add request again.
        addService?.setText(getString(R.string.add_service))
        showSuccessAlert(getString(R.string.service_turnoff_success))
    }

    /**
     * Shows the banner with the success icon and success colour, then queues a hide 3000 ms later.
     * Each call queues its own hide, so a success at 0 s followed by a failure at 2 s gets hidden
     * at 3 s, one second after the failure appeared.
     */
    private fun showSuccessAlert(text: String) {
        successIcon?.visibility = View.VISIBLE
        error?.setText(text)

        val bottomUp = AnimationUtils.loadAnimation(this,
                R.anim.alert_slide_out)

        alert?.startAnimation(bottomUp)
        alert?.visibility = View.VISIBLE
        alert?.setBackgroundColor(ContextCompat.getColor(this, R.color.sucess))


        handler.postDelayed({
            hideAlert()
        }, 3000L)
    }
    /**
     * Works like showSuccessAlert but hides the icon and uses a red background. Both methods write
     * into the same text view.
     */
    private fun showFailureAlert(text: String) {

        successIcon?.visibility = View.GONE
        error?.setText(text)

        val bottomUp = AnimationUtils.loadAnimation(this,
                R.anim.alert_slide_out)

        alert?.startAnimation(bottomUp)
        alert?.visibility = View.VISIBLE
        alert?.setBackgroundColor(ContextCompat.getColor(this, android.R.color.holo_red_dark))


        handler.postDelayed({
            hideAlert()
        }, 3000L)
    }





    /**
     * Shows the banner with the slide_out_up animation and leaves its text, icon and colour as
     * they are, with the same three-second hide.
     */
    private fun showAlert() {
        val bottomUp = AnimationUtils.loadAnimation(this,
                R.anim.slide_out_up)

        alert?.startAnimation(bottomUp)
        alert?.visibility = View.VISIBLE


        handler.postDelayed({
            hideAlert()
        }, 3000L)
    }

    /**
     * Plays alert_slide_in and sets the banner to GONE. It is called only from the delayed
     * runnables of the show methods.
     */
    private fun hideAlert() {
        val bottomUp = AnimationUtils.loadAnimation(this,
                R.anim.alert_slide_in)

        alert?.startAnimation(bottomUp)
        alert?.visibility = View.GONE
    }


}
