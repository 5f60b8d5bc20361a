/*
 * Base for the app's activities. Every setContentView overload binds ButterKnife views right after
 * the layout is inflated, and subclasses get the app's private shared preferences and a Helvetica
 * typeface helper.
 */
package com.app.uzmobile

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Typeface
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import butterknife.ButterKnife

open abstract class BaseActivity: AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        // Binding has to come after super.setContentView, because the views only exist once the
        // layout is inflated.
        ButterKnife.bind(this)
    }

    override fun setContentView(view: View?) {
        super.setContentView(view)
        ButterKnife.bind(this)
    }

    override fun setContentView(view: View?, params: ViewGroup.LayoutParams?) {
        super.setContentView(view, params)
        ButterKnife.bind(this)
    }

    fun getPrefs(): SharedPreferences {
        return getSharedPreferences(C.PREFS, Context.MODE_PRIVATE)
    }

    val prefs: SharedPreferences
        /**
         * The JvmName keeps this getter from clashing with getPrefs() in the JVM signature.
         */
        @JvmName("prefs") get() = getPrefs()

    protected fun setHelvetica(view: TextView?) {
        // The font is loaded from assets again on every call, and a null view is ignored.
        val typeFace = Typeface.createFromAsset(assets, "HelveticaNeue.ttf")
        view?.typeface = typeFace
    }

}
