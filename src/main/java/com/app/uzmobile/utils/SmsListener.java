/*
 * Single callback that passes an incoming message's text to its listener.
 */
package com.app.uzmobile.utils;

public interface SmsListener {
    void messageReceived(String message);
}
