package com.app.uzmobile.screen.general

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment

/**
 * Lists Uzbek, Russian and English, each under its own name, and hands the tapped one to the
 * delegate with the same country codes LanguageActivity uses.
 */
class ChooseLangDialog : DialogFragment() {

    private var delegate: Delegate? = null

    fun setDelegate(delegate: Delegate) {
        this.delegate = delegate
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(activity)
                .setItems(arrayOf("O'zbekcha", "Русский", "English")) { _, which ->
                    when (which) {
                        0 -> delegate?.chooseLang("uz", "Uz")
                        1 -> delegate?.chooseLang("ru", "Ru")
                        2 -> delegate?.chooseLang("en", "US")
                    }
                }
                .create()
    }

    interface Delegate {
        fun chooseLang(lang: String?, country: String?)
    }

    companion object {
        fun getInstance(): ChooseLangDialog = ChooseLangDialog()
    }
}
