/*
 * A service offering read from JSON, with name, cost, unit type and expiry fields, plus a local
 * isChecked selection flag. It implements Serializable so whole instances can pass through Java
 * serialization. Its companion object also acts as a Comparator that sorts services by monthly
 * cost.
 */
package com.app.uzmobile.content

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Comparator

class Service : Serializable {
    @SerializedName("Name")
    var name: String? = null

    @SerializedName("MonthlyCost")
    var monthlyCost: String? = null

    @SerializedName("OfferingId")
    var offeringId: String? = null

    @SerializedName("PaymentOnAdd")
    var paymentOnAdd: Int? = null

    @SerializedName("OneTimeCost")
    var oneTimeCost: String? = null

    @SerializedName("UnitType")
    var unitType: String? = null

    @SerializedName("ExpireDate")
    var expireDate: Long? = null

    @SerializedName("ExpireDateTimeshtamp")
    var expireDateTimeshtamp: Long? = null

    /**
     * This field has no annotation and defaults to false; Gson maps it to the key isChecked.
     */
    var isChecked = false

    // Orders services by monthly cost; services without a cost compare as equal
    companion object : Comparator<Service> {
        override fun compare(a: Service, b: Service) : Int =
            if (a.monthlyCost != null && b.monthlyCost != null) {
                // Both costs are parsed as doubles on every comparison, so "12000" sorts before
                // "15000.5"; a cost that is not numeric throws NumberFormatException.
                a.monthlyCost?.toDouble()!!.compareTo(b.monthlyCost?.toDouble()!!)
            } else {
                0
            }
    }

}
