/*
 * Request header that carries the app credentials, an account and an optional token.
 */
package com.app.uzmobile.content

import com.google.gson.annotations.SerializedName

class Header {
    /**
     * Defaults to the creation time in milliseconds, so each new Header gets its own id unless it
     * is reassigned.
     */
    var id: String? = System.currentTimeMillis().toString()
    var App: App = App()
    @SerializedName("Account")
    var account: Account? = Account()

    @SerializedName("Token")
    var token: String? = null
}
