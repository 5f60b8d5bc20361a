/*
 * Display data for an Item: icon and item names read from snake_case keys, plus a list of texts
 * and a value.
 */
package com.app.uzmobile.content

import com.google.gson.annotations.SerializedName

class Param {
    @SerializedName("icon_name")
    var iconName: String? = null
    @SerializedName("item_name")
    var itemName: String? = null
    var texts: List<String>? = null
    var value: String? = null
}
