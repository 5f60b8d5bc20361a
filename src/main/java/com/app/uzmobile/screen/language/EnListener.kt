package com.app.uzmobile.screen.language

import android.content.Intent
import android.view.View
import com.app.uzmobile.C
import com.app.uzmobile.screen.landing.LandingActivity

/**
 * Selects English. It shows only the English mark, saves the choice, applies en_US and then opens
 * login, or the home screen when the language is being changed.
 */
internal class EnListener(private val activity: LanguageActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        activity.uzo?.visibility = View.GONE
        activity.ruo?.visibility = View.GONE
        activity.eno?.visibility = View.VISIBLE
        activity.lang = LanguageActivity.LANG.en
        // Stores the enum name ("en"), so renaming a LANG constant changes the stored value.
        activity.prefs.edit().putString(C.LANG, activity.lang.name).apply()

        activity.setLocale("en", "US")
        if (activity.change) {
            activity.startActivity(Intent(activity, LandingActivity::class.java))
        } else {
            activity.startLoginActivity()
        }
    }
}
