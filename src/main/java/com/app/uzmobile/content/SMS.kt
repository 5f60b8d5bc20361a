/*
 * Holds SMS usage: the allowance details, a message total read from TotalAmt, and percentage
 * strings read from Percent.
 */
package com.app.uzmobile.content

import com.google.gson.annotations.SerializedName

class SMS {
    @SerializedName("Detail")
    var details: List<Detail>? = null

    @SerializedName("TotalAmt")
    var number: Int? = null

    @SerializedName("Percent")
    var percents: List<String>? = null
}
