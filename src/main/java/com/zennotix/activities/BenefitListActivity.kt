/*
 * Lists the items of one benefit category, whose id and title arrive as extras from
 * BenefitActivity, and opens a tapped item in NewsActivity. onCreate sets the title, starts the
 * request, then builds the linear list and its adapter over activities. On success the raw
 * Benefits_List array is kept in jArrBenefits, and the TITLE and ADATE of each element are copied
 * into activities, so both hold the same items at the same indices. The click handler depends on
 * that: it sends the raw element at the tapped position as JSON text.
 */
package com.zennotix.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.JsonArray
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
import kotlinx.android.synthetic.main.activity_benefit_list.*
import timber.log.Timber

class BenefitListActivity : RxAppCompatActivity() {

    lateinit var activityAdapter: ActivityAdapter
    /**
     * Display models for the adapter, one per element of jArrBenefits and in the same order.
     */
    val activities = ArrayList<ActivityObj>()
    /**
     * Assigned only in success, before activities is filled and the adapter is refreshed.
     */
    lateinit var jArrBenefits:JsonArray

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_benefit_list)

        ivBack.setOnClickListener { onBackPressed() }
        // Shows the Contractor value that BenefitActivity put in the "title" extra.
        tvTitle.text = intent.getStringExtra("title")

        // The success callback uses activityAdapter, which is assigned in the lines below this
        // call.
        getBenefitList()

        recycleBenefitList.layoutManager = LinearLayoutManager(this)
        activityAdapter = ActivityAdapter(activities,this)
        activityAdapter.setItemClickListener(itemClick())
        recycleBenefitList.adapter = activityAdapter
    }

    inner class itemClick: ItemClick{
        override fun onItemClick(position: Int) {
            // Sends the whole raw JSON object as a string, so NewsActivity receives every field
            // and not only TITLE and ADATE. It also forwards LabelNum.BENEFIT.num as the label and
            // the category id this screen received.
            startActivity(Intent(this@BenefitListActivity,NewsActivity::class.java)
                .putExtra("data",jArrBenefits[position].asJsonObject.toString())
                .putExtra("label",LabelNum.BENEFIT.num)
                .putExtra("id",intent.getStringExtra("id")))
        }
    }

    private fun getBenefitList() {
        // The dialog is cancelled at the start of both failure and success.
        LoadingDialog.show(this)
        ApiClient.instance.service
            .getBenefitList(AppUtil().deviceID(this), AppUtil().getPackageName(this),
                AppPreference(this).getStringMEMID(),intent.getStringExtra("id"))
            .compose(NetworkScheduler.compose())
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : ApiResponse<JsonObject>(this) {
                override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
                    LoadingDialog.cancel()
                    Toast.makeText(this@BenefitListActivity,apiErrorModel.message, Toast.LENGTH_SHORT).show()
                    Timber.e("Error Message: " + apiErrorModel.message)
                }

                override fun success(data: JsonObject) {
                    LoadingDialog.cancel()
                    Timber.e("getBenefitList success: $data")

                    // Takes the first element of Benefits_Description, and an empty array makes
                    // get(0) throw. The note is displayed only when it is non-empty.
                    val obj = data.getAsJsonArray("Benefits_Description").get(0)
                    val note = obj.asJsonObject.get("Note").asString
                    if (note.isNotEmpty()){
                        tvNote.text = note
                        tvNote.visibility = View.VISIBLE
                    }

                    // Kept so the click handler can index it with the same position as activities.
                    jArrBenefits = data.getAsJsonArray("Benefits_List")

                    for (j in jArrBenefits){
                        // Every element must carry TITLE and ADATE, because asString on a missing
                        // key fails.
                        activities.add(ActivityObj(
                            j.asJsonObject.get("TITLE").asString,
                            j.asJsonObject.get("ADATE").asString
                        ))
                    }
                    activityAdapter.notifyDataSetChanged()

                    // Checked after the items are appended, so an empty Benefits_List shows
                    // tvNoData; nothing here hides it again.
                    if (activities.size==0){
                        tvNoData.visibility = View.VISIBLE
                    }

                }
            })
    }

}
