/*
 * Decodes each PDU of an SMS-received broadcast with the broadcast's format and passes its text
 * on. The listener sits in a companion object, so one binding serves every receiver instance, and
 * each new binding replaces the last.
 */
package com.app.uzmobile.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.SmsMessage
import com.app.uzmobile.utils.SmsListener

/**
 * Hands the body of every incoming SMS to the listener last bound.
 */
class SmsReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        // With no intent, no extras or no pdus, returns without doing anything.
        val pdus = intent?.extras?.get("pdus") as Array<*>? ?: return
        val format = intent?.getStringExtra("format")
        for (pdu in pdus) {
            val message = SmsMessage.createFromPdu(pdu as ByteArray, format)
            // With no listener bound, messages are decoded and dropped.
            listener?.messageReceived(message.messageBody)
        }
    }

    companion object {
        private var listener: SmsListener? = null

        fun bindListener(listener: SmsListener) {
            this.listener = listener
        }
    }
}
