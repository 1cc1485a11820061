/*
 * Control flows from onCreate to getMapAsync to onMapReady, which sets up the marker listeners and
 * calls checkPermission. With fine-location permission granted, checkPermission reads the last
 * known location, centres the camera on it and calls memListApi. Without the permission, it asks
 * for it, and onRequestPermissionsResult calls checkPermission again. memListApi sends the
 * position to the member list service and redraws every marker from the reply. The reload button
 * runs the same path again. mMap is assigned in onMapReady and myLocation in the location
 * callback, and both are read by checkPermission and memListApi.
 */
package com.zennotix.activities.map

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Build
import android.os.Bundle
import android.widget.ImageView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.tasks.OnSuccessListener
import com.google.gson.JsonObject
import com.dalnelix.cmcv2.dialogs.LoadingDialog
import com.zennotix.R
import com.zennotix.activities.MemberDetailActivity
import com.zennotix.adapters.MapsInfoWindowAdapter
import com.zennotix.network.ApiClient
import com.zennotix.network.ApiErrorModel
import com.zennotix.network.ApiResponse
import com.zennotix.network.NetworkScheduler
import com.zennotix.utils.AppPreference
import com.zennotix.utils.AppUtil
import com.zennotix.utils.LabelNum
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import timber.log.Timber
import java.util.Locale

/**
 * Shows nearby members as markers around the user's last known location.
 */
class MemberMapsActivity : RxAppCompatActivity(), OnMapReadyCallback, GoogleMap.OnInfoWindowClickListener,
    GoogleMap.OnMarkerClickListener {
    /**
     * Created in onCreate and read in checkPermission.
     */
    private lateinit var fusedLocationClient: FusedLocationProviderClient
    private lateinit var mMap: GoogleMap
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult to recognise this
     * activity's own location request.
     */
    val PERMISSION_REQUEST_CODE = 4
    /**
     * Set only in checkPermission's success callback when a location is available, just before
     * memListApi is called.
     */
    lateinit var myLocation: Location

    /**
     * Returning true consumes the click, so the map's default marker handling is replaced by just
     * opening the info window.
     */
    override fun onMarkerClick(marker: Marker?): Boolean {
        marker?.showInfoWindow()
        return true
    }

    /**
     * The marker title holds the member's TMEMID, set in memListApi. BACK carries the NEARBY label
     * number as a string.
     */
    override fun onInfoWindowClick(marker: Marker?) {
        startActivity(
            Intent(
                this@MemberMapsActivity,
                MemberDetailActivity::class.java
            )
                .putExtra("TMEMID", marker?.title)
                .putExtra("BACK",LabelNum.NEARBY.num.toString())
        )
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_member_maps)

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        val mapFragment = supportFragmentManager
            .findFragmentById(R.id.map) as SupportMapFragment
        // onMapReady is called back later, and mMap is only assigned there.
        mapFragment.getMapAsync(this)

        findViewById<ImageView>(R.id.go_home).setOnClickListener {
            onBackPressed()
        }
        // Reload does nothing until onMapReady has assigned mMap, which then runs checkPermission.
        findViewById<ImageView>(R.id.iv_reload).setOnClickListener {
            if (::mMap.isInitialized) checkPermission()
        }

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this@MemberMapsActivity)
    }

    /**
     * The listeners and the adapter are installed before checkPermission, so markers added later
     * by memListApi respond to clicks.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        mMap.setOnInfoWindowClickListener(this)
        mMap.setOnMarkerClickListener(this)
        mMap.setInfoWindowAdapter(MapsInfoWindowAdapter(this@MemberMapsActivity))
        checkPermission()
    }

    /**
     * 地圖UI
     */
    private fun memListApi() {
        // The dialog is cancelled in both the success and the failure callbacks.
        LoadingDialog.show(this@MemberMapsActivity)
        var la = "0"
        var lo = "0"
        if (myLocation != null) {
            la = myLocation.latitude.toString()
            lo = myLocation.longitude.toString()
        }
        // The arguments are the device ID, package name, stored login key, member ID and ISOK
        // value, then the position as strings. Longitude is passed before latitude.
        ApiClient.instance.service.memlist(
            AppUtil().deviceID(this@MemberMapsActivity),
            AppUtil().getPackageName(this@MemberMapsActivity),
            AppPreference(this@MemberMapsActivity).getStringLOGINKEY(),
            AppPreference(this@MemberMapsActivity).getStringMEMID(),
            AppPreference(this@MemberMapsActivity).getISOK(),
            lo,
            la,
            "3"
        )
            .compose(NetworkScheduler.compose())
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : ApiResponse<JsonObject>(this@MemberMapsActivity) {

                // On failure the service error message is shown to the user and logged.
                override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
                    LoadingDialog.cancel()
                    Toast.makeText(this@MemberMapsActivity, apiErrorModel.message, Toast.LENGTH_SHORT).show()
                    Timber.e("Error Message: " + apiErrorModel.message)
                }

                override fun success(data: JsonObject) {
                    LoadingDialog.cancel()
                    Timber.e("memlist success: $data")
                    // A STATUS of "0" means the list can be drawn. Any other status shows the
                    // server's MSG text and leaves the existing markers in place.
                    if (data.get("STATUS").asString.equals("0")) {
                        val jsonArr = data.getAsJsonArray("LIST")

                        // All earlier markers are removed first, so a reload does not stack
                        // duplicates.
                        mMap.clear()
                        for (jObj in jsonArr) {
                            // LA and LO arrive as strings. A non-numeric value makes parseDouble
                            // throw out of success.
                            val position = LatLng(
                                java.lang.Double.parseDouble(jObj.asJsonObject.get("LA").asString),
                                java.lang.Double.parseDouble(jObj.asJsonObject.get("LO").asString)
                            )
                            // The icon depends on the user's own SEX and the other member's
                            // TISAUTH. For example, SEX "0" with TISAUTH "0" gives map_male2, and
                            // any SEX other than "0" picks a female icon.
                            var res: Int
                            // 地圖會員頭像標記
                            if (AppPreference(this@MemberMapsActivity).getStringSEX().equals("0")) {
                                // 自己是女生
                                if (jObj.asJsonObject.get("TISAUTH").asString.equals("0")) {
                                    res = R.drawable.map_male2
                                } else {
                                    res = R.drawable.map_male
                                }
                            } else {
                                // 自己是男生
                                if (jObj.asJsonObject.get("TISAUTH").asString.equals("0")) {
                                    res = R.drawable.map_female2
                                } else {
                                    res = R.drawable.map_female
                                }
                            }
                            // The title carries TMEMID for onInfoWindowClick. The snippet holds
                            // the whole member JSON as text.
                            mMap.addMarker(
                                MarkerOptions().position(position)
                                    .title(jObj.asJsonObject.get("TMEMID").asString)
                                    .snippet(jObj.toString())
                                    .icon(BitmapDescriptorFactory.fromResource(res))
                            )
                        }
                    } else {
                        // 其餘未知錯誤,顯示錯誤訊息
                        Toast.makeText(
                            this@MemberMapsActivity,
                            data.get("MSG").asString,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            })
    }

    private fun checkPermission() {
        var hasPermissions = true
        val PERMISSIONS = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)

        // Below API 23 the check is skipped and hasPermissions stays true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (permission in PERMISSIONS) {
                if (ActivityCompat.checkSelfPermission(
                        this,
                        permission
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    hasPermissions = false
                    break
                }
            }
        }
        if (hasPermissions) {
            // The my-location layer is enabled only after the permission is confirmed.
            mMap.isMyLocationEnabled = true
            // When the last location is null, the callback returns early: the camera does not move
            // and no member list is fetched.
            fusedLocationClient.lastLocation
                .addOnSuccessListener(OnSuccessListener<Location> { location ->
                    // Got last known location. In some rare situations this can be null.
                    if (location == null) return@OnSuccessListener
                    // 抓取當前定位
                    myLocation = location
                    // The reverse-geocoded address is only logged. Exceptions are caught so they
                    // do not stop the camera move and the API call.
                    val geocoder =
                        Geocoder(this@MemberMapsActivity, Locale.getDefault())
                    var addresses = emptyList<Address>()

                    try {
                        addresses = geocoder.getFromLocation(
                            myLocation.latitude,
                            myLocation.longitude,
                            1
                        )
                    } catch (e: Exception) {
                        Timber.e("Exception:" + e.message)
                    }

                    if (addresses.isEmpty()) {
                        Timber.e("No address found for the location")
                    } else {
                        val address = addresses[0]
                        Timber.e("address:" + address.getAddressLine(0))
                    }

                    Timber.e("latitude:" + location.latitude + ", longitude:" + location.longitude)
                    // Move the camera to the current location
                    val position = LatLng(location.latitude, location.longitude)
                    // The camera is centred on the device position at zoom level 14.
                    mMap.moveCamera(
                        CameraUpdateFactory.newLatLngZoom(
                            position,
                            14f
                        )
                    )
                    memListApi()
                })
        } else {
            // The user's answer arrives in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_REQUEST_CODE)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // Only a single granted fine-location result retries checkPermission. A denial, or an
            // interrupted request with empty arrays, shows the need_permission toast.
            if (permissions.size == 1 &&
                permissions[0] == Manifest.permission.ACCESS_FINE_LOCATION &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED
            ) {
                checkPermission()
            } else {
                Toast.makeText(this, R.string.need_permission, Toast.LENGTH_SHORT).show()
            }
        }
    }

}
