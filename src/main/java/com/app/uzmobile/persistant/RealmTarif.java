/*
 * Defines the Realm record for a tariff, with the same columns and types as RealmPack and keyed by
 * offeringId. Because it is its own RealmObject class, it is stored in its own table, so tariffs
 * and packs never mix in queries. Every accessor pair reads or writes the matching public field.
 */
package com.app.uzmobile.persistant;

import io.realm.RealmObject;
import io.realm.RealmTarifRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class RealmTarif extends RealmObject implements RealmTarifRealmProxyInterface {
    /**
     * Primary key, so a plain insert of a second tariff with an equal offeringId fails.
     */
    @PrimaryKey
    public String offeringId;
    /**
     * Costs are strings, and this class does no parsing or validation of their contents.
     */
    public String oneTimeCost;
    /**
     * Null means no value, so callers must check before unboxing to int.
     */
    public Integer paymentOnAdd;

    /**
     * Nullable boxed Long values, with no consistency rule between the two fields.
     */
    public Long expireDate;
    public Long expireDateTimeshtamp;

    public String name;
    public String monthlyCost;
    /**
     * Defaults to false for each new unmanaged instance until a setter or a copy changes it.
     */
    public boolean isChecked = false;

    public RealmTarif() {
        // Managed proxies need their Realm context set up on creation
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public String realmGet$name() {
        return this.name;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public String realmGet$offeringId() {
        return this.offeringId;
    }

    @Override
    public void realmSet$offeringId(String offeringId) {
        this.offeringId = offeringId;
    }

    @Override
    public String realmGet$oneTimeCost() {
        return this.oneTimeCost;
    }

    @Override
    public void realmSet$oneTimeCost(String oneTimeCost) {
        this.oneTimeCost = oneTimeCost;
    }

    @Override
    public String realmGet$monthlyCost() {
        return this.monthlyCost;
    }

    @Override
    public void realmSet$monthlyCost(String monthlyCost) {
        this.monthlyCost = monthlyCost;
    }

    @Override
    public Integer realmGet$paymentOnAdd() {
        return this.paymentOnAdd;
    }

    @Override
    public void realmSet$paymentOnAdd(Integer paymentOnAdd) {
        this.paymentOnAdd = paymentOnAdd;
    }

    @Override
    public Long realmGet$expireDate() {
        return this.expireDate;
    }

    @Override
    public void realmSet$expireDate(Long expireDate) {
        this.expireDate = expireDate;
    }

    @Override
    public Long realmGet$expireDateTimeshtamp() {
        return this.expireDateTimeshtamp;
    }

    @Override
    public void realmSet$expireDateTimeshtamp(Long expireDateTimeshtamp) {
        this.expireDateTimeshtamp = expireDateTimeshtamp;
    }

    @Override
    public boolean realmGet$isChecked() {
        return this.isChecked;
    }

    @Override
    public void realmSet$isChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
