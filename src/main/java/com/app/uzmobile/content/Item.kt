/*
 * Describes one list entry: an id read from item_id plus its display parameters.
 */
package com.app.uzmobile.content

import com.google.gson.annotations.SerializedName

class Item {
    @SerializedName("item_id")
    var itemId: String? = null
    var params: Param? = null
}
