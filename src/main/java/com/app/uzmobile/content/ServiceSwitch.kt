/*
 * Pairs an offering ID with an action and its result; Type defaults to ServiceOffering unless the
 * caller or the JSON replaces it.
 */
package com.app.uzmobile.content

import com.google.gson.annotations.SerializedName

class ServiceSwitch {


    @SerializedName("OfferingId")
    var offeringId: String? = null
    @SerializedName("Action")
    var action: String? = null

    @SerializedName("Result")
    var result: String? = null
    @SerializedName("Type")
    var type: String? = "ServiceOffering"
}
