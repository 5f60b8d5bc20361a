package com.app.uzmobile.screen.packdetails

import rx.functions.Action1

class PackDetailsActivitySamAction1(private val function: (p0: Any?) -> Unit) : Action1<Any?> {
    override fun call(p0: Any?) {
        function(p0)
    }

}
