package com.app.uzmobile.content

import com.google.gson.annotations.SerializedName

class Account {
    /**
     * The annotations keep the JSON keys ServiceNumber and Pass.
     */
    @SerializedName("ServiceNumber")
    var serviceNumber: String? = null

    @SerializedName("Pass")
    var pass: String? = null
}
