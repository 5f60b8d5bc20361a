package com.app.uzmobile.content

import com.google.gson.annotations.SerializedName

/**
 * Holds the Amount, Result and Type strings of a balance reply as Gson reads them; each one stays
 * null when its key is absent.
 */
class BalanceResponse {


    @SerializedName("Amount")
    var amount: String? = null
    @SerializedName("Result")
    var result: String? = null
    @SerializedName("Type")
    var type: String? = null
}
