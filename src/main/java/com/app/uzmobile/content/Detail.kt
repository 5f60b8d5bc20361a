/*
 * Describes one usage allowance: its offering name, its initial and unused amounts, and its expiry
 * timestamp.
 */
package com.app.uzmobile.content

import com.google.gson.annotations.SerializedName

class Detail {


    @SerializedName("ExpireDateTimeshtamp")
    var expire: Long? = null

    @SerializedName("Unused")
    var unused: Float? = null

    @SerializedName("OfferingName")
    var offeringName: String? = null

    @SerializedName("Initial")
    var initial: Int? = null

    /**
     * This field has no annotation, so Gson matches the JSON key persent exactly as it is spelled.
     */
    var persent: Float? = null
}
