/*
 * Startup screen that registers the device with the server and moves on to login. onCreate calls
 * init, which shows a loading dialog and sends the device's ANDROID_ID, package name, app version,
 * OS release, model and a fresh random UUID. Success opens LoginActivity and closes this screen,
 * while failure only shows the error and leaves the user here.
 */
package com.zennotix.activities

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.widget.Toast

import com.dalnelix.cmcv2.dialogs.LoadingDialog
import com.zennotix.R
import com.zennotix.network.ApiClient
import com.zennotix.network.ApiErrorModel
import com.zennotix.network.ApiResponse
import com.zennotix.network.NetworkScheduler
import com.zennotix.network.response.InitResponse
import com.zennotix.utils.AppUtil
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import com.trello.rxlifecycle2.kotlin.bindUntilEvent

import java.util.UUID

import timber.log.Timber

class PortalActivity : RxAppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_portal)

        init()
    }

    fun init() {
        LoadingDialog.show(this)
        val udid = Settings.Secure.getString(this.contentResolver, Settings.Secure.ANDROID_ID)
        // The installed versionName from the package manager is sent to the server.
        val appVersionName = packageManager.getPackageInfo(packageName, 0).versionName

        Timber.e("UDID:" + udid)

        val observable = ApiClient.instance.service
                .init(udid,
                      AppUtil().getPackageName(this),
                      appVersionName,
                      Build.VERSION.RELEASE,
                      Build.MODEL,
                      UUID.randomUUID().toString())
                .compose(NetworkScheduler.compose())

        // Tied to DESTROY, so a reply that arrives after the activity is gone no longer reaches
        // these callbacks.
        observable.bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object: ApiResponse<InitResponse>(this) {
                    override fun success(data: InitResponse) {
                        LoadingDialog.cancel()
                        Timber.e("init success: ${data.toString()}")
                        startLogin()
                    }

                    // No retry is made, so the screen stays on the portal layout with only the
                    // toast.
                    override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
                        LoadingDialog.cancel()
                        Toast.makeText(this@PortalActivity, apiErrorModel.message, Toast.LENGTH_SHORT).show()
                        Timber.e("Error Message: ${apiErrorModel.message}")
                    }
                })
    }

    fun startLogin() {
        // Calling finish after the start removes this screen from the back stack, so Back from
        // login does not return here or repeat init.
        startActivity(Intent(this, LoginActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION))
        finish()
    }
}
