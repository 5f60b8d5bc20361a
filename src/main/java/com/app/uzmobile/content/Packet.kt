/*
 * Describes a named, typed bundle whose Unused key holds a list of Unused entries; each field
 * stays null when absent.
 */
package com.app.uzmobile.content

import com.google.gson.annotations.SerializedName

class Packet {


    @SerializedName("Unused")
    var unused: List<Unused>? = null

    @SerializedName("Type")
    var type: String? = null

    @SerializedName("Name")
    var name: String? = null
}
