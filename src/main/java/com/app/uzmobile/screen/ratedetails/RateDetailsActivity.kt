/*
 * Shows one tariff passed in the launching intent, with its name and monthly cost in the header
 * and its sections fetched from the server into a list. onCreate reads the Service extra, wires
 * the views and calls request, whose response reaches handleTarifs on the main thread to build a
 * SectionsAdapter. The add button opens a confirmation dialog, and confirming calls addService
 * with the action "Change". Its result goes through handleAddService to the success or failure
 * banner. The banner methods share the alert, error and successIcon views and the main-thread
 * handler, and each one posts hideAlert three seconds after showing.
 */
package com.app.uzmobile.screen.ratedetails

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
import com.app.uzmobile.content.Tarifs
import com.app.uzmobile.screen.packdetails.SectionsAdapter
import com.google.firebase.analytics.FirebaseAnalytics

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class RateDetailsActivity : BaseActivity() {

    companion object {
        /**
         * Intent extra key. Its value must be a Service, or the cast in onCreate throws; a missing
         * extra leaves thisRate null, so name, cost and offering id are all null.
         */
        const val RATE = "rate"
    }

    var backBtn: ImageView? = null
    var title: TextView? = null
    var rate: TextView? = null
    var rateValue: TextView? = null
    var list: RecyclerView? = null
    var addService: Button? = null
    var error: TextView? = null
    var alert: RelativeLayout? = null
    var successIcon: ImageView? = null
    /**
     * Bound to the main looper so that the delayed hideAlert calls run on the UI thread, where the
     * banner views may be changed.
     */
    var handler: Handler = Handler(Looper.getMainLooper())


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_packdetail)
        val thisRate = intent.getSerializableExtra(RATE) as Service?
        alert = findViewById<RelativeLayout>(R.id.alert)
        error = findViewById<TextView>(R.id.alertTitle)
        // Preset failure text for showAlert, which sets none of its own.
        error?.text = getString(R.string.err_buy_rate)
        successIcon = findViewById<ImageView>(R.id.success_ic)
        backBtn = findViewById<ImageView>(R.id.menu)
        backBtn?.setOnClickListener { finish() }
        title = findViewById<TextView>(R.id.title)
        title?.text = getString(R.string.prices)
        addService = findViewById<Button>(R.id.add)
        addService?.text = getString(R.string.add_tarif)
        addService?.setOnClickListener {
            // The offering id is read from the captured thisRate when the button is clicked, not
            // when the listener is set.
            createAndShowAlertDialog(thisRate?.offeringId)
        }
        rate = findViewById<TextView>(R.id.pack)
        rateValue = findViewById<TextView>(R.id.balance)
        rate?.text = thisRate?.name
        rateValue?.text = getString(R.string.balance_val, thisRate?.monthlyCost)
        list = findViewById<RecyclerView>(R.id.list)
        // The list needs a layout manager before the adapter set in handleTarifs can lay out any
        // rows.
        list?.layoutManager = LinearLayoutManager(this)
        request(thisRate?.offeringId)
    }

    private fun request(offeringId: String?) {
        val header = Header()
        // Falls back to an empty token when none is stored; the token is read from prefs on every
        // call.
        header.token = prefs.getString(C.TOKEN, "")
        header.account = null
        // Sends a Service-type query with the action "Info" beside the offering id, which may be
        // null.
        val body = BaseRequest(
                header,
                Query(
                        null, RequestType.Service.name,
                        null, "Info", offeringId, null
                )
        )
        val jsendReq = JSend(body)
        // The double-bang throws if the service factory has not been set up yet. The work runs on
        // a new thread and is delivered on the main thread, so handleTarifs may touch the views.
        val call: Observable<JReceive<Tarifs>> = ApiFactory.inPayService!!
                .getService(jsendReq)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())

        // On error the stack trace is only printed; the list keeps no adapter and shows nothing.
        call.subscribe(
                { handleTarifs(it) },
                { it?.printStackTrace() }
        )
    }

    private fun handleTarifs(res: JReceive<Tarifs>) {
        val response = res.response
        // A null at any link of this chain gives null sections, which are handed to the adapter as
        // they are.
        val sections = response?.query?.items?.sections

        val adapter = SectionsAdapter(this, sections)
        list?.adapter = adapter
    }

    /**
     * The only caller in this class passes "Change". The click event is logged before the request
     * is sent, so it counts attempts whether or not they succeed.
     */
    private fun addService(action: String = "Add", offeringId: String? = null) {
        val mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        val bundle = Bundle()
        bundle.putInt(FirebaseAnalytics.Param.ITEM_ID, 5854)
        mFirebaseAnalytics.logEvent("ClickRateBuy", bundle)
        val header = Header()
        header.token = prefs.getString(C.TOKEN, "")
        header.account = null
        val body = BaseRequest(
                header,
                Query(null, RequestType.PO.name,
                        null, action, offeringId)
        )
        val jsendReq = JSend(body)
        val call: Observable<JReceive<List<Service>>> = ApiFactory.inPayService!!
                .soRequest(jsendReq)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())

        // Network or parsing failures show the same failure banner as a rejection from the server.
        call.subscribe(
                { handleAddService(it) },
                {
                    Log.d("TAG", "error")
                    showFailureAlert(getString(R.string.err_buy_rate))
                }
        )
    }

    private fun handleAddService(response: JReceive<List<Service>>) {
        // Success needs error exactly "0" and a result other than "false"; any other combination,
        // or a missing error or result, shows the failure alert.
        if (response.response?.error?.equals("0") == true && response.response?.query?.result?.equals("false") == false) {
            showSuccessAlert()
            // The purchase event is logged only on the success path, after the banner is shown.
            val mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "1")
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Rate")
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Bought")
            mFirebaseAnalytics.logEvent("RateBought", bundle)
        } else showFailureAlert(getString(R.string.err_buy_rate))
    }

    private fun createAndShowAlertDialog(offeringId: String?) {
        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setTitle(getString(R.string.warning_change_rate))
        // Dismissing right after addService returns is fine because the request has only been
        // subscribed; its answer arrives later through handleAddService.
        dialogBuilder.setPositiveButton(R.string.yes) { dialog, id ->
            addService("Change", offeringId)
            dialog.dismiss()
        }
        dialogBuilder.setNegativeButton(R.string.no) { dialog, id ->
            dialog.dismiss()
        }
        val dialog = dialogBuilder.create();
        dialog.show()

    }

    /**
     * Shows the icon and the green success colour, undoing whatever a previous failure banner set.
     */
    private fun showSuccessAlert() {
        successIcon?.visibility = View.VISIBLE
        error?.text = getString(R.string.rate_change_success)
        val bottomUp = AnimationUtils.loadAnimation(this, R.anim.alert_slide_out)
        alert?.startAnimation(bottomUp)
        alert?.visibility = View.VISIBLE
        alert?.setBackgroundColor(ContextCompat.getColor(this, R.color.sucess))
        // Each banner posts its own hide. If a second banner appears within 3000 ms, the first
        // call's callback hides it early.
        handler.postDelayed({
            hideAlert()
        }, 3000)
    }

    private fun showFailureAlert(text: String) {
        // Hides the success icon and sets the text and red background, so a failure never shows
        // leftovers from a success banner.
        successIcon?.visibility = View.GONE
        error?.text = text
        val bottomUp = AnimationUtils.loadAnimation(this, R.anim.alert_slide_out)
        alert?.startAnimation(bottomUp)
        alert?.visibility = View.VISIBLE
        alert?.setBackgroundColor(ContextCompat.getColor(this, android.R.color.holo_red_dark))
        handler.postDelayed({
            hideAlert()
        }, 3000)
    }

    /**
     * Changes neither text, colour nor icon, so the banner looks however the last call left it.
     */
    private fun showAlert() {
        val bottomUp = AnimationUtils.loadAnimation(this, R.anim.alert_slide_out)
        alert?.visibility = View.VISIBLE
        alert?.startAnimation(bottomUp)
        handler.postDelayed({
            hideAlert()
        }, 3000)
    }

    private fun hideAlert() {
        // Runs from the callbacks posted by the banner methods and sets the banner GONE once the
        // slide animation has started.
        val bottomUp = AnimationUtils.loadAnimation(this, R.anim.alert_slide_in)
        alert?.startAnimation(bottomUp)
        alert?.visibility = View.GONE
    }
}
