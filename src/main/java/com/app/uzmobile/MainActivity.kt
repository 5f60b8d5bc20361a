/*
 * Phone number entry screen. On submit, a valid number goes to the SMS confirmation screen, and an
 * invalid one makes an alert slide down. Validation checks the raw field text, while the extra
 * sent on holds the number with "+998" and spaces removed. A main-thread handler hides the alert
 * three seconds after it appears.
 */
package com.app.uzmobile

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import com.app.uzmobile.screen.general.LoadingDialog
import com.app.uzmobile.screen.general.LoadingView
import com.app.uzmobile.screen.registration.confirm.ConfirmActivity
import com.google.firebase.crash.FirebaseCrash

class MainActivity : BaseActivity() {

    var login: EditText? = null

    var alert: LinearLayout? = null

    var submit: Button? = null

    var loadingView: LoadingView? = null

    var handler = Handler(Looper.getMainLooper())

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        FirebaseCrash.report(Exception("My first Android non-fatal error"))

        login = findViewById(R.id.login)
        login?.setSelection(4)
        alert = findViewById(R.id.alert)
        submit = findViewById(R.id.submit)
        submit?.setOnClickListener {
            startSmsConfirmActivity()
        }
        loadingView = LoadingDialog.view(supportFragmentManager)
    }

    private fun getNumber(): String {
        // For example, "+998991234567" becomes "991234567".
        return login?.text.toString().replace("+998", "").replace(" ", "")
    }

    private fun showLoading() {
        loadingView?.showLoading()
    }

    private fun startSmsConfirmActivity() {
        // Only a number that passes isValid leaves this screen; anything else just shows the
        // alert.
        if (isValid()) {
            val intent = Intent(this, ConfirmActivity::class.java)
            intent.putExtra(C.LOGIN, getNumber())
            startActivity(intent)
            // Finishing here means Back from confirmation does not return to number entry.
            finish()
        } else {
            showAlert()
        }
    }

    /**
     * True only when the text exactly equals one of the sixteen numbers +998990000001 through
     * +998990000016, with no spaces.
     */
    fun isTestNum(): Boolean {
        val num = login!!.text.toString()
        return num.equals("+998990000001")
                || num.equals("+998990000002")
                || num.equals("+998990000003")
                || num.equals("+998990000004")
                || num.equals("+998990000005")
                || num.equals("+998990000006")
                || num.equals("+998990000007")
                || num.equals("+998990000008")
                || num.equals("+998990000009")
                || num.equals("+998990000010")
                || num.equals("+998990000011")
                || num.equals("+998990000012")
                || num.equals("+998990000013")
                || num.equals("+998990000014")
                || num.equals("+998990000015")
                || num.equals("+998990000016")

    }

    // Accepts only full 13-character numbers with the +99899 or +99895 prefix
    fun isValid(): Boolean {
        var isOk = false
        val num = login!!.text.toString()
        // For example, "+998991234567" has 13 characters and the prefix "+99899", so it passes. A
        // spaced entry such as "+998 99 1234567" is longer than 13 and fails.
        if (!TextUtils.isEmpty(num) && num.length == 13) {
            isOk = num.substring(0, 6).equals("+99899") || num.substring(0, 6).equals("+99895")
        }

        return isOk
    }

    private fun showAlert() {
        // The alert moves down by its own height, and fillAfter keeps it at the end position.
        val m = alert?.height!!.toFloat()
        val animate = TranslateAnimation(
                0f,
                0f,
                0f,
                m)
        animate.duration = 400
        animate.fillAfter = true
        alert?.startAnimation(animate)
        alert?.visibility = View.VISIBLE

        // Each failed submit queues its own hide, and earlier callbacks are not cancelled.
        handler.postDelayed({
            hideAlert()
        }, 3000)
    }

    private fun hideAlert() {
        // The reverse slide runs from the alert's height back to zero, while the view is set to
        // GONE at once.
        var m = alert?.height!!.toFloat()
        val animate = TranslateAnimation(
                0f,
                0f,
                m,
                0f)
        animate.duration = 400
        animate.fillAfter = true
        alert?.startAnimation(animate)
        alert?.visibility = View.GONE
    }

}
