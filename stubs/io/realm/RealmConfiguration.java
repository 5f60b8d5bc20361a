// Stand-in for Realm's RealmConfiguration: keeps the builder's settings; the in-memory store needs no file or migration.
package io.realm;

import io.realm.rx.RealmObservableFactory;

public class RealmConfiguration {
    private final RealmObservableFactory rxFactory;
    private final boolean deleteRealmIfMigrationNeeded;

    private RealmConfiguration(Builder builder) {
        rxFactory = builder.rxFactory;
        deleteRealmIfMigrationNeeded = builder.deleteRealmIfMigrationNeeded;
    }

    public static class Builder {
        private RealmObservableFactory rxFactory;
        private boolean deleteRealmIfMigrationNeeded;

        public Builder rxFactory(RealmObservableFactory factory) {
            rxFactory = factory;
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            deleteRealmIfMigrationNeeded = true;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
