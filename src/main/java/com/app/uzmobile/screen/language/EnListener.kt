package com.app.uzmobile.screen.language

import android.view.View
import com.app.uzmobile.C

/**
 * Selects English. It shows only the English mark, saves the choice, applies en_US and then opens
 * login.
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
        activity.startLoginActivity()
    }
}
