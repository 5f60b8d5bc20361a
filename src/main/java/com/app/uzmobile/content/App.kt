/*
 * Holds the app's id and pass, each defaulting to the matching constant from C.
 */
package com.app.uzmobile.content

import com.app.uzmobile.C

class App {
    var id: String = C.ID
    var pass: String = C.PASS
}
