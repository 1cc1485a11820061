/*
 * Shows a service center detail screen built from a JSON string passed in the "data" extra. That
 * string is parsed once into dataObject, which the header image and the click handlers then read.
 * The map button is hidden when IsButton is "0" and otherwise opens a map search for Address. The
 * phone button shows a dialog made from Title and Note before calling Tel (or dialing it, without
 * the call permission).
 */
package com.zennotix.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.zennotix.R

import kotlinx.android.synthetic.main.activity_service_center.*

import timber.log.Timber

class ServiceCenterActivity : AppCompatActivity() {

    lateinit var dataObject: JsonObject

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_service_center)

        // Only PIC and IsButton are read here; Address, Title, Note and Tel are read later in the
        // click handlers, when the user taps.
        dataObject = Gson().fromJson(intent.getStringExtra("data"), JsonObject::class.java)
        Timber.e(dataObject.toString())

        //Header
        Glide.with(this).load(dataObject.get("PIC").asString).into(ivHeart)

        go_back.setOnClickListener {
            onBackPressed()
        }

        //Content
        when (dataObject.get("IsButton").asString) {
            // IsButton = 0 : 有電話 Button 沒有地圖 Button
            "0" -> { tv_map.visibility = View.GONE }
            // 其他 : 有電話 Button 有地圖 Button
            else -> {
                tv_map.setOnClickListener {
                    // A geo URI with coordinates 0,0 and a q parameter asks a maps app to search
                    // the address text instead of a fixed point; the text is encoded as one value.
                    val uri = "geo:0,0?q=${Uri.encode(dataObject["Address"].asString)}"
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
                }
            }
        }

        tv_tel.setOnClickListener {
            callPhone()
        }

    }

    // 打電話
    fun callPhone() {
        val alert = AlertDialog.Builder(this)
                .setIcon(R.mipmap.ic_launcher)
                .setTitle(dataObject["Title"].asString)
                .setMessage(dataObject["Note"].asString)
                .setNegativeButton(R.string.dialog_cancel) { dialog, which ->
                    dialog.dismiss()
                }
                .setPositiveButton(R.string.dialog_ok) { dialog, which ->
                    finish()
                    // The activity finishes first, so after the call the user returns to the
                    // previous screen rather than to this one. Without the call permission the
                    // number opens in the dialer instead.
                    val call = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED
                    startActivity(Intent(if (call) Intent.ACTION_CALL else Intent.ACTION_DIAL, Uri.parse("tel:${dataObject["Tel"].asString}")))
                }
                .create()
        alert.show()
    }
}
