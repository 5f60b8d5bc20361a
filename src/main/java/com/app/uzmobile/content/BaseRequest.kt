/*
 * Bundles one Header and one Query into a request, filling both fields from the constructor
 * arguments.
 */
package com.app.uzmobile.content

class BaseRequest(header: Header, query: Query<out Any?>) {
    /**
     * These properties carry no annotation, so their capitalised names become the JSON keys Header
     * and Query.
     */
    var Header: Header? = null
    var Query: Query<out Any?>? = null

    init {
        this.Header = header
        this.Query = query
    }

}
