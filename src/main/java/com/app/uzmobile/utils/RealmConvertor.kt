/*
 * Converts lists of offerings between Service and three Realm classes: one for services, one for
 * tariffs and one for packs. The three read functions map each row of a RealmResults to a newly
 * built Service. The three write functions build new RealmService, RealmTarif or RealmPack objects
 * from Services. Those objects are not yet in any Realm, so a caller still has to copy them in to
 * store them. Each result is a plain List built at once, not a live view, so later changes to the
 * stored rows don't show in it.
 */
package com.app.uzmobile.utils

import com.app.uzmobile.content.Service
import com.app.uzmobile.persistant.RealmPack
import com.app.uzmobile.persistant.RealmService
import com.app.uzmobile.persistant.RealmTarif
import io.realm.RealmResults

/**
 * Copies between the network model Service and the stored Realm classes, field by field, for
 * every field both sides have.
 */
object RealmConvertor {

    /**
     * Only this pair carries unitType; a Service read from a tariff or a pack keeps whatever
     * unitType Service() starts with.
     */
    fun getServices(results: RealmResults<RealmService>): List<Service> = results.map {
        val service = Service()
        service.offeringId = it.getOfferingId()
        service.name = it.getName()
        service.monthlyCost = it.getMonthlyCost()
        service.oneTimeCost = it.getOneTimeCost()
        service.expireDateTimeshtamp = it.getExpireDateTimeshtamp()
        service.expireDate = it.getExpireDate()
        service.paymentOnAdd = it.getPaymentOnAdd()
        service.unitType = it.getUnitType()
        service.isChecked = it.isChecked()
        service
    }

    /**
     * Same as getServices, but reads RealmTarif through properties and leaves unitType alone.
     */
    fun getTarifs(results: RealmResults<RealmTarif>): List<Service> = results.map {
        val service = Service()
        service.offeringId = it.offeringId
        service.name = it.name
        service.monthlyCost = it.monthlyCost
        service.oneTimeCost = it.oneTimeCost
        service.expireDateTimeshtamp = it.expireDateTimeshtamp
        service.expireDate = it.expireDate
        service.paymentOnAdd = it.paymentOnAdd
        service.isChecked = it.isChecked
        service
    }

    /**
     * Matches getTarifs field for field, only for RealmPack rows.
     */
    fun getPacks(results: RealmResults<RealmPack>): List<Service> = results.map {
        val service = Service()
        service.offeringId = it.offeringId
        service.name = it.name
        service.monthlyCost = it.monthlyCost
        service.oneTimeCost = it.oneTimeCost
        service.expireDateTimeshtamp = it.expireDateTimeshtamp
        service.expireDate = it.expireDate
        service.paymentOnAdd = it.paymentOnAdd
        service.isChecked = it.isChecked
        service
    }

    /**
     * A null list gives an empty one.
     */
    fun getRealmServices(items: List<Service>?): List<RealmService> = items.orEmpty().map {
        // Duplicates in items are kept: two Services with the same offeringId give two separate
        // RealmService objects.
        val realmService = RealmService()
        realmService.setOfferingId(it.offeringId)
        realmService.setName(it.name)
        realmService.setMonthlyCost(it.monthlyCost)
        realmService.setOneTimeCost(it.oneTimeCost)
        realmService.setExpireDateTimeshtamp(it.expireDateTimeshtamp)
        realmService.setExpireDate(it.expireDate)
        realmService.setPaymentOnAdd(it.paymentOnAdd)
        realmService.setUnitType(it.unitType)
        realmService.setChecked(it.isChecked)
        realmService
    }

    /**
     * Unlike getRealmServices, items can't be null here, since the parameter type is a non-null
     * List.
     */
    fun getRealmTarifs(items: List<Service>): List<RealmTarif> = items.map {
        val realmTarif = RealmTarif()
        realmTarif.offeringId = it.offeringId
        realmTarif.name = it.name
        realmTarif.monthlyCost = it.monthlyCost
        realmTarif.oneTimeCost = it.oneTimeCost
        realmTarif.expireDateTimeshtamp = it.expireDateTimeshtamp
        realmTarif.expireDate = it.expireDate
        realmTarif.paymentOnAdd = it.paymentOnAdd
        realmTarif.isChecked = it.isChecked
        realmTarif
    }

    /**
     * Same fields as getRealmTarifs; an empty list gives an empty list.
     */
    fun getRealmPacks(items: List<Service>): List<RealmPack> = items.map {
        val realmPack = RealmPack()
        realmPack.offeringId = it.offeringId
        realmPack.name = it.name
        realmPack.monthlyCost = it.monthlyCost
        realmPack.oneTimeCost = it.oneTimeCost
        realmPack.expireDateTimeshtamp = it.expireDateTimeshtamp
        realmPack.expireDate = it.expireDate
        realmPack.paymentOnAdd = it.paymentOnAdd
        realmPack.isChecked = it.isChecked
        realmPack
    }
}
