/*
 * On any Throwable, logs a debug line and hides the activity's loading view.
 */
package com.app.uzmobile.screen.addnumber

import android.util.Log

import rx.functions.Action1

internal class LoginErrorAction<T>(private val activity: AddNumberActivity) : Action1<Throwable> {
    override fun call(it: Throwable?) {
        Log.d("TAG", "error")
        activity.loadingView?.hideLoading()
    }
}
