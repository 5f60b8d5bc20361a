/*
 * Usage block for one kind of service: allowance details, percentage strings, and the total from
 * TotalAmt, using the same keys as GPRS and SMS.
 */
package com.app.uzmobile.content

import com.google.gson.annotations.SerializedName

class PackUsageData {
    @SerializedName("Detail")
    var details: List<Detail>? = null

    @SerializedName("Percent")
    var percents: List<String>? = null

    @SerializedName("TotalAmt")
    var totalAmount: Int? = null
}
