/*
 * Mirrors UzmobileService method for method, with the same parameter and response types, but every
 * POST goes to the UzMobileAppDev.php script instead of UzMobileApp.php. The three GET endpoints
 * keep the same paths as the main interface, so with the same base URL they reach the same
 * scripts. The host comes from whatever base URL the Retrofit builder was given. ApiFactory builds
 * only UzmobileService, so this interface needs its own Retrofit.create call before it can be
 * used.
 */
package com.app.uzmobile.api

import com.app.uzmobile.content.BaseRequest
import com.app.uzmobile.content.BaseResponse
import com.app.uzmobile.content.JReceive
import com.app.uzmobile.content.JSend
import com.app.uzmobile.content.Packet
import com.app.uzmobile.content.PercentFreeUnit
import com.app.uzmobile.content.Service
import com.app.uzmobile.content.Session
import com.app.uzmobile.content.Tarif
import com.app.uzmobile.content.Tarifs
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import rx.Observable

/**
 *
 * Test service class for requests.
 *
 */

interface UzmobileServiceTest {
    /**
     * All eleven POST methods here share this path string, including its trailing slash.
     */
    @POST("SharePoint/UzMobileAppDev.php/")
    fun getService(@Body request: JSend): Observable<JReceive<Tarifs>>

    @POST("SharePoint/UzMobileAppDev.php/")
    fun deleteSession(@Body request: JSend): Observable<JReceive<String>>

    @POST("SharePoint/UzMobileAppDev.php/")
    fun changeLang(@Body request: JSend): Observable<JReceive<String>>

    @POST("SharePoint/UzMobileAppDev.php/")
    fun serviceSwitch(@Body request: JSend): Observable<JReceive<Any>>

    /**
     * Takes a BaseRequest like its counterpart in UzmobileService, so code written against one
     * interface can call the other the same way.
     */
    @POST("SharePoint/UzMobileAppDev.php/")
    fun totalFreeUnitsRequest(@Body request: BaseRequest): Observable<BaseResponse<String>>

    @POST("SharePoint/UzMobileAppDev.php/")
    fun balanceRequest(@Body request: JSend): Observable<JReceive<String>>

    @POST("SharePoint/UzMobileAppDev.php/")
    fun soRequest(@Body request: JSend): Observable<JReceive<List<Service>>>

    @POST("SharePoint/UzMobileAppDev.php/")
    fun sessionsRequest(@Body request: JSend): Observable<JReceive<List<Session>>>

    @POST("SharePoint/UzMobileAppDev.php/")
    fun freeUnitRequest(@Body request: JSend): Observable<JReceive<List<Packet>>>

    @POST("SharePoint/UzMobileAppDev.php/")
    fun currentTarif(@Body request: JSend): Observable<JReceive<Tarif>>

    @POST("SharePoint/UzMobileAppDev.php/")
    fun percentFreeUnits(@Body request: JSend): Observable<JReceive<PercentFreeUnit>>

    /**
     * As in the main interface, lang defaults to ru for Kotlin callers only.
     */
    @GET("CRM/ManageServices/pakets/AppPacketInfo.php")
    fun request(@Query("OfferingId") offeringId: String, @Query("Lang") lang: String = "ru"): Observable<Tarifs>

    @GET("CRM/ManageServices/uslugi/AppUslugiInfo.php")
    fun services(@Query("OfferingId") offeringId: String, @Query("Lang") lang: String = "ru"): Observable<Tarifs>

    @GET("CRM/ManageServices/tarifs/AppTarifInfo.php")
    fun tarifs(@Query("OfferingId") offeringId: String, @Query("Lang") lang: String = "ru"): Observable<Tarifs>

}
