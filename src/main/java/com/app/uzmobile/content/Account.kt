package com.app.uzmobile.content

class Account {
    /**
     * No annotations, so the JSON keys are exactly ServiceNumber and Pass.
     */
    var ServiceNumber: String? = null

    var Pass: String? = null
}
