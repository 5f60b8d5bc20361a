/*
 * Callback contract: deleteAll receives a batch of sessions, and call receives a single session
 * that may be null.
 */
package com.app.uzmobile.screen.sessions

import com.app.uzmobile.content.Session

interface SessionsAdapterCallback {
    fun deleteAll(subList: List<Session>)
    fun call(session: Session?)
}
