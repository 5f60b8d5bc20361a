/*
 * Screen where the user types a phone number. Submit runs login(), which, only for a valid number,
 * opens ConfirmActivity with the cleaned number under C.LOGIN and closes this screen. showLoading
 * and handleLogin are internal, so ShowLoadingFunction and HandleLoginFunction in this package can
 * call them. loadingView is shared with LoginErrorAction, which hides it on error.
 */
package com.app.uzmobile.screen.addnumber

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.app.uzmobile.BaseActivity
import com.app.uzmobile.C
import com.app.uzmobile.R
import com.app.uzmobile.content.JReceive
import com.app.uzmobile.screen.general.LoadingDialog
import com.app.uzmobile.screen.general.LoadingView
import com.app.uzmobile.screen.registration.confirm.ConfirmActivity

class AddNumberActivity : BaseActivity() {

    var close: ImageView? = null
    var name: TextView? = null
    var number: TextView? = null
    var submit: Button? = null
    var loadingView: LoadingView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_addnumber)
        initView()
    }

    private fun initView() {
        close = findViewById(R.id.back)
        close?.setOnClickListener {
            finish()
        }
        name = findViewById(R.id.name)
        number = findViewById(R.id.number)
        submit = findViewById(R.id.submit)
        submit?.setOnClickListener {
            login()
        }

        // This is the one loading view that showLoading shows and that handleLogin and
        // LoginErrorAction hide.
        loadingView = LoadingDialog.view(supportFragmentManager)

    }

    /**
     * If isValid fails, nothing happens and no message is shown.
     */
    private fun login() {
        if (isValid())
        startSmsConfirmActivity()
    }

    // Entered number without the country code and spaces
    private fun cleanNumber(): String {
        // For example, "+998 99 123 45 67" becomes "991234567".
        return number?.text.toString().replace("+998", "").replace(" ", "")
    }
    internal fun showLoading() {
        loadingView?.showLoading()
    }

    internal fun handleLogin(res: JReceive<String>) {
        // Error "1.23" goes back to login(), which checks the number again before navigating.
        if (res.response?.error?.equals("1.23") == true) {
            login()
        } else {
            loadingView?.hideLoading()
            // A null error passes, as does "0". The query result must also equal "true" exactly,
            // with case counting.
            if (res.response?.error?.equals("0") != false &&
                res.response?.query?.result?.equals("true", ignoreCase = false) == true
            ) {
                startSmsConfirmActivity()
            }
        }
    }

    private fun startSmsConfirmActivity() {
        startActivity(Intent(this, ConfirmActivity::class.java).apply {
            putExtra(C.LOGIN, cleanNumber())
        })
        // Finishing removes this screen, so going back from the confirm screen does not return
        // here.
        finish()
    }

    // Accepts only full numbers with the +99899 or +99895 prefix
    fun isValid(): Boolean {
        val value = number?.text.toString()
        // The && short-circuits, so substring runs only on 13-character text. For example,
        // "+998991234567" passes, while "+998 99 123 45 67" fails on length because spaces count.
        return (!TextUtils.isEmpty(value)
                && value.length == 13
                && (value.substring(0, 6) == "+99899" || value.substring(0, 6) == "+99895"))
    }
}
