/*
 * Shared string constants: the preferences file name, preference and intent-extra keys, language
 * codes, and the app ID and password.
 */
package com.app.uzmobile

object C {

    val PREFS = "uzmobile_prefs"
    val TOKEN = "token"
    val LOGIN = "login"
    val PASSWORD = "password"
    val BALANCE = "balance"
    val TARIF = "tarif"
    val MB = "mb"
    val SMS = "sms"
    val MINUTES = "minutes"
    val EN = "en"
    val UZ = "uz"
    val RU = "ru"
    val LANG = "lang"
    val ID = "YOUR_APP_ID"
    val PASS = "YOUR_APP_PASSWORD"


}
