/*
 * Holds mobile data usage: the allowance details, a total read from TotalAmt, and percentage
 * strings read from Percent.
 */
package com.app.uzmobile.content

import com.google.gson.annotations.SerializedName

class GPRS {
    @SerializedName("Detail")
    var details: List<Detail>? = null

    @SerializedName("TotalAmt")
    var kilobytes: Int? = null

    @SerializedName("Percent")
    var percents: List<String>? = null
}
