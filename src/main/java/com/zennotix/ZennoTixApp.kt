/*
 * Application startup stores the instance in a static field, enables debug logging in debug
 * builds, and initialises the API client.
 */
package com.zennotix

import android.app.Application

import com.zennotix.network.ApiClient

import timber.log.Timber

class ZennoTixApp : Application () {
    companion object {
        lateinit var instances: ZennoTixApp
    }

    override fun onCreate() {
        super.onCreate()
        instances = this
        if(BuildConfig.DEBUG){
            Timber.plant(Timber.DebugTree())
        }
        ApiClient.instance.init()
    }
}
