package com.app.uzmobile.content

class BaseRequest(header: Header, query: Query<Any>) {
    /**
     * With no annotations, the property names Header and Query are the JSON keys.
     */
    var Header: Header? = null
    var Query: Query<Any>? = null

    init {
        this.Header = header
        this.Query = query
    }

}
