/*
 * Lets the user pick Uzbek, Russian or English by marking the chosen flag, saving the choice to
 * preferences and applying the matching locale before moving on. The CHANGE extra, read once in
 * onCreate, decides where to go next: when it is set the landing screen opens on top, otherwise
 * the main screen opens and this activity finishes. Uzbek and Russian taps are handled by lambdas
 * here, while English goes through EnListener, which reaches back into this activity's public
 * fields and its internal startLoginActivity.
 */
package com.app.uzmobile.screen.language

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.animation.TranslateAnimation
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import com.app.uzmobile.BaseActivity
import com.app.uzmobile.C
import com.app.uzmobile.MainActivity
import com.app.uzmobile.R
import com.app.uzmobile.screen.landing.LandingActivity
import com.app.uzmobile.utils.CustomContextWrapper

class LanguageActivity : BaseActivity() {
    var uzo: ImageView? = null
    var ruo: ImageView? = null
    var eno: ImageView? = null
    var uz: ImageView? = null
    var ru: ImageView? = null
    var en: ImageView? = null
    var submit: Button? = null
    var alert: LinearLayout? = null
    var handler = Handler(Looper.getMainLooper())
    /**
     * Stays def until a flag is tapped; the enum's name is what gets stored under C.LANG.
     */
    var lang = LANG.def
    /**
     * Copied from the CHANGE extra in onCreate, and false when the extra is absent.
     */
    var change = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_language)
        change = intent.getBooleanExtra(CHANGE, false)

        alert = findViewById(R.id.alert)
        uz = findViewById(R.id.uz)
        uzo = findViewById(R.id.uzo)
        // The three mark views are read when tapped, not now, so uzo, ruo and eno only need to be
        // found by the end of onCreate.
        uz?.setOnClickListener {
            uzo?.visibility = View.VISIBLE
            ruo?.visibility = View.GONE
            eno?.visibility = View.GONE
            lang = LANG.uz

            prefs.edit().putString(C.LANG, lang.name).apply()

            setLocale("uz", "Uz")
            if (change) {
                // The language screen stays on the back stack here, unlike startLoginActivity,
                // which finishes it.
                startActivity(Intent(this, LandingActivity::class.java))
            } else {
                startLoginActivity()
            }
        }

        ru = findViewById(R.id.ru)
        ruo = findViewById(R.id.ruo)
        ru?.setOnClickListener {
            uzo?.visibility = View.GONE
            ruo?.visibility = View.VISIBLE
            eno?.visibility = View.GONE
            lang = LANG.ru

            prefs.edit().putString(C.LANG, lang.name).apply()

            setLocale("ru", "Ru")
            if (change) {
                startActivity(Intent(this, LandingActivity::class.java))
            } else {
                startLoginActivity()
            }
        }

        en = findViewById(R.id.en)
        eno = findViewById(R.id.eno)
        en?.setOnClickListener(EnListener(this))
    }

    /**
     * Example: setLocale("", null) resolves to "ru" and "Ru", while setLocale("en", "US") passes
     * through unchanged.
     */
    fun setLocale(localeValue: String?, country: String?) {
        // falls back to Russian when no language or country is given
        val localeVal = if (localeValue == null || localeValue.isEmpty()) "ru" else localeValue
        val countryVal = if (TextUtils.isEmpty(country)) "Ru" else country
        CustomContextWrapper.wrap(this, localeVal, countryVal)
    }

    /**
     * Internal so that EnListener can call it; finish() takes this screen off the back stack, so
     * Back does not return to the language picker.
     */
    internal fun startLoginActivity() {
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    private fun showAlert() {
        val animate = TranslateAnimation(
                0f,
                0f,
                0f,
                alert!!.height.toFloat())
        animate.duration = 400
        animate.fillAfter = true
        alert?.startAnimation(animate)
        alert?.visibility = View.VISIBLE

        handler.postDelayed({ hideAlert() }, 3000)
    }

    private fun hideAlert() {
        val animate = TranslateAnimation(
                0f,
                0f,
                alert!!.height.toFloat(),
                0f)
        animate.duration = 400
        animate.fillAfter = true
        alert?.startAnimation(animate)
        alert?.visibility = View.GONE
    }

    /**
     * def means no selection yet; the other names are the values the click handlers and EnListener
     * save.
     */
    enum class LANG {
        en, ru, uz, def
    }

    companion object {
        const val CHANGE = "change"
    }
}
