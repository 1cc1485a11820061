/*
 * Loads the member's profile from the server into an edit form, manages three profile image slots,
 * and sends the save request. onCreate fills the education and city spinners from string arrays,
 * then calls myDataApi; its success callback fills the fields, loads any stored images and locks
 * the identity fields for authenticated members; go_next saves the form through SaveClickListener
 * and mydatasave. Every image slot goes through the same chain: a click sets clickNumber,
 * checkPermission may detour through the permission prompt, dialogImage offers a gallery pick or a
 * delete, and the gallery result comes back through onActivityResult to
 * setPhotoView. All steps after the click read clickNumber to pick the slot. pic1–pic3 and
 * uploadPic1–uploadPic3 together decide whether a slot counts as filled.
 */
package com.zennotix.activities.profile

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat

import com.bumptech.glide.Glide
import com.google.gson.JsonObject
import com.dalnelix.cmcv2.dialogs.LoadingDialog
import com.zennotix.R
import com.zennotix.network.ApiClient
import com.zennotix.network.ApiErrorModel
import com.zennotix.network.ApiResponse
import com.zennotix.network.NetworkScheduler
import com.zennotix.utils.AppPreference
import com.zennotix.utils.AppUtil
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import com.trello.rxlifecycle2.kotlin.bindUntilEvent

import kotlinx.android.synthetic.main.activity_member_modify.*

import okhttp3.MediaType
import okhttp3.RequestBody

import timber.log.Timber

import kotlin.text.Charsets

class MemberModifyActivity: RxAppCompatActivity() {

    /**
     * Request codes. PHOTO_FROM_GALLERY is matched in onActivityResult and PERMISSION_REQUEST_CODE
     * in onRequestPermissionsResult, so each must keep its value at both the sending call and its
     * handler.
     */
    private companion object {
        val PHOTO_FROM_GALLERY = 0
        val PHOTO_FROM_CAMERA = 1
        val VIDEO_FROM_GALLERY = 2
        val VIDEO_FROM_CAMERA = 3
        val PERMISSION_REQUEST_CODE = 4
        val FILE_PREVIEW = 5
    }

    /**
     * Slot (1–3) that the current pick or delete targets. It is read again after the asynchronous
     * permission and gallery round-trips, so it must not change before those results arrive; 0
     * makes dialogImage treat the slot as empty.
     */
    var clickNumber = 0
    /**
     * Set by setPhotoView when a gallery image is shown in the matching slot, and cleared by
     * deletePhoto.
     */
    var uploadPic1 = false
    var uploadPic2 = false
    var uploadPic3 = false

    /**
     * Image URLs from the server; an empty string means the slot has no stored image, and
     * deletePhoto resets it to that.
     */
    var pic1 = ""
    var pic2 = ""
    var pic3 = ""

    /**
     * Spinner labels; the server exchanges EDU and CITY as positions in these lists, so array
     * order must match its codes.
     */
    var eduStrings: List<String> = emptyList()
    var cityStrings: List<String> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_member_modify)

        go_back.setOnClickListener {
            onBackPressed()
        }

        eduStrings = resources.getStringArray(R.array.label_search_edu_option).toList()
        cityStrings = resources.getStringArray(R.array.label_search_city_option).toList()

        val eduAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, eduStrings)
        val cityAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, cityStrings)
        spinner_edu.adapter = eduAdapter
        spinner_city.adapter = cityAdapter

        // Runs after the adapters are attached, so setSelection in the success callback has items
        // to select.
        myDataApi()

        iv_pic1.setOnClickListener {
            clickNumber = 1
            checkPermission()
        }

        iv_pic2.setOnClickListener {
            clickNumber = 2
            checkPermission()
        }

        iv_pic3.setOnClickListener {
            clickNumber = 3
            checkPermission()
        }

        // Saving goes through SaveClickListener and mydatasave.
        go_next.setOnClickListener(SaveClickListener(this))
    }

    /**
     * Sends the device ID, package name, stored login key, member ID, ISOK and two "0" flags, and
     * fills the form from the reply.
     */
    private fun myDataApi() {
        LoadingDialog.show(this)
        val observable = ApiClient.instance
            .service
            .myData(AppUtil().deviceID(this),
                AppUtil().getPackageName(this),
                AppPreference(this).getStringLOGINKEY(),
                AppPreference(this).getStringMEMID(),
                AppPreference(this).getISOK(),
                "0",
                "0")
            .compose(NetworkScheduler.compose())

        // The subscription is disposed on DESTROY, so the callbacks never touch the views of a
        // destroyed activity.
        observable.bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : ApiResponse<JsonObject>(this@MemberModifyActivity) {
                override fun success(data: JsonObject) {
                    LoadingDialog.cancel()
                    Timber.e("myData success: $data")
                    // Only STATUS "0" fills the form; any other status just closes the loading
                    // dialog.
                    if (data["STATUS"].asString == "0") {
                        edit_firstname.setText(data["FIRSTNAME"].asString)   //姓
                        edit_cname.setText(data["CNAME"].asString)   //名
                        // "0" selects female and any other value selects male; mydatasave sends
                        // the reverse mapping.
                        if (data["SEX"].asString == "0") {  //0:女 1:男
                            radio_female.isChecked = true
                        } else {
                            radio_male.isChecked = true
                        }
                        edit_height.setText(data["HEIGHT"].asString)   //身高

                        val birth = data["BIRTH"].asString
                        // An eight-digit yyyymmdd value gets slashes, e.g. "19900512" becomes
                        // "1990/05/12"; any other length is shown as received.
                        if (birth.length == 8){
                            edit_birth.setText(birth.substring(0,4)
                                    + "/" + birth.substring(4,6)
                                    + "/" + birth.substring(6,8))
                        } else {
                            edit_birth.setText(birth)
                        }
                        edit_job.setText(data["JOB"].asString)   //工作
                        edit_email.setText(data["EMAIL"].asString)   //信箱
                        edit_info.setText(data["INFO"].asString)   //自我介紹

                        pic1 = data["PIC1"].asString
                        pic2 = data["PIC2"].asString
                        pic3 = data["PIC3"].asString

                        // An empty URL leaves the slot's current drawable in place.
                        if (pic1.isNotEmpty()) {
                            Glide.with(this@MemberModifyActivity)
                                .load(pic1)
                                .into(iv_pic1)
                        }
                        if (pic2.isNotEmpty()) {
                            Glide.with(this@MemberModifyActivity)
                                .load(pic2)
                                .into(iv_pic2)
                        }
                        if (pic3.isNotEmpty()) {
                            Glide.with(this@MemberModifyActivity)
                                .load(pic3)
                                .into(iv_pic3)
                        }
                        // CITY and EDU must be numeric strings that are valid positions in
                        // cityStrings and eduStrings; toInt throws on anything else.
                        spinner_city.setSelection(data["CITY"].asString.toInt())    //所在城市
                        spinner_edu.setSelection(data["EDU"].asString.toInt())   //學歷
                        // Authenticated members cannot change name, birth date, height, sex, city
                        // or education; job, email, info and photos stay editable.
                        if (data["ISAUTH"].asString == "1") {

                            edit_firstname.isEnabled = false
                            edit_cname.isEnabled = false
                            edit_birth.isEnabled = false
                            edit_height.isEnabled = false

                            radio_female.isEnabled = false
                            radio_male.isEnabled = false

                            spinner_city.isEnabled = false
                            spinner_edu.isEnabled = false
                        }

                    }

                }

                // Closes the loading dialog and shows the server's message as a toast.
                override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
                    LoadingDialog.cancel()
                    Toast.makeText(this@MemberModifyActivity, apiErrorModel.message, Toast.LENGTH_SHORT).show()
                    Timber.e("Error Message: ${apiErrorModel.message}")
                }
            })
    }

    //保存資料
    internal fun mydatasave() {

        // Each field becomes a text/plain part; the device ID and package name are encoded as
        // UTF-8 bytes first.
        val UDID = RequestBody.create(MediaType.parse("text/plain"), AppUtil().deviceID(this).toByteArray(Charsets.UTF_8))
        val APPID = RequestBody.create(MediaType.parse("text/plain"), AppUtil().getPackageName(this).toByteArray(Charsets.UTF_8))
        val LOGINKEY = RequestBody.create(MediaType.parse("text/plain"), AppPreference(this).getStringLOGINKEY())
        val MEMID = RequestBody.create(MediaType.parse("text/plain"), AppPreference(this).getStringMEMID())

        // Uses the same ISOK preference that myDataApi sends.
        val ISAUTH = RequestBody.create(MediaType.parse("text/plain"), AppPreference(this).getISOK())
        val ISALBUM = RequestBody.create(MediaType.parse("text/plain"), "0")
        val ISMSG = RequestBody.create(MediaType.parse("text/plain"), "0")
        //email
        val EMAIL = RequestBody.create(MediaType.parse("text/plain"), edit_email.text.toString())
        //第一個名字
        val FIRSTNAME = RequestBody.create(MediaType.parse("text/plain"), edit_firstname.text.toString())

        //第二個名字
        val CNAME = RequestBody.create(MediaType.parse("text/plain"), edit_cname.text.toString())

        //性別
        val SEX = RequestBody.create(MediaType.parse("text/plain"), if (radio_male.isChecked) "1" else "0")
        //身高
        val HEIGHT = RequestBody.create(MediaType.parse("text/plain"), edit_height.text.toString())
        //生日
        val BIRTH = RequestBody.create(MediaType.parse("text/plain"), edit_birth.text.toString().replace("/", ""))
        //學歷
        val EDU = RequestBody.create(MediaType.parse("text/plain"), spinner_edu.selectedItemPosition.toString())
        //所在城市
        val CITY = RequestBody.create(MediaType.parse("text/plain"), spinner_city.selectedItemPosition.toString())
        //工作
        val JOB = RequestBody.create(MediaType.parse("text/plain"), edit_job.text.toString())
        //自我介紹
        val INFO = RequestBody.create(MediaType.parse("text/plain"), edit_info.text.toString())

        LoadingDialog.show(this@MemberModifyActivity)
        val observable = ApiClient.instance
            .service
            .myDataSave(
                UDID,
                APPID, LOGINKEY, MEMID, ISAUTH, ISALBUM, ISMSG, EMAIL, FIRSTNAME, CNAME, SEX, HEIGHT, BIRTH, EDU, CITY, JOB, INFO
            )
            .compose(NetworkScheduler.compose())

        observable.bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : ApiResponse<JsonObject>(this@MemberModifyActivity) {
                // Success only closes the loading dialog and logs; the form keeps its current
                // values.
                override fun success(data: JsonObject) {
                    LoadingDialog.cancel()
                    Timber.e("mydatasave success: $data")
                }

                override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
                    LoadingDialog.cancel()
                    Toast.makeText(this@MemberModifyActivity, apiErrorModel.message, Toast.LENGTH_SHORT).show()
                    Timber.e("Error Message: ${apiErrorModel.message}")
                }
            })
    }

    /**
     * Both storage permissions are needed. If they are missing, the request's result comes back to
     * onRequestPermissionsResult, which calls this method again.
     */
    private fun checkPermission() {
        val PERMISSIONS = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        if (hasPermissions(this, *PERMISSIONS)) {
            dialogImage()
        } else {
            ActivityCompat.requestPermissions(
                this,
                PERMISSIONS,
                PERMISSION_REQUEST_CODE
            )
        }
    }

    /**
     * Returns true below Android M, where permissions are granted at install, or when context is
     * null; otherwise returns false at the first permission not granted.
     */
    private fun hasPermissions(
        context: Context?,
        vararg permissions: String
    ): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null) {
            for (permission in permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false
                }
            }
        }
        return true
    }

    private fun dialogImage() {
        // A slot counts as filled if it has a server URL or a gallery pick from this session; only
        // then is deletion offered.
        val hasImage = when (clickNumber) {
            1 -> {
                pic1.isNotEmpty() || uploadPic1
            }

            2 -> {
                pic2.isNotEmpty() || uploadPic2
            }

            3 -> {
                pic3.isNotEmpty() || uploadPic3
            }

            else -> {
                false
            }
        }

        Timber.e("hasImage:$hasImage")


        // Item positions are fixed: 0 opens the album and 1 deletes, and the listener below relies
        // on this order.
        val items = if (hasImage) arrayOf(getString(R.string.go_album), getString(R.string.delete_photo))
        else arrayOf(getString(R.string.go_album))
        val builder =
            AlertDialog.Builder(this)

        builder.setTitle(R.string.choose_one_photo)

        builder.setItems(items) { _, which ->

            when (which) {
                0 -> {
                    toAlbumGetPhoto()
                }

                1 -> {
                    deletePhoto()
                }
            }

        }.setPositiveButton(R.string.dialog_cancel, DialogImageCancelListener)

        builder.show()
    }

    /**
     * Clears the slot's image and resets both its URL and its flag, so the next dialog for that
     * slot offers only the album.
     */
    fun deletePhoto() {
        when (clickNumber) {
            1 -> {
                Glide.with(this)
                    .load(android.R.color.transparent)
                    .into(iv_pic1)
                uploadPic1 = false
                pic1 = ""
            }

            2 -> {
                Glide.with(this)
                    .load(android.R.color.transparent)
                    .into(iv_pic2)
                uploadPic2 = false
                pic2 = ""
            }

            3 -> {
                Glide.with(this)
                    .load(android.R.color.transparent)
                    .into(iv_pic3)
                uploadPic3 = false
                pic3 = ""
            }
        }
    }

    /**
     * The picked image comes back through onActivityResult with PHOTO_FROM_GALLERY, which passes
     * it to setPhotoView for the slot in clickNumber.
     */
    fun toAlbumGetPhoto() {
        val openAlbumIntent = Intent(Intent.ACTION_GET_CONTENT)
        openAlbumIntent.type = "image/*"
        startActivityForResult(openAlbumIntent, PHOTO_FROM_GALLERY)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only gallery results are handled; results for any other request code are ignored.
        when (requestCode) {

            PHOTO_FROM_GALLERY -> {

                when (resultCode) {
                    RESULT_OK -> {
                        val selectedImage = data!!.data!!
                        setPhotoView(selectedImage)
                    }

                    RESULT_CANCELED ->
                        Timber.e("getImageResult:$resultCode")
                }

            }
        }

    }

    /**
     * Shows the picked image in the slot named by clickNumber and sets that slot's upload flag;
     * the slot's URL field is left unchanged.
     */
    fun setPhotoView(uri: Uri) {
        when (clickNumber) {
            1 -> {
                Glide.with(this)
                    .load(uri)
                    .into(iv_pic1)
                uploadPic1 = true
            }

            2 -> {
                Glide.with(this)
                    .load(uri)
                    .into(iv_pic2)
                uploadPic2 = true
            }

            3 -> {
                Glide.with(this)
                    .load(uri)
                    .into(iv_pic3)
                uploadPic3 = true
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // When both grants succeed, checkPermission runs again, now passes, and opens the image
        // dialog; otherwise a toast explains that permission is needed.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            if (grantResults.isNotEmpty()
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                checkPermission()
            } else {
                Toast.makeText(this, R.string.need_permission, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
