/*
 * Confirms a phone number with a one-time SMS code. onCreate takes the number from the intent, or
 * from prefs if the intent has none, starts a two-minute countdown and sends a "Registration"
 * request. If READ_SMS is granted, a broadcast receiver puts the incoming text into the code field
 * and calls confirm() automatically; otherwise the user types the code and taps the button. A
 * successful "Confirm" response saves the account to Realm and prefs and opens the landing screen,
 * while a failure shows a red alert. When the countdown ends, the button switches to "repeat",
 * which sends the registration again and restarts the countdown.
 */
package com.app.uzmobile.screen.registration.confirm

import android.Manifest
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.support.v13.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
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
import com.app.uzmobile.receivers.SmsReceiver
import com.app.uzmobile.screen.landing.LandingActivity
import com.app.uzmobile.utils.SmsListener

import io.realm.Realm

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class ConfirmActivity : BaseActivity() {
    val OTP_REGEX = "[0-9]{1,6}"
    var login: EditText? = null
    var submit: Button? = null
    var alert: LinearLayout? = null
    var number: String? = null
    var time: TextView? = null
    var timeContainer: LinearLayout? = null
    /**
     * Main-thread handler that posts the delayed hideAlert; resubmitMode clears every pending post
     * on it.
     */
    var handler = Handler(Looper.getMainLooper())
    var receiver: SmsReceiver? = null
    /**
     * Holds the most recently started countdown, so onDestroy can cancel it.
     */
    var timer: CountDownTimer? = null
    /**
     * Remaining minutes and seconds shown in the countdown, starting at 2:00; onTick counts them
     * down and resubmitMode resets them.
     */
    var min = 2
    var sec = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sms)

        number = intent.getStringExtra(C.LOGIN)
        if (TextUtils.isEmpty(number)) {
            number = prefs.getString(C.LOGIN, "")
        }

        login = findViewById(R.id.login)
        alert = findViewById(R.id.alert)
        submit = findViewById(R.id.submit)
        submit?.setOnClickListener {
            // The button's label picks the action, so waitingMode and resubmitMode must set
            // exactly these two strings for either branch to run.
            if (submit!!.text == getString(R.string.repeat)) {
                login()
                waitingMode()
            } else if (submit!!.text == getString(R.string.confirm)) {
                confirm()
            }
        }
        time = findViewById(R.id.time)
        timeContainer = findViewById(R.id.time_container)

        // Order matters: the SMS listener may be set up, the countdown starts, and then the code
        // request goes out.
        requestSmsPermission()
        runTimer()
        login()
    }

    override fun onDestroy() {
        timer?.cancel()
        // receiver is non-null only if setSmsListener ran, so only a registered receiver is
        // unregistered.
        receiver?.let { unregisterReceiver(it) }
        super.onDestroy()
    }

    private fun requestSmsPermission() {
        // check for permission
        val permission = Manifest.permission.READ_SMS
        val grant = ContextCompat.checkSelfPermission(this, permission)
        if (grant != PackageManager.PERMISSION_GRANTED) {
            val permission_list = arrayOfNulls<String>(1)
            permission_list[0] = permission
            // Request code 1 is the value that onRequestPermissionsResult checks for.
            ActivityCompat.requestPermissions(this, permission_list, 1)
        } else {
            setSmsListener()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked, because exactly one permission was requested.
        if (requestCode == 1 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setSmsListener()
        }
    }

    private fun setSmsListener() {
        val i = IntentFilter("android.provider.Telephony.SMS_RECEIVED")
        receiver = SmsReceiver()
        // Passing BROADCAST_SMS means only senders that hold that permission can deliver to this
        // receiver.
        registerReceiver(receiver, i, Manifest.permission.BROADCAST_SMS, null)

        // The listener is bound statically on SmsReceiver; the whole message text goes into the
        // code field before confirm() sends it.
        SmsReceiver.bindListener(object : SmsListener {
            override fun messageReceived(messageText: String?) {
                Log.e("Message", messageText)
                login?.setText(messageText)
                confirm()
            }
        })
    }

    private fun setArrowActive() {
        var drawable = ContextCompat.getDrawable(this, R.drawable.ic_arrow_forward_black_24dp)
        drawable = DrawableCompat.wrap(drawable)
        DrawableCompat.setTint(drawable, Color.WHITE)
        DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_IN)
        login?.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
    }

    private fun setArrowPassive() {
        var drawable = ContextCompat.getDrawable(this, R.drawable.ic_arrow_forward_black_24dp)
        drawable = DrawableCompat.wrap(drawable)
        DrawableCompat.setTint(drawable, Color.GRAY)
        DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_IN)
        login?.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
    }

    /**
     * Returns to the waiting state: confirm label, visible countdown and a fresh two-minute timer.
     */
    private fun waitingMode() {
        submit?.text = getString(R.string.confirm)
        timeContainer?.visibility = View.VISIBLE
        runTimer()
    }

    private fun resubmitMode() {
        submit?.text = getString(R.string.repeat)
        timeContainer?.visibility = View.GONE
        // Passing null removes every pending callback, including a scheduled hideAlert; min and
        // sec are reset to match the "2:00" text.
        handler.removeCallbacksAndMessages(null)
        time?.text = "2:00"
        min = 2
        sec = 0
    }

    private fun runTimer() {
        // 120000 ms with 1000 ms ticks. The label is built from min and sec, not from
        // millisUntilFinished: from 2:00, the first tick sees sec 0, so min becomes 1 and sec 59,
        // giving "1:59". A sec of 5 is padded to "05".
        timer = object : CountDownTimer(120000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                var secString: String?
                if (sec == 0) {
                    min--
                    sec = 59
                } else {
                    sec--
                }

                if (sec < 10) {
                    secString = "0$sec"
                } else {
                    secString = "$sec"
                }

                time?.text = getString(R.string.time, min, secString)
            }

            // When time runs out, the button offers to resend the code.
            override fun onFinish() {
                resubmitMode()
            }
        }.start()
    }

    private fun login() {
        if (number != null) {
            val header = Header()
            // The safe call sets the service number only when the header has an account object.
            header.account?.serviceNumber = number

            // Language falls back to "ru" when none is stored.
            val lang = prefs.getString(C.LANG, "ru")
            val query = Query<String>(null, RequestType.Token.name, null, "Registration", null, lang)
            // Device label plus OS release, e.g. manufacturer "acme" and model "X1" give "Acme
            // X1\nAndroid " followed by the release string.
            query.description = getDeviceName() + "\nAndroid " + Build.VERSION.RELEASE

            val baseRequest = BaseRequest(header, query)
            val jSend = JSend(baseRequest)

            // The call runs on a new thread and the result is handled on the main thread; a
            // network error is only logged and leaves the screen as it is.
            val observable = ApiFactory.inPayService!!.balanceRequest(jSend)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())

            observable.subscribe(
                    { handleLogin(it) },
                    { Log.d("TAG", "error") }
            )
        }
    }

    private fun handleLogin(res: JReceive<String>) {
        // error code "1.23" makes the registration request run again
        if (res.response?.error == "1.23") {
            login()
        } else {
            if (res.response?.error == "0") {

            } else {

            }
        }
    }

    /**
     * A model that already starts with the manufacturer name is used alone: "acme" with "acme x1"
     * gives "Acme x1", while "acme" with "X1" gives "Acme X1".
     */
    fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        return if (model.startsWith(manufacturer)) {
            capitalize(model)
        } else {
            capitalize(manufacturer) + " " + model
        }
    }

    /**
     * Returns "" for null or empty input and uppercases only the first character; the rest is left
     * unchanged.
     */
    private fun capitalize(s: String?): String {
        if (s == null || s.isEmpty()) {
            return ""
        }
        val first = s[0]
        return if (Character.isUpperCase(first)) {
            s
        } else {
            Character.toUpperCase(first) + s.substring(1)
        }
    }

    fun confirm() {
        // The only check is that the field is not empty; the text is sent as typed.
        if (isValid()) {
            val header = Header()
            header.account?.serviceNumber = number

            // The entered code is the last argument of a "Confirm" query for the same number.
            val query = Query<String>(null, RequestType.Token.name, null, "Confirm", null, null, login!!.text.toString())

            val baseRequest = BaseRequest(header, query)
            val jSend = JSend(baseRequest)

            val observable = ApiFactory.inPayService!!.balanceRequest(jSend)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())

            observable.subscribe(
                    { handleConfirm(it) },
                    { Log.d("TAG", "error") }
            )
        }
    }

    private fun handleConfirm(res: JReceive<String>) {
        // Only error "0" counts as success; the token is taken from the response's query value.
        if (res.response?.error?.equals("0")!!) {
            val account = com.app.uzmobile.persistant.Account()
            account.number = number
            account.token = res.response?.query?.value
            saveNumber(account)

            startActivity(Intent(this, LandingActivity::class.java))
            // finish() removes this screen, so Back from the landing screen does not return here.
            finish()
        } else {
            showFailureAlert()
        }
    }

    private fun saveNumber(account: com.app.uzmobile.persistant.Account) {
        // Storing the number lets a later onCreate fall back to it when the intent carries none.
        prefs.edit().putString(C.LOGIN, number).apply()

        val realm = Realm.getDefaultInstance()
        realm.executeTransaction {
            // All stored accounts are marked non-primary, so the new account is the only primary
            // one.
            val result = realm.where(com.app.uzmobile.persistant.Account::class.java).findAll()
            if (!result.isEmpty()) {
                for (acc in result) {
                    acc.isPrimary = false
                }
            }

            account.isPrimary = true

            // The entered code is stored as the password, alongside the returned token.
            prefs.edit()
                    .putString(C.PASSWORD, login!!.text.toString())
                    .putString(C.TOKEN, account.token)
                    .apply()

            // Inserts the account, or replaces the stored one with the same primary key.
            realm.copyToRealmOrUpdate(account)
        }
        // The Realm instance opened above is closed once the transaction has finished.
        realm.close()
    }

    fun isValid(): Boolean {
        return !(TextUtils.isEmpty(login!!.text.toString()))
    }

    private fun showFailureAlert() {
        // The alert slides in, turns red and is hidden 3 seconds later through the handler.
        val bottomUp = AnimationUtils.loadAnimation(this,
                R.anim.slide_out_up)
        alert?.startAnimation(bottomUp)
        alert?.visibility = View.VISIBLE
        alert?.setBackgroundColor(ContextCompat.getColor(this, android.R.color.holo_red_dark))
        handler.postDelayed({ hideAlert() }, 3000)
    }

    private fun hideAlert() {
        val bottomUp = AnimationUtils.loadAnimation(this,
                R.anim.slide_in_up)
        alert?.startAnimation(bottomUp)
        alert?.visibility = View.GONE
    }
}
