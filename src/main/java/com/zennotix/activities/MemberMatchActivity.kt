/*
 * Shows the signed-in member a three-column grid of matched members, fetched 50 at a time from the
 * memlist API and extended with the next page whenever the list is scrolled to the bottom.
 * memListApi sends the current page number, and apiResponseSuccess appends the returned rows to
 * matchs, which is the same list the adapter draws from. The counters data_seek and data_total and
 * the flags isContinue and isLoading decide whether a bottom-scroll may start another request.
 * Tapping a cell opens MemberDetailActivity for that member.
 */
package com.zennotix.activities

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.dalnelix.cmcv2.dialogs.LoadingDialog
import com.zennotix.R
import com.zennotix.adapters.ItemClick
import com.zennotix.adapters.MatchAdapter
import com.zennotix.network.ApiClient
import com.zennotix.network.ApiErrorModel
import com.zennotix.network.ApiResponse
import com.zennotix.network.NetworkScheduler
import com.zennotix.utils.AppPreference
import com.zennotix.utils.AppUtil
import com.zennotix.utils.GridSpacingItemDecoration
import com.zennotix.utils.LabelNum
import com.zennotix.utils.model.MemberObj
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import timber.log.Timber

class MemberMatchActivity : RxAppCompatActivity() {
    lateinit var matchAdapter: MatchAdapter
    /**
     * One-based page number sent with each request. It starts at the first page and only ever
     * increases.
     */
    var data_seek = 1
    val data_count = 50
    /**
     * The value -1 means the total is not yet known. It is set once, from TC in the first
     * successful response, and never refreshed.
     */
    var data_total = -1
    /**
     * This is true only while the server reports more rows than the pages loaded so far. It stays
     * false until the first response arrives.
     */
    var isContinue = false
    /**
     * Blocks overlapping requests, because the scroll callback keeps firing while the list sits at
     * the bottom. It is cleared in both success and failure.
     */
    var isLoading = false
    /**
     * The adapter holds this very instance, so adding rows here and notifying the adapter is what
     * updates the grid.
     */
    val matchs = ArrayList<MemberObj>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_member_match)
        findViewById<ImageView>(R.id.go_home).setOnClickListener { onBackPressed() }
        init()
        memListApi()
    }

    private fun init() {
        findViewById<RecyclerView>(R.id.recycleMember).layoutManager = GridLayoutManager(this, 3)
        matchAdapter = MatchAdapter(matchs, this)
        matchAdapter.setItemClickListener(itemClick())
        findViewById<RecyclerView>(R.id.recycleMember).adapter = matchAdapter
        // The span count of 3 matches the GridLayoutManager's three columns, so the spacing lines
        // up with the cells.
        findViewById<RecyclerView>(R.id.recycleMember).addItemDecoration(GridSpacingItemDecoration(3, 30, false))
        findViewById<RecyclerView>(R.id.recycleMember).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // canScrollVertically(1) returning false means the bottom edge is reached.
                if (!recyclerView.canScrollVertically(1)) {
                    Timber.e("onScrolled:T")
                    if (isContinue && !isLoading) {
                        // memListApi reads data_seek while building the request, so the page must
                        // be advanced before the call; a page that fails is stepped back again.
                        data_seek++
                        memListApi()
                    }
                }
            }
        })
    }

    private fun memListApi() {
        LoadingDialog.show(this)
        isLoading = true
        // The arguments are the device ID, package name, login key and member ID, then fixed
        // filter values, then the page size and page number as strings.
        ApiClient.instance.service.memlist(
            AppUtil().deviceID(this@MemberMatchActivity),
            AppUtil().getPackageName(this@MemberMatchActivity),
            AppPreference(this@MemberMatchActivity).getStringLOGINKEY(),
            AppPreference(this@MemberMatchActivity).getStringMEMID(),
            "0",
            "0",
            "0",
            "4",
            "",
            data_count.toString(),
            data_seek.toString()
        ).compose(NetworkScheduler.compose())
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : ApiResponse<JsonObject>(this@MemberMatchActivity) {
                override fun success(data: JsonObject) {
                    LoadingDialog.cancel()
                    isLoading = false
                    Timber.e("memlist success: %s", data.toString())
                    apiResponseSuccess(data)
                }

                override fun failure(code: Int, error: ApiErrorModel) {
                    LoadingDialog.cancel()
                    isLoading = false
                    if (data_seek > 1) data_seek--
                    Toast.makeText(this@MemberMatchActivity, error.message, Toast.LENGTH_SHORT).show()
                    Timber.e("Error Message: %s", error.message)
                }
            })
    }

    private fun apiResponseSuccess(data: JsonObject) {
        // Rows are read only when STATUS is "0". Any other status leaves the grid unchanged, with
        // the loading state already cleared, and steps a next page back so it is asked for again.
        if (data["STATUS"].asString == "0") {
            if (data_total == -1) {
                data_total = data["TC"].asString.toInt()
            }
            // Example with TC = 120: page 1 gives 120 > 50, so true; page 2 gives 120 > 100, so
            // true; page 3 gives 120 > 150, so false and scrolling stops requesting.
            isContinue = data_total > data_count * data_seek
            // Each element must carry all fifteen keys. A missing key makes the lookup return
            // null, and the following asString call throws.
            for (jObj in data.getAsJsonArray("LIST")) {
                val TMEMID = jObj.asJsonObject["TMEMID"].asString
                val PIC = jObj.asJsonObject["PIC"].asString
                val CNAME = jObj.asJsonObject["CNAME"].asString
                val AGE = jObj.asJsonObject["AGE"].asString
                val STAR = jObj.asJsonObject["STAR"].asString
                val EDU = jObj.asJsonObject["EDU"].asString
                val JOB = jObj.asJsonObject["JOB"].asString
                val CITY = jObj.asJsonObject["CITY"].asString
                val TISAUTH = jObj.asJsonObject["TISAUTH"].asString
                val ISONLINE = jObj.asJsonObject["ISONLINE"].asString
                val LO = jObj.asJsonObject["LO"].asString
                val LA = jObj.asJsonObject["LA"].asString
                val SNO = jObj.asJsonObject["SNO"].asString
                val ISFAVORITE = jObj.asJsonObject["ISFAVORITE"].asString
                val ISBLACK = jObj.asJsonObject["ISBLACK"].asString
                matchs.add(
                    MemberObj(
                        TMEMID,
                        PIC,
                        CNAME,
                        AGE,
                        STAR,
                        EDU,
                        JOB,
                        CITY,
                        TISAUTH,
                        ISONLINE,
                        LO,
                        LA,
                        SNO,
                        ISFAVORITE,
                        ISBLACK
                    )
                )
            }
            // Redraws the whole grid, even though rows are only appended at the end.
            matchAdapter.notifyDataSetChanged()
        } else if (data_seek > 1) {
            data_seek--
        }
    }

    /**
     * The position indexes matchs directly. The BACK extra carries the number of LabelNum.MATCH as
     * a string.
     */
    inner class itemClick : ItemClick {
        override fun onItemClick(position: Int) {
            startActivity(
                Intent(this@MemberMatchActivity, MemberDetailActivity::class.java).putExtra("TMEMID", matchs[position].TMEMID)
                    .putExtra("BACK", LabelNum.MATCH.num.toString())
            )
        }
    }
}
