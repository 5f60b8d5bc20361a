/*
 * Accessor contract for Account's number, token and primary flag, implemented by direct field
 * access.
 */
package io.realm;

public interface AccountRealmProxyInterface {
    boolean realmGet$isPrimary();

    String realmGet$number();

    String realmGet$token();

    void realmSet$isPrimary(boolean isPrimary);

    void realmSet$number(String number);

    void realmSet$token(String token);
}
