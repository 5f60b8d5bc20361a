/*
 * Accessor contract for RealmTarif's eight fields, identical in names and types to the pack
 * interface; RealmTarif answers each call by reading or writing its public field directly.
 */
package io.realm;

public interface RealmTarifRealmProxyInterface {
    /**
     * The Long and Integer getters can return null when nothing was set.
     */
    Long realmGet$expireDate();

    Long realmGet$expireDateTimeshtamp();

    boolean realmGet$isChecked();

    String realmGet$monthlyCost();

    String realmGet$name();

    String realmGet$offeringId();

    String realmGet$oneTimeCost();

    Integer realmGet$paymentOnAdd();

    void realmSet$expireDate(Long expireDate);

    void realmSet$expireDateTimeshtamp(Long expireDateTimeshtamp);

    void realmSet$isChecked(boolean isChecked);

    void realmSet$monthlyCost(String monthlyCost);

    void realmSet$name(String name);

    void realmSet$offeringId(String offeringId);

    void realmSet$oneTimeCost(String oneTimeCost);

    void realmSet$paymentOnAdd(Integer paymentOnAdd);
}
