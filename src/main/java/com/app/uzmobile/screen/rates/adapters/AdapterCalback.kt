/*
 * Callback through which RatesAdapter reports a tapped service and its row position.
 */
package com.app.uzmobile.screen.rates.adapters

import com.app.uzmobile.content.Service

interface AdapterCalback{
    fun call(item: Service,position:Int)
}
