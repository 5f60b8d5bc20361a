/*
 * Groups SMS, GPRS and Voice usage, each as a PackUsageData under its own JSON key; any group that
 * is missing stays null.
 */
package com.app.uzmobile.content

import com.google.gson.annotations.SerializedName

class PercentFreeUnit {


    @SerializedName("SMS")
    var sms: PackUsageData? = null

    @SerializedName("GPRS")
    var gprs: PackUsageData? = null

    @SerializedName("Voice")
    var voice: PackUsageData? = null
}
