/*
 * Holds one nullable name that Gson fills from the JSON key "Name".
 */
package com.app.uzmobile.content

import com.google.gson.annotations.SerializedName

class Tarif {
    @SerializedName("Name")
    var name: String? = null
}
