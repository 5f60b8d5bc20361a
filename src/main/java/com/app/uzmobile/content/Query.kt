/*
 * Query body used in both requests and replies: the constructor fills the outgoing fields, while
 * Balance, Result, Value and Description start as null and get values only when Gson reads a
 * reply. Items holds whatever type T the caller supplies.
 */
package com.app.uzmobile.content

import com.google.gson.annotations.SerializedName

class Query<T>(items: T?, type: String? = null, amount: String? = null, action: String? = null,
               offeringId: String? = null,
               lang: String? = "ru",
               code: String? = null
) {


    @SerializedName("Balance")
    var balance: Balance? = null
    @SerializedName("Items")
    var items: T? = items
    @SerializedName("Type")
    var type: String? = type

    @SerializedName("Action")
    var action: String? = action

    @SerializedName("OfferingId")
    var offeringId: String? = offeringId
    @SerializedName("Amount")
    var amount: String? = amount
    /**
     * Set to ru when the caller gives no language; passing null explicitly leaves it null.
     */
    @SerializedName("Lang")
    var lang: String? = lang
    @SerializedName("Code")
    var code: String? = code

    @SerializedName("Result")
    var result: String? = null
    @SerializedName("Value")
    var value: String? = null
    @SerializedName("Description")
    var description: String? = null
}
