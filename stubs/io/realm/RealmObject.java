// Stand-in for Realm's RealmObject: the base class of the persisted model classes.
package io.realm;

public abstract class RealmObject {
}
