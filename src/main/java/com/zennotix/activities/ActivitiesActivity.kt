/*
 * Shows one of four lists chosen by an integer label from the launching intent, fetches its JSON
 * from the server and opens a detail screen for the tapped row. onCreate reads the label, and init
 * uses it to pick the toolbar title, the array key and the two field keys, start the matching
 * request, and attach the adapter to the shared activities list. When a request succeeds, the
 * reply is stored in jsonObject and refreshList rebuilds the rows in place and fills an optional
 * description. A tap reads the clicked element from that same stored reply and passes it on as a
 * JSON string, so rows and reply elements must stay in the same order. refreshList relies on
 * activityAdapter, which is assigned only at the end of init.
 */
package com.zennotix.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.dalnelix.cmcv2.dialogs.LoadingDialog
import com.zennotix.R
import com.zennotix.adapters.ActivityAdapter
import com.zennotix.adapters.ItemClick
import com.zennotix.network.ApiClient
import com.zennotix.network.ApiErrorModel
import com.zennotix.network.ApiResponse
import com.zennotix.network.NetworkScheduler
import com.zennotix.utils.AppPreference
import com.zennotix.utils.AppUtil
import com.zennotix.utils.LabelNum
import com.zennotix.utils.model.ActivityObj
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import timber.log.Timber
import java.util.ArrayList

class ActivitiesActivity : RxAppCompatActivity() {

    /**
     * Holds the last successful reply; it stays uninitialized until a success callback runs, and
     * both refreshList and row clicks read from it.
     */
    lateinit var jsonObject: JsonObject
    /**
     * The adapter keeps this same list instance, so refreshList clears and refills it rather than
     * replacing it.
     */
    val activities  = ArrayList<ActivityObj>()
    lateinit var activityAdapter:ActivityAdapter
    /**
     * Stays -1 when no label extra is given, which matches none of the branches in init.
     */
    var activityLabel = -1
    /**
     * title, content and arrayName are JSON keys set in init; for the AUTH label, each row reads
     * "Name" and "Address" from every element of the "Identification" array.
     */
    var title = ""
    var content = ""
    var arrayName = ""
    /**
     * Filled only from a Banner_Description reply, and otherwise stays empty when it is passed to
     * MixerActivity.
     */
    var bannerEmail = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_activities)

        if(intent.hasExtra("label")){
            activityLabel = intent.getIntExtra("label",-1)
        }

        this.init()
    }

    private fun init(){
        findViewById<ImageView>(R.id.go_back).setOnClickListener {
            this.onBackPressed()
        }

        // Each branch sets the keys before it starts its request, because refreshList reads them
        // when the reply arrives.
        if(activityLabel == LabelNum.ACTIVITY.num){
            findViewById<TextView>(R.id.function_title).text = getString(R.string.bar_games)
            arrayName = "ACTIVES"
            title = "TITLE"
            content = "ADATE"
            getActiveList()
        }else if(activityLabel == LabelNum.NEWS.num){
            findViewById<TextView>(R.id.function_title).text = getString(R.string.bar_company_service)
            arrayName = "FAQ"
            title = "TITLE"
            content = "ADATE"
            getNews()
        }else if(activityLabel == LabelNum.HIGHLIGHT.num){
            findViewById<TextView>(R.id.function_title).text = getString(R.string.bar_highlight)
            arrayName = "ACTIVITIES"
            title = "TITLE"
            content = "ADATE"
            getActiveHighlight()
        }else if(activityLabel == LabelNum.AUTH.num){
            findViewById<TextView>(R.id.function_title).text = getString(R.string.bar_company_location)
            arrayName = "Identification"
            title = "Name"
            content = "Address"
            identification()
        }else{
            this.onBackPressed()
        }

        findViewById<RecyclerView>(R.id.recycleActivity).layoutManager = LinearLayoutManager(this)
        // The adapter is created after the request has started, and it shares the activities list
        // that refreshList fills.
        activityAdapter = ActivityAdapter(activities,this)
        activityAdapter.setItemClickListener(itemClick())
        findViewById<RecyclerView>(R.id.recycleActivity).adapter = activityAdapter
    }

    /**
     * The position indexes the stored reply array directly; this works because refreshList adds
     * exactly one row per array element, in the same order.
     */
    inner class itemClick:ItemClick{
        override fun onItemClick(position: Int) {
            if(activityLabel == LabelNum.ACTIVITY.num){
                startActivity(Intent(this@ActivitiesActivity,MixerActivity::class.java)
                    .putExtra("data",jsonObject.getAsJsonArray(arrayName).get(position).asJsonObject.toString())
                    .putExtra("email",bannerEmail))
            }else if(activityLabel == LabelNum.NEWS.num){
                startActivity(Intent(this@ActivitiesActivity,NewsActivity::class.java)
                    .putExtra("data",jsonObject.getAsJsonArray(arrayName).get(position).asJsonObject.toString())
                    .putExtra("label",activityLabel))
            }else if(activityLabel == LabelNum.HIGHLIGHT.num){
                startActivity(Intent(this@ActivitiesActivity,NewsActivity::class.java)
                    .putExtra("data",jsonObject.getAsJsonArray(arrayName).get(position).asJsonObject.toString())
                    .putExtra("label",activityLabel))
            }else if(activityLabel == LabelNum.AUTH.num){
                // Unlike NEWS and HIGHLIGHT, this branch sends no label extra.
                startActivity(Intent(this@ActivitiesActivity,ServiceCenterActivity::class.java)
                    .putExtra("data",jsonObject.getAsJsonArray(arrayName).get(position).asJsonObject.toString()))
            }
        }
    }

    /**
     * Sends the device id, package name and stored member id; getActiveList sends the same three,
     * while getActiveHighlight and getNews send no member id.
     */
    fun identification(){
        LoadingDialog.show(this)

        // bindUntilEvent ends the subscription when the activity is destroyed, so its callbacks do
        // not run against a destroyed screen.
        ApiClient.instance.service.identification(
            AppUtil().deviceID(this),
            AppUtil().getPackageName(this),
            AppPreference(this).getStringMEMID())
            .compose(NetworkScheduler.compose())
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : ApiResponse<JsonObject>(this) {
                override fun success(data: JsonObject) {
                    jsonObject = data
                    Timber.e("identification success: ${data.toString()}")
                    refreshList()
                }
                // On failure the stored reply and the list are left unchanged, so a first load
                // that fails leaves the list empty.
                override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
                    LoadingDialog.cancel()

                    Toast.makeText(
                        this@ActivitiesActivity,
                        apiErrorModel.message,
                        Toast.LENGTH_SHORT
                    ).show()
                    Timber.e("Error Message: " + apiErrorModel.message)

                }

            })
    }

    fun getActiveList(){
        LoadingDialog.show(this)

        ApiClient.instance.service.activeList(
            AppUtil().deviceID(this),
            AppUtil().getPackageName(this),
            AppPreference(this).getStringMEMID())
            .compose(NetworkScheduler.compose())
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : ApiResponse<JsonObject>(this) {
                override fun success(data: JsonObject) {
                    jsonObject = data
                    Timber.e("identification success: ${data.toString()}")
                    refreshList()
                }
                override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
                    LoadingDialog.cancel()
                    Toast.makeText(
                        this@ActivitiesActivity,
                        apiErrorModel.message,
                        Toast.LENGTH_SHORT
                    ).show()
                    Timber.e("Error Message: " + apiErrorModel.message)
                }
            })
    }

    fun getActiveHighlight(){
        LoadingDialog.show(this)

        ApiClient.instance.service.activityHighlight(
            AppUtil().deviceID(this),
            AppUtil().getPackageName(this))
            .compose(NetworkScheduler.compose())
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : ApiResponse<JsonObject>(this) {
                override fun success(data: JsonObject) {
                    jsonObject = data
                    Timber.e("identification success: ${data.toString()}")
                    refreshList()
                }
                override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
                    LoadingDialog.cancel()
                    Toast.makeText(
                        this@ActivitiesActivity,
                        apiErrorModel.message,
                        Toast.LENGTH_SHORT
                    ).show()
                    Timber.e("Error Message: " + apiErrorModel.message)
                }
            })
    }

    fun getNews(){
        LoadingDialog.show(this)

        ApiClient.instance.service.news(
            AppUtil().deviceID(this),
            AppUtil().getPackageName(this))
            .compose(NetworkScheduler.compose())
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : ApiResponse<JsonObject>(this) {
                override fun success(data: JsonObject) {
                    jsonObject = data
                    Timber.e("identification success: ${data.toString()}")
                    refreshList()
                }
                override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
                    LoadingDialog.cancel()
                    Toast.makeText(
                        this@ActivitiesActivity,
                        apiErrorModel.message,
                        Toast.LENGTH_SHORT
                    ).show()
                    Timber.e("Error Message: " + apiErrorModel.message)
                }
            })
    }

    /**
     * Called from every success callback. It closes the loading dialog, rebuilds the rows, then
     * fills tv_desc.
     */
    fun refreshList(){
        LoadingDialog.cancel()
        activities.clear()

        // The reply must contain the chosen array, and every element must hold both keys as
        // strings; this loop has no try block, so a missing key stops the rebuild partway through.
        for (jObj in jsonObject.getAsJsonArray(arrayName)){
            activities.add(ActivityObj(jObj.asJsonObject.get(title).asString,jObj.asJsonObject.get(content).asString))
        }

        // The list was changed in place, so the adapter is told to redraw every row.
        activityAdapter.notifyDataSetChanged()

        // AUTH and ACTIVITY replies carry their description as the first element of a
        // Banner_Description array with Note and Email fields; the other labels use a top-level
        // NOTE string.
        if(activityLabel == LabelNum.AUTH.num || activityLabel == LabelNum.ACTIVITY.num){
            // Steps run in order inside the try block, so a reply of [{"Note":"x"}] shows "x" and
            // then throws on the missing Email, leaving bannerEmail unchanged.
            try {
                if (jsonObject.has("Banner_Description")) {
                    findViewById<TextView>(R.id.tv_desc).text = jsonObject.getAsJsonArray("Banner_Description").get(0).asJsonObject.get("Note").asString
                    findViewById<TextView>(R.id.tv_desc).visibility = View.VISIBLE
                    bannerEmail = jsonObject.getAsJsonArray("Banner_Description").get(0).asJsonObject.get("Email").asString
                }
            } catch (e: Exception) {
                // a malformed description is ignored
            }
        }else {
            // If NOTE is absent, tv_desc keeps whatever the layout gave it, and its visibility is
            // left unchanged.
            try {
                if (jsonObject.has("NOTE")) {
                    findViewById<TextView>(R.id.tv_desc).text = jsonObject.get("NOTE").asString
                    findViewById<TextView>(R.id.tv_desc).visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                // a malformed note is ignored
            }
        }
    }
}
