/*
 * Activity that only sets the activity_tarifs layout in onCreate, after the required super call,
 * and keeps no state of its own.
 */
package com.app.uzmobile.screen.tarifs

import android.os.Bundle
import android.support.v7.app.AppCompatActivity

import com.app.uzmobile.R

class TarifsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tarifs)
    }
}
