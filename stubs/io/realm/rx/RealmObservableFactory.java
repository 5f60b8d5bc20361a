// Stand-in for Realm's RealmObservableFactory: the Rx factory handed to the configuration; the in-memory store makes no observables.
package io.realm.rx;

public class RealmObservableFactory {
}
