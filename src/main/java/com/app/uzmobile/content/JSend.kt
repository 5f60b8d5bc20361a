/*
 * Outermost send wrapper, which places a BaseRequest under the JSON key Request.
 */
package com.app.uzmobile.content

import com.google.gson.annotations.SerializedName

class JSend(request: BaseRequest) {
    @SerializedName("Request")
    var request: BaseRequest

    init {
        this.request = request
    }
}
