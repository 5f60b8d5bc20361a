package com.app.uzmobile.screen.general

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.app.uzmobile.R

/**
 * Modal progress dialog that the user cannot dismiss; screens drive it through the LoadingView
 * that view() returns.
 */
class LoadingDialog : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_loading, container, false)
    }

    companion object {
        private const val TAG = "loading"

        /**
         * Shows at most one dialog at a time through fragmentManager. Both calls commit allowing
         * state loss, so they may come after the activity saved its state.
         */
        fun view(fragmentManager: FragmentManager): LoadingView = object : LoadingView {
            private var dialog: LoadingDialog? = null

            override fun showLoading() {
                if (dialog != null) return
                val loading = LoadingDialog()
                fragmentManager.beginTransaction().add(loading, TAG).commitAllowingStateLoss()
                dialog = loading
            }

            override fun hideLoading() {
                // The fragment manager is set as soon as the add is committed and cleared once the
                // dialog is gone, so a hide with nothing showing does nothing.
                if (dialog?.fragmentManager != null) dialog?.dismissAllowingStateLoss()
                dialog = null
            }
        }
    }
}
