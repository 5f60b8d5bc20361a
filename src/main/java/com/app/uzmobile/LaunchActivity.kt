/*
 * Routes the app at launch. If either the stored login or the stored password is missing, it opens
 * language selection, otherwise the landing screen. In both cases it finishes itself, so Back does
 * not return here.
 */
package com.app.uzmobile

import android.content.Intent
import android.os.Bundle
import com.app.uzmobile.screen.landing.LandingActivity
import com.app.uzmobile.screen.language.LanguageActivity

class LaunchActivity: BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The empty default makes a missing key count as logged out.
        val login = getPrefs().getString(C.LOGIN, "")
        val password = getPrefs().getString(C.PASSWORD, "")
        if (login.equals("") || password.equals("")) {
            startLoginActivity()
        } else {
            startLandingActivity()
        }
    }

    private fun startLoginActivity() {
        startActivity(Intent(this, LanguageActivity::class.java))
        finish()
    }

    private fun startLandingActivity() {
        startActivity(Intent(this, LandingActivity::class.java))
        finish()
    }
}
