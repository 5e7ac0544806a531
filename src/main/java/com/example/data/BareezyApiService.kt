/*
 * Declares the HTTP calls the app makes, each one a suspend GET whose full address is passed in
 * through @Url and whose JSON body Retrofit decodes into a response type. The companion builds the
 * Retrofit client lazily on the first get() and reuses it afterwards. That client has 15-second
 * connect and read timeouts and logs full bodies. It uses Moshi with the Kotlin reflection factory
 * for decoding.
 */
package com.example.data

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.GET
import retrofit2.http.Url

interface BareezyApiService {

    @GET
    suspend fun getDomains(
        @Url url: String = "https://api.example/api/tv_main.php?accion=dominios"
    ): DomainResponse

    @GET
    suspend fun getScreensList(
        @Url url: String
    ): ScreensResponse

    @GET
    suspend fun getScreenConfig(
        @Url url: String
    ): ScreenConfigResponse

    @GET
    suspend fun getProducts(
        @Url url: String
    ): ProductsResponse

    @GET
    suspend fun getBusinessInfo(
        @Url url: String
    ): BusinessInfoResponse

    @GET
    suspend fun getVersionUpdate(
        @Url url: String
    ): UpdateVersion

    companion object {
        private var instance: BareezyApiService? = null

        /**
         * The first call builds and stores the service; later calls return the stored one.
         */
        fun get(): BareezyApiService {
            if (instance == null) {
                val logging = HttpLoggingInterceptor().apply {
                    // BODY level logs headers and full request and response bodies for every call.
                    level = HttpLoggingInterceptor.Level.BODY
                }

                val okHttpClient = OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .addInterceptor(logging)
                    .build()

                val moshi = Moshi.Builder()
                    .add(KotlinJsonAdapterFactory())
                    .build()

                val retrofit = Retrofit.Builder()
                    .baseUrl("https://api.example/") // base url
                    .client(okHttpClient)
                    .addConverterFactory(MoshiConverterFactory.create(moshi))
                    .build()

                instance = retrofit.create(BareezyApiService::class.java)
            }
            return instance!!
        }
    }
}
