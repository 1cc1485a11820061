/*
 * Holds one process-wide Retrofit service for the gateway, decoding JSON with Gson and returning
 * RxJava 2 types. init must run before service is read, or the lateinit property throws.
 */
package com.zennotix.network

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class ApiClient private constructor() {
    private object Holder { val instance = ApiClient() }
    /**
     * Both the holder and the lazy wrapper yield the same single instance.
     */
    companion object { val instance: ApiClient by lazy { Holder.instance } }
    lateinit var service: ApiService
    fun init() {
        val retrofit = Retrofit.Builder()
            .baseUrl((System.getProperty("zennotix.gateway") ?: "https://gateway.example") + "/gw_v1/")
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
        service = retrofit.create(ApiService::class.java)
    }
}
