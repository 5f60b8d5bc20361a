/*
 * Defines the Realm record for an account: its number, a token and a flag marking it primary. Each
 * realmGet$/realmSet$ method reads or writes the matching public field, which satisfies
 * AccountRealmProxyInterface.
 */
package com.app.uzmobile.persistant;

import io.realm.AccountRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

public class Account extends RealmObject implements AccountRealmProxyInterface {
    public boolean isPrimary;
    /**
     * Primary key, so a plain insert of a second Account with an equal number fails, and a lookup
     * by number finds at most one record.
     */
    @PrimaryKey
    public String number;
    public String token;

    public Account() {
        // Managed proxies need their Realm context set up on creation
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    @Override
    public String realmGet$number() {
        return this.number;
    }

    @Override
    public void realmSet$number(String number) {
        this.number = number;
    }

    @Override
    public String realmGet$token() {
        return this.token;
    }

    @Override
    public void realmSet$token(String token) {
        this.token = token;
    }

    @Override
    public boolean realmGet$isPrimary() {
        return this.isPrimary;
    }

    @Override
    public void realmSet$isPrimary(boolean isPrimary) {
        this.isPrimary = isPrimary;
    }
}
