/*
 * Sets up process-wide services at startup: the API client is switched to debug mode only for
 * debuggable builds and then rebuilt, and Realm gets a default configuration with RxJava support.
 */
package com.app.uzmobile

import android.app.Application
import android.content.pm.ApplicationInfo
import com.app.uzmobile.api.ApiFactory
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.rx.RealmObservableFactory

class AppDelegate : Application() {

    override fun onCreate() {
        super.onCreate()
        ApiFactory.debug = applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        ApiFactory.recreate()
        Realm.init(this)

        val configuration = RealmConfiguration.Builder()
                .rxFactory(RealmObservableFactory())
                .deleteRealmIfMigrationNeeded()
                .build()

        Realm.setDefaultConfiguration(configuration)
    }
}
