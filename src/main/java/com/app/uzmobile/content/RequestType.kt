/*
 * Lists the kinds of request as enum constants, from Token through Service.
 */
package com.app.uzmobile.content

enum class RequestType {
    Token, Balance, FreeUnit, TotalFreeUnit, PercentFreeUnit, CurrentTarif, SO, PO, PurchasedSO, ServiceOffering, Lang, Service
}
