package com.app.uzmobile.content

/**
 * A named group of Items; neither field has a JSON annotation, so the property names serve as the
 * keys.
 */
class Section {
    var name: String? = null
    var items: List<Item>? = null
}
