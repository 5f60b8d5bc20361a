/*
 * Declares the Retrofit endpoints that ApiFactory turns into an RxJava-backed client. Every POST
 * method sends its Gson-serialized body to the same script path, so the server tells operations
 * apart by the contents of the JSend or BaseRequest, not by the URL. Each reply is parsed into the
 * declared JReceive or BaseResponse type. The three GET methods fetch offering details by id from
 * separate scripts. A call runs only when its Observable is subscribed, and each new subscription
 * sends the request again.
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

interface UzmobileService {
    /**
     * A relative path, resolved against the base URL that ApiFactory gives the builder.
     */
    @POST("SharePoint/UzMobileApp.php/")
    fun getService(@Body request: JSend): Observable<JReceive<Tarifs>>

    @POST("SharePoint/UzMobileApp.php/")
    fun deleteSession(@Body request: JSend): Observable<JReceive<String>>

    @POST("SharePoint/UzMobileApp.php/")
    fun changeLang(@Body request: JSend): Observable<JReceive<String>>

    /**
     * The payload is typed Any, so Gson maps it to whatever JSON arrives: maps, lists, doubles,
     * strings or booleans.
     */
    @POST("SharePoint/UzMobileApp.php/")
    fun serviceSwitch(@Body request: JSend): Observable<JReceive<Any>>

    /**
     * This is the only endpoint that takes a BaseRequest and returns a BaseResponse instead of the
     * JSend and JReceive pair.
     */
    @POST("SharePoint/UzMobileApp.php/")
    fun totalFreeUnitsRequest(@Body request: BaseRequest): Observable<BaseResponse<String>>

    @POST("SharePoint/UzMobileApp.php/")
    fun balanceRequest(@Body request: JSend): Observable<JReceive<String>>

    @POST("SharePoint/UzMobileApp.php/")
    fun soRequest(@Body request: JSend): Observable<JReceive<List<Service>>>

    @POST("SharePoint/UzMobileApp.php/")
    fun sessionsRequest(@Body request: JSend): Observable<JReceive<List<Session>>>

    @POST("SharePoint/UzMobileApp.php/")
    fun freeUnitRequest(@Body request: JSend): Observable<JReceive<List<Packet>>>

    @POST("SharePoint/UzMobileApp.php/")
    fun currentTarif(@Body request: JSend): Observable<JReceive<Tarif>>

    @POST("SharePoint/UzMobileApp.php/")
    fun percentFreeUnits(@Body request: JSend): Observable<JReceive<PercentFreeUnit>>

    /**
     * Kotlin callers may leave out lang, which is then sent as ru; Java callers must pass it
     * because Java has no default arguments.
     */
    @GET("CRM/ManageServices/pakets/AppPacketInfo.php")
    fun request(@Query("OfferingId") offeringId: String, @Query("Lang") lang: String = "ru"): Observable<Tarifs>

    @GET("CRM/ManageServices/uslugi/AppUslugiInfo.php")
    fun services(@Query("OfferingId") offeringId: String, @Query("Lang") lang: String = "ru"): Observable<Tarifs>

    @GET("CRM/ManageServices/tarifs/AppTarifInfo.php")
    fun tarifs(@Query("OfferingId") offeringId: String, @Query("Lang") lang: String = "ru"): Observable<Tarifs>

}
