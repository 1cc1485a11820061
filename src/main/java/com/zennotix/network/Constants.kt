/*
 * API root address; its trailing slash lets relative endpoint paths append.
 */
package com.zennotix.network

object Constants {

    /**
     * Api Connect
     */
    const val BASE_API_URL = "https://gateway.datingapp.example/gw_v1/"
}
