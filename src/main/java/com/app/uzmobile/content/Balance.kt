/*
 * Maps the JSON key UZS to a nullable float balance amount.
 */
package com.app.uzmobile.content

import com.google.gson.annotations.SerializedName

class Balance {


    @SerializedName("UZS")
    var uzs: Float? = null
}
