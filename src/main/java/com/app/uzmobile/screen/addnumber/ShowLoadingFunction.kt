/*
 * Zero-argument callable reference to AddNumberActivity.showLoading, bound to one activity. invoke
 * passes through invokeShowLoading, and the reflection members name the target method and its
 * owner class.
 */
package com.app.uzmobile.screen.addnumber

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class ShowLoadingFunction(private val activity: AddNumberActivity) : Function0<Any?>, FunctionReference(0, activity) {

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(AddNumberActivity::class.java)
    }

    override val name: String
        get() = "showLoading"

    override fun getSignature(): String {
        // JVM descriptor for a method with no parameters and a void return.
        return "showLoading()V"
    }

    override fun invoke() {
        invokeShowLoading()
    }


    fun invokeShowLoading() {
        activity.showLoading()
    }
}
