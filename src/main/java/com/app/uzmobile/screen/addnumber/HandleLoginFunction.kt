/*
 * Callable reference to AddNumberActivity.handleLogin, bound to one activity. Each invoke passes
 * the JReceive straight to that activity. getOwner, name and getSignature describe the target for
 * Kotlin reflection, and the arity of 1 given to FunctionReference matches the single parameter.
 */
package com.app.uzmobile.screen.addnumber

import com.app.uzmobile.content.JReceive

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReference
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class HandleLoginFunction(private val activity: AddNumberActivity) : Function1<JReceive<String>, Any?>, FunctionReference(1, activity) {

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(AddNumberActivity::class.java)
    }

    override val name: String
        get() = "handleLogin"

    override fun getSignature(): String {
        // JVM descriptor for a method that takes one JReceive and returns void.
        return "handleLogin(Lcom/app/uzmobile/content/JReceive;)V"
    }

    override fun invoke(res: JReceive<String>) {
        activity.handleLogin(res)
    }

}
