/*
 * Generic reply envelope that Gson reads into: error, message and process ID strings, plus a Query
 * whose Items take type T.
 */
package com.app.uzmobile.content

import com.google.gson.annotations.SerializedName

class BaseResponse<T> {
    @SerializedName("Error")
    var error: String? = null
    /**
     * This field has no annotation, so Gson matches the lowercase key id.
     */
    var id: String? = null
    @SerializedName("Message")
    var message: String? = null
    @SerializedName("ProcessID")
    var processId: String? = null
    @SerializedName("Query")
    var query: Query<T>? = null
}
