/*
 * Gson model that maps TotalAmt to seconds, Percent to a string list and Detail to a list of
 * Detail objects.
 */
package com.app.uzmobile.content

import com.google.gson.annotations.SerializedName

class Voice {
    @SerializedName("TotalAmt")
    var seconds: Int? = null
    @SerializedName("Percent")
    var percents: List<String>? = null
    @SerializedName("Detail")
    var details: List<Detail>? = null
}
