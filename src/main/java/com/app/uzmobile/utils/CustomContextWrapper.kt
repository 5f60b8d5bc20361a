package com.app.uzmobile.utils

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import java.util.Locale

class CustomContextWrapper(base: Context) : ContextWrapper(base) {

    companion object {
        /**
         * Makes language_country the default locale and puts it into the configuration of both the
         * context's and the application's resources, so this screen and the ones opened after it
         * read their strings in that language.
         */
        fun wrap(context: Context, language: String, country: String?): ContextWrapper {
            val locale = Locale(language, country ?: "")
            Locale.setDefault(locale)

            val resources = context.resources
            val configuration = Configuration(resources.configuration)
            configuration.setLocale(locale)
            resources.updateConfiguration(configuration, resources.displayMetrics)

            val appResources = context.applicationContext.resources
            val appConfiguration = Configuration(appResources.configuration)
            appConfiguration.setLocale(locale)
            appResources.updateConfiguration(appConfiguration, appResources.displayMetrics)

            return CustomContextWrapper(context.createConfigurationContext(configuration))
        }
    }
}
