/*
 * Realm-persisted record of an offering. Its private, nullable fields are reached only through
 * explicit getters and setters, and offeringId is the primary key. The class is open and extends
 * RealmObject, which Realm requires of Kotlin model classes. No setter checks its input; each one
 * stores what it is given.
 */
package com.app.uzmobile.persistant

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class RealmService : RealmObject() {

    /**
     * Realm allows only one record per offeringId, so a plain insert of an existing id fails,
     * while copyToRealmOrUpdate overwrites the stored record.
     */
    @PrimaryKey
    private var offeringId: String? = null
    private var name: String? = null
    private var monthlyCost: String? = null
    private var oneTimeCost: String? = null
    /**
     * Both expiry fields are stored as Long, whereas the Unused model receives its expiry fields
     * as strings.
     */
    private var expireDateTimeshtamp: Long? = null
    private var expireDate: Long? = null
    private var paymentOnAdd: Int? = null
    private var unitType: String? = null
    /**
     * This is the only non-nullable field, and a newly created record is unchecked.
     */
    private var isChecked: Boolean = false


    fun getOfferingId(): String? {
        return offeringId
    }

    fun setOfferingId(offeringId: String?) {
        this.offeringId = offeringId
    }

    fun getName(): String? {
        return name
    }

    fun setName(name: String?) {
        this.name = name
    }

    fun getMonthlyCost(): String? {
        return monthlyCost
    }

    fun setMonthlyCost(monthlyCost: String?) {
        this.monthlyCost = monthlyCost
    }

    fun getOneTimeCost(): String? {
        return oneTimeCost
    }

    fun setOneTimeCost(oneTimeCost: String?) {
        this.oneTimeCost = oneTimeCost
    }

    fun getExpireDateTimeshtamp(): Long? {
        return expireDateTimeshtamp
    }

    fun setExpireDateTimeshtamp(expireDateTimeshtamp: Long?) {
        this.expireDateTimeshtamp = expireDateTimeshtamp
    }

    fun getExpireDate(): Long? {
        return expireDate
    }

    fun setExpireDate(expireDate: Long?) {
        this.expireDate = expireDate
    }

    fun getPaymentOnAdd(): Int? {
        return paymentOnAdd
    }

    fun setPaymentOnAdd(paymentOnAdd: Int?) {
        this.paymentOnAdd = paymentOnAdd
    }

    fun getUnitType(): String? {
        return unitType
    }

    fun setUnitType(unitType: String?) {
        this.unitType = unitType
    }

    fun isChecked(): Boolean {
        return isChecked
    }

    fun setChecked(checked: Boolean) {
        isChecked = checked
    }

}
