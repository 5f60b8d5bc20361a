/*
 * Gson model for session data; type has no @SerializedName, so Gson reads it from the JSON key
 * "type".
 */
package com.app.uzmobile.content

import com.google.gson.annotations.SerializedName

class Session {

    @SerializedName("Token")
    var token: String? = null


    var type: Int? = null

    @SerializedName("Description")
    var description : String? = null
}
