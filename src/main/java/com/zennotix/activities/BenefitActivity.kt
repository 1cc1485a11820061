/*
 * Shows a three-column grid of benefit entries fetched from the server, and opens a detail list
 * for the entry that is tapped. onCreate wires the back button, builds the grid and adapter over
 * the shared benefits list in init, then calls getBenefitList. That request is tied to the
 * activity's DESTROY event, and its success callback fills benefits and refreshes the adapter. A
 * tap reads Id and Contractor from the object at that position and passes them to
 * BenefitListActivity as the extras "id" and "title".
 */
package com.zennotix.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.dalnelix.cmcv2.dialogs.LoadingDialog
import com.zennotix.R
import com.zennotix.adapters.BenefitAdapter
import com.zennotix.adapters.ItemClick
import com.zennotix.network.ApiClient
import com.zennotix.network.ApiErrorModel
import com.zennotix.network.ApiResponse
import com.zennotix.network.NetworkScheduler
import com.zennotix.utils.AppPreference
import com.zennotix.utils.AppUtil
import com.zennotix.utils.GridSpacingItemDecoration
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import kotlinx.android.synthetic.main.activity_benefit.*
import org.json.JSONException
import timber.log.Timber

class BenefitActivity : RxAppCompatActivity() {

    lateinit var benefitAdapter:BenefitAdapter
    /**
     * The adapter gets this list by reference, so it sees items added later only after
     * notifyDataSetChanged is called.
     */
    val benefits = ArrayList<JsonObject>()
    lateinit var jArrBenefits:JsonArray

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_benefit)

        iv_back.setOnClickListener { onBackPressed() }

        // init runs first so that benefitAdapter is set before success calls notifyDataSetChanged
        // on it.
        init()
        getBenefitList()
    }

    private fun init(){
        recycleBenefit.layoutManager = GridLayoutManager(this, 3)
        benefitAdapter = BenefitAdapter(benefits,this)
        benefitAdapter.setItemClickListener(ListItemClick())
        recycleBenefit.adapter = benefitAdapter

        // Passes the same span count of 3 as the GridLayoutManager, so the decoration and the
        // layout agree on the number of columns.
        recycleBenefit.addItemDecoration(GridSpacingItemDecoration(3, 30, false))
    }

    inner class ListItemClick : ItemClick {
        /**
         * The position indexes benefits directly, so the adapter must show that list in the same
         * order. Each object needs Id and Contractor, because asString on a missing key fails.
         */
        override fun onItemClick(position: Int) {
            startActivity(
                Intent(this@BenefitActivity, BenefitListActivity::class.java)
                    .putExtra("id",benefits[position].get("Id").asString)
                    .putExtra("title",benefits[position].get("Contractor").asString))
        }
    }

    private fun getBenefitList() {
        // The dialog shown here is cancelled first thing in both failure and success, so either
        // outcome closes it.
        LoadingDialog.show(this)
        ApiClient.instance.service
            .getBenefit(AppUtil().deviceID(this), AppUtil().getPackageName(this), AppPreference(this).getStringMEMID())
            .compose(NetworkScheduler.compose())
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : ApiResponse<JsonObject>(this) {
                override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
                    LoadingDialog.cancel()
                    Toast.makeText(this@BenefitActivity,apiErrorModel.message, Toast.LENGTH_SHORT).show()
                    Timber.e("Error Message: " + apiErrorModel.message)
                }

                override fun success(data: JsonObject) {
                    LoadingDialog.cancel()
                    Timber.e("getBenefitList success: $data")

                    try {
                        // Only the first element of Banner_Description is used; a missing or empty
                        // array or a missing Note counts as no note. The note is shown only when it
                        // is non-empty; otherwise tv_note keeps its layout visibility.
                        val obj = data.getAsJsonArray("Banner_Description")?.firstOrNull()
                        val note = obj?.asJsonObject?.get("Note")?.asString.orEmpty()
                        if (note.isNotEmpty()){
                            tv_note.text = note
                            tv_note.visibility = View.VISIBLE
                        }

                        // Elements are appended to benefits without clearing it first, so a second
                        // successful call would list every entry twice.
                        val jArrBenefits = data.getAsJsonArray("Benefits")
                        for (j in jArrBenefits){
                            benefits.add(j.asJsonObject)
                        }
                        // A single full refresh after all items are added, instead of one
                        // notification per item.
                        benefitAdapter.notifyDataSetChanged()

                    }catch (e: JSONException){

                    }



                }
            })
    }
}
