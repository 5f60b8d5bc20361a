/*
 * Declares an app widget provider that overrides none of AppWidgetProvider's callbacks.
 */
package com.app.uzmobile

import android.appwidget.AppWidgetProvider

class MyUzmobileWidgetProvider : AppWidgetProvider()
