/*
 * Holds a name, value, version and Section list, all nullable and defaulting to null.
 */
package com.app.uzmobile.content

class Tarifs {
    var name: String? = null
    var value: String? = null
    var version: String? = null
    var sections: List<Section>? = null
}
