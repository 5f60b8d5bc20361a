// Stand-in for Realm's RealmObjectProxy: the interface of managed proxy objects (the in-memory store makes none).
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
