/*
 * Lazily builds one shared OkHttpClient and one Retrofit-backed UzmobileService and hands that
 * service to callers. The service getter and the client getter each use double-checked locking on
 * the ApiFactory class, and building the service asks for the client, so the client is always
 * created first and then reused. recreate throws both away and builds them again, which is how a
 * change to debug or to the base URL property takes effect.
 */
package com.app.uzmobile.api

import com.google.gson.GsonBuilder
import java.net.URISyntaxException
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object ApiFactory {
    /**
     * Volatile so that a thread which sees a non-null value on the unlocked first read also sees a
     * fully built service.
     */
    @Volatile private var sService: UzmobileService? = null
    private var sClient: OkHttpClient? = null

    /**
     * Whether the app is a debug build. Only then are request and response bodies, which carry
     * codes and tokens, written to the log.
     */
    var debug = false

    fun getInPayService(): UzmobileService? {
        // Reading into a local lets the check and the return use one value; the second read under
        // the lock picks up a service that another thread built while this one waited.
        var service = sService
        if (service == null) {
            synchronized(ApiFactory::class) {
                service = sService
                if (service == null) {
                    sService = buildRetrofit().create(UzmobileService::class.java)
                    service = sService
                }
            }
        }
        return service
    }

    /**
     * The JVM name keeps this getter from clashing with getInPayService() above, so Java callers
     * see inPayService() instead.
     */
    val inPayService: UzmobileService?
        @JvmName("inPayService") get() = getInPayService()

    @Throws(URISyntaxException::class)
    fun recreate() {
        // Clearing first makes getClient build a new client, which reads the current debug flag.
        sClient = null
        sClient = getClient()
        sService = buildRetrofit().create(UzmobileService::class.java)
    }

    /**
     * The base URL is read from the uzmobile.api.url system property only when this runs, and
     * Retrofit rejects a value that does not end in a slash.
     */
    private fun buildRetrofit(): Retrofit = Retrofit.Builder()
        .baseUrl(System.getProperty("uzmobile.api.url", "https://api.example/"))
        .client(getClient())
        .addConverterFactory(GsonConverterFactory.create(GsonBuilder()
                .setPrettyPrinting()
                .disableHtmlEscaping()
                .create()))
        .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
        .build()

    private fun getClient(): OkHttpClient {
        var client = sClient
        if (client == null) {
            synchronized(ApiFactory::class) {
                client = sClient
                if (client == null) {
                    sClient = buildClient()
                    client = sClient
                }
            }
        }
        return client!!
    }

    private fun buildClient(): OkHttpClient {
        val okHttpClient = OkHttpClient.Builder()
        // The level is fixed when the client is built, so changing debug later has no effect until
        // recreate runs.
        okHttpClient.addInterceptor(HttpLoggingInterceptor().setLevel(
                if (debug) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE))
        // Connect, read and write each get 60 seconds before the call fails.
        okHttpClient.connectTimeout(60, TimeUnit.SECONDS)
        okHttpClient.readTimeout(60, TimeUnit.SECONDS)
        okHttpClient.writeTimeout(60, TimeUnit.SECONDS)
        return okHttpClient.build()
    }
}
