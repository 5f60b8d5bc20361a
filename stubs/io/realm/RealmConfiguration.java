// Stand-in for Realm's RealmConfiguration: the in-memory store needs no file, migration or Rx factory, so the builder's settings are not kept.
package io.realm;

import io.realm.rx.RealmObservableFactory;

public class RealmConfiguration {

    public static class Builder {

        public Builder rxFactory(RealmObservableFactory factory) {
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}
