/*
 * Gson model for a value and its expiry, with all three fields read as strings from the Value,
 * ExpireDate and ExpireDateTimeshtamp keys.
 */
package com.app.uzmobile.content

import com.google.gson.annotations.SerializedName

class Unused {
    @SerializedName("Value")
    var value: String? = null
    @SerializedName("ExpireDate")
    var expire: String? = null
    @SerializedName("ExpireDateTimeshtamp")
    var expireDateTimestamp: String? = null
}
