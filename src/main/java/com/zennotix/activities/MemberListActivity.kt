/*
 * Shows a paged list of members for the label passed in the "label" extra, fetching 50 entries per
 * request and appending each page to one shared list. onCreate reads the label, and init sets up
 * the title, filter and edit buttons, the class code and the RecyclerView before requesting page
 * 1. refreshApi routes each request to the endpoint for the label, and every successful reply goes
 * through apiResponseSuccess, which parses LIST into MemberObj rows and updates the counters. The
 * paging state (data_seek, data_total, isContinue, isLoading) is shared by all loaders, so any
 * filter change must call resetInit before refreshApi. In edit mode a tap removes a favorite or
 * block entry; otherwise it opens the detail screen, whose OK result reloads the list from page 1.
 */
package com.zennotix.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonObject
import com.dalnelix.cmcv2.dialogs.LoadingDialog
import com.zennotix.R
import com.zennotix.adapters.ItemClick
import com.zennotix.adapters.MemberAdapter
import com.zennotix.dialogs.NoticeDialog
import com.zennotix.network.ApiClient
import com.zennotix.network.ApiErrorModel
import com.zennotix.network.ApiResponse
import com.zennotix.network.NetworkScheduler
import com.zennotix.utils.AppPreference
import com.zennotix.utils.AppUtil
import com.zennotix.utils.LabelNum
import com.zennotix.utils.model.MemberObj
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import com.trello.rxlifecycle2.kotlin.bindUntilEvent

import kotlinx.android.synthetic.main.activity_member_list.*

import timber.log.Timber

class MemberListActivity : RxAppCompatActivity() {
    /**
     * The single list backing the adapter. apiResponseSuccess appends to it, resetInit clears it
     * and the delete calls remove from it. The adapter holds this same instance, so every change
     * must be followed by notifyDataSetChanged.
     */
    val members = ArrayList<MemberObj>()
    /**
     * LabelNum value taken from the intent, or -1 when the extra is absent. It selects the title,
     * the endpoint, the summary text and what a tap does in edit mode.
     */
    var activityLabel: Int = -1
    var mode = ""
    /**
     * Class code sent with memlist and search requests. setClassNum sets it, and the favorite tabs
     * switch it between MY_FAV and BOTH_FAV, handing each change to the adapter's setClassNum.
     */
    var intClass1 = -1
    /**
     * One-based page number sent with every list request. The scroll listener increments it and
     * resetInit sets it back to 1.
     */
    var data_seek = 1
    val data_count = 50
    /**
     * -1 means the total is not known yet. The first successful reply after a reset fills it from
     * TC, and each successful delete decrements it.
     */
    var data_total = -1
    /**
     * True while more pages remain on the server; recomputed on every successful page.
     */
    var isContinue = false
    lateinit var memberAdapter: MemberAdapter
    /**
     * When true, taps delete rows instead of opening the detail screen.
     */
    var isEdit = false
    /**
     * "1" while the prove filter is on, empty otherwise; sent with memlist and search requests.
     */
    var isAuth = ""

    // intClass1 values for the two favorite tabs, the chat list and the detail request code
    companion object {
        val MY_FAV = 6
        val BOTH_FAV = 11
        val CHAT = 7
        val MEMBER_DETAIL = 1
    }

    /**
     * Set while any request is in flight, so reaching the bottom of the list cannot start a second
     * page load.
     */
    var isLoading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_member_list)

        if (intent.hasExtra("label")) {
            activityLabel = intent.getIntExtra("label", -1)
        }

        // Runs after setContentView because init touches the synthetic view properties, which need
        // the inflated layout.
        init()
    }

    /**
     * Order matters here. setClassNum must run before the adapter is built and before the first
     * refreshApi, so both see the class code for this label. The edit and filter listeners only
     * use memberAdapter when clicked, and by then it has been initialised below.
     */
    private fun init() {
        go_home.setOnClickListener {
            onBackPressed()
        }

        setClassNum(activityLabel)

        // Labels not listed here, such as CHAT, keep the layout's default title and get no extra
        // buttons.
        when (activityLabel) {
            LabelNum.MALE.num -> {
                function_title.text = getString(R.string.bar_male)
                mode = "m"
                initBtnProve()
            }
            LabelNum.FEMALE.num -> {
                function_title.text = getString(R.string.bar_female)
                mode = "f"
                initBtnProve()
            }
            LabelNum.POPULAR.num -> function_title.text = getString(R.string.bar_hots)
            LabelNum.FAVORITE.num -> {
                function_title.text = getString(R.string.bar_favicon)
                initBtnEdit()
                ll_favorite.visibility = View.VISIBLE

                rl_fav.setOnClickListener {
                    // Reloads only when the other tab is chosen. resetInit runs first so rows and
                    // totals from the two tabs never mix.
                    if (intClass1 != MY_FAV) {
                        intClass1 = MY_FAV
                        memberAdapter.setClassNum(intClass1)
                        resetInit()
                        refreshApi()
                        v_fav.visibility = View.VISIBLE
                        v_fav2.visibility = View.GONE
                    }
                }
                rl_fav2.setOnClickListener {
                    if (intClass1 != BOTH_FAV) {
                        intClass1 = BOTH_FAV
                        memberAdapter.setClassNum(intClass1)
                        resetInit()
                        refreshApi()
                        v_fav.visibility = View.GONE
                        v_fav2.visibility = View.VISIBLE
                    }
                }
            }
            LabelNum.BLOCK_LIST.num -> {
                function_title.text = getString(R.string.bar_block)
                initBtnEdit()
            }
            LabelNum.NEW_FRIENDS.num -> {
                function_title.text = getString(R.string.bar_newfriend)
            }
            LabelNum.WATCH_ME.num -> {
                function_title.text = getString(R.string.bar_follow)
            }
            LabelNum.SEARCH.num -> {
                function_title.text = getString(R.string.bar_search)
                go_home.setImageResource(R.drawable.bar_back)
            }
        }

        recycleMember.layoutManager = LinearLayoutManager(this)
        memberAdapter = MemberAdapter(this, members, intClass1)
        memberAdapter.setItemClickListener(ListItemClick())
        recycleMember.adapter = memberAdapter
        recycleMember.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Load the next page once the list can no longer scroll down
                if (!recyclerView.canScrollVertically(1)) {
                    Timber.e("onScrolled:T")
                    // Example with 120 members: page 1 sets isContinue because 120 > 50, and page
                    // 2 also sets it because 120 > 100. The scroll that reaches the end of page 3
                    // does nothing, because 120 > 150 is false.
                    if (isContinue && !isLoading) {
                        data_seek++
                        refreshApi()
                    }
                }
            }
        })

        // Requests the first page using the label, class code and filters set up above.
        refreshApi()
    }

    /**
     * Two mutually exclusive icons switch isAuth between "1" and empty. Each switch clears the
     * list and reloads from page 1 with the new filter.
     */
    private fun initBtnProve() {
        iv_prove.visibility = View.VISIBLE
        iv_prove.setOnClickListener {
            resetInit()
            isAuth = "1"
            iv_prove.visibility = View.GONE
            iv_all.visibility = View.VISIBLE
            refreshApi()
        }
        iv_all.setOnClickListener {
            resetInit()
            isAuth = ""
            iv_all.visibility = View.GONE
            iv_prove.visibility = View.VISIBLE
            refreshApi()
        }
    }

    /**
     * Only toggles the mode and redraws every row. The actual deletions happen through
     * ListItemClick.
     */
    private fun initBtnEdit() {
        iv_edit.visibility = View.VISIBLE
        iv_edit.setOnClickListener {
            isEdit = true
            memberAdapter.setEditMode(isEdit)
            memberAdapter.notifyDataSetChanged()
            iv_edit.visibility = View.GONE
            iv_edit_finish.visibility = View.VISIBLE
        }
        iv_edit_finish.setOnClickListener {
            isEdit = false
            memberAdapter.setEditMode(isEdit)
            memberAdapter.notifyDataSetChanged()
            iv_edit_finish.visibility = View.GONE
            iv_edit.visibility = View.VISIBLE
        }
    }

    /**
     * Uses the current data_seek, isAuth and intClass1, so callers must set the paging and filters
     * before calling it.
     */
    private fun refreshApi() {
        when (activityLabel) {
            LabelNum.NEW_FRIENDS.num -> {
                newFriendsApi()
            }
            LabelNum.WATCH_ME.num -> {
                watchMeApi()
            }
            LabelNum.SEARCH.num -> {
                searchApi()
            }
            else -> {
                memListApi()
            }
        }
    }

    /**
     * Sets data_total to -1 so the next reply re-reads TC. isContinue is left as it is; the next
     * successful reply recomputes it.
     */
    private fun resetInit() {
        data_seek = 1
        data_total = -1
        members.clear()
        memberAdapter.notifyDataSetChanged()
    }

    /**
     * Maps the label to the class code sent to the server. Labels not listed leave intClass1 at
     * -1.
     */
    private fun setClassNum(intCode: Int) {
        when (intCode) {
            LabelNum.FEMALE.num -> {
                intClass1 = 0
            }
            LabelNum.MALE.num -> {
                intClass1 = 1
            }
            LabelNum.POPULAR.num -> {
                intClass1 = 2
            }
            LabelNum.SEARCH.num -> {
                intClass1 = 5
            }
            LabelNum.FAVORITE.num -> {
                intClass1 = MY_FAV
            }
            LabelNum.CHAT.num -> {
                intClass1 = CHAT
            }
            LabelNum.BLOCK_LIST.num -> {
                intClass1 = 8
            }
            LabelNum.NEW_FRIENDS.num -> {
                intClass1 = 9
            }
            LabelNum.WATCH_ME.num -> {
                intClass1 = 10
            }
        }
    }

    private fun memListApi() {
        // The loading dialog and isLoading are set before the call and cleared in both callbacks,
        // and a failed next page is stepped back, so paging can resume after a failure too.
        LoadingDialog.show(this)
        isLoading = true
        // Sends the device id, package name, the stored login key and member id, three "0" fields,
        // the class code, isAuth, the page size and the page number. bindUntilEvent disposes the
        // call on DESTROY, so the callbacks never touch views of a destroyed activity.
        ApiClient.instance.service
                .memlist(AppUtil().deviceID(this), AppUtil().getPackageName(this), AppPreference(this).getStringLOGINKEY(), AppPreference(this).getStringMEMID(), "0", "0", "0", intClass1.toString(), isAuth, data_count.toString(), data_seek.toString())
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : ApiResponse<JsonObject>(this) {
                    override fun success(data: JsonObject) {
                        LoadingDialog.cancel()
                        isLoading = false
                        Timber.e("memlist($intClass1) success: " + data.toString())
                        apiResponseSuccess(data)
                    }

                    override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
                        LoadingDialog.cancel()
                        isLoading = false
                        if (data_seek > 1) data_seek--
                        // On failure the list is left unchanged, the page goes back one and the server
                        // message is shown as a toast.
                        Toast.makeText(this@MemberListActivity, apiErrorModel.message, Toast.LENGTH_SHORT).show()
                        Timber.e("Error Message: " + apiErrorModel.message)
                    }
                })
    }

    /**
     * Same flow as memListApi, but the request carries no class code or isAuth.
     */
    private fun newFriendsApi() {
        LoadingDialog.show(this)
        isLoading = true
        ApiClient.instance.service
                .newFriend(AppUtil().deviceID(this), AppUtil().getPackageName(this), AppPreference(this).getStringLOGINKEY(), AppPreference(this).getStringMEMID(), "0", "0", "0", data_count.toString(), data_seek.toString())
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : ApiResponse<JsonObject>(this) {
                    override fun success(data: JsonObject) {
                        LoadingDialog.cancel()
                        isLoading = false
                        Timber.e("newFriends success: " + data.toString())
                        apiResponseSuccess(data)
                    }

                    override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
                        LoadingDialog.cancel()
                        isLoading = false
                        if (data_seek > 1) data_seek--
                        Toast.makeText(this@MemberListActivity, apiErrorModel.message, Toast.LENGTH_SHORT).show()
                        Timber.e("Error Message: " + apiErrorModel.message)
                    }
                })
    }

    /**
     * Same flow as newFriendsApi against the watchMe endpoint. Its reply also fills the ll_look
     * counter.
     */
    private fun watchMeApi() {
        LoadingDialog.show(this)
        isLoading = true
        ApiClient.instance.service
                .watchMe(AppUtil().deviceID(this), AppUtil().getPackageName(this), AppPreference(this).getStringLOGINKEY(), AppPreference(this).getStringMEMID(), "0", "0", "0", data_count.toString(), data_seek.toString())
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : ApiResponse<JsonObject>(this) {
                    override fun success(data: JsonObject) {
                        LoadingDialog.cancel()
                        isLoading = false
                        Timber.e("followMe success: " + data.toString())
                        apiResponseSuccess(data)
                    }

                    override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
                        LoadingDialog.cancel()
                        isLoading = false
                        if (data_seek > 1) data_seek--
                        Toast.makeText(this@MemberListActivity, apiErrorModel.message, Toast.LENGTH_SHORT).show()
                        Timber.e("Error Message: " + apiErrorModel.message)
                    }
                })
    }

    /**
     * Same parameters as memListApi, plus the five search criteria read from the age, height,
     * star, edu and city extras of the launching intent.
     */
    private fun searchApi() {
        LoadingDialog.show(this)
        isLoading = true
        ApiClient.instance.service
                .search(AppUtil().deviceID(this), AppUtil().getPackageName(this), AppPreference(this).getStringLOGINKEY(), AppPreference(this).getStringMEMID(), "0", "0", "0", intClass1.toString(), isAuth, data_count.toString(), data_seek.toString(),
                        intent.getStringExtra("age"), intent.getStringExtra("height"), intent.getStringExtra("star"), intent.getStringExtra("edu"), intent.getStringExtra("city")
                )
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : ApiResponse<JsonObject>(this) {
                    override fun success(data: JsonObject) {
                        LoadingDialog.cancel()
                        isLoading = false
                        Timber.e("memlist($intClass1) success: " + data.toString())
                        apiResponseSuccess(data)
                    }

                    override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
                        LoadingDialog.cancel()
                        isLoading = false
                        if (data_seek > 1) data_seek--
                        Toast.makeText(this@MemberListActivity, apiErrorModel.message, Toast.LENGTH_SHORT).show()
                        Timber.e("Error Message: " + apiErrorModel.message)
                    }
                })
    }

    /**
     * Sends the TMEMID of the row at position together with the AppUtil unfavorite value. The row
     * is looked up by index again when the reply arrives.
     */
    private fun deleteFavorite(position: Int) {
        LoadingDialog.show(this)
        isLoading = true
        ApiClient.instance.service
                .favorite(AppUtil().deviceID(this), AppUtil().getPackageName(this), AppPreference(this).getStringLOGINKEY(), AppPreference(this).getStringMEMID(), "0", "0", "0", members[position].TMEMID, AppUtil().UNFAVORITE)
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : ApiResponse<JsonObject>(this) {
                    override fun success(data: JsonObject) {
                        LoadingDialog.cancel()
                        isLoading = false
                        Timber.e("deleteFavorite(${members[position].TMEMID}) success: $data")
                        // Only STATUS "0" changes anything. The row is removed locally and
                        // data_total is decremented, so the note updates without another request.
                        // Any other status leaves the list as it was.
                        if (data.get("STATUS").asString.equals("0")) {
                            NoticeDialog.show(this@MemberListActivity, data.get("MSG").asString)
                            members.removeAt(position)
                            memberAdapter.notifyDataSetChanged()
                            data_total--
                            setFavNote()
                        }
                    }

                    override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
                        LoadingDialog.cancel()
                        isLoading = false
                        Toast.makeText(this@MemberListActivity, apiErrorModel.message, Toast.LENGTH_SHORT).show()
                        Timber.e("Error Message: " + apiErrorModel.message)
                    }
                })
    }

    /**
     * Mirrors deleteFavorite, using the block endpoint with the AppUtil unblock value.
     */
    private fun deleteBlock(position: Int) {
        LoadingDialog.show(this)
        isLoading = true
        ApiClient.instance.service
                .block(AppUtil().deviceID(this), AppUtil().getPackageName(this), AppPreference(this).getStringLOGINKEY(), AppPreference(this).getStringMEMID(), "0", "0", "0", members[position].TMEMID, AppUtil().UNBLOCK)
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : ApiResponse<JsonObject>(this) {
                    override fun success(data: JsonObject) {
                        LoadingDialog.cancel()
                        isLoading = false
                        Timber.e("deleteBlock(${members[position].TMEMID}) success: $data")
                        // On success it shows the server MSG, drops the row and refreshes
                        // tv_fav_note with the reduced total.
                        if (data.get("STATUS").asString.equals("0")) {
                            NoticeDialog.show(this@MemberListActivity, data.get("MSG").asString)
                            members.removeAt(position)
                            memberAdapter.notifyDataSetChanged()
                            data_total--
                            setFavNote()
                        }
                    }

                    override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
                        LoadingDialog.cancel()
                        isLoading = false
                        Toast.makeText(this@MemberListActivity, apiErrorModel.message, Toast.LENGTH_SHORT).show()
                        Timber.e("Error Message: " + apiErrorModel.message)
                    }
                })
    }

    /**
     * Replies whose STATUS is not "0" add no rows and leave the counters untouched; like a failure,
     * they step a next page back, so the next scroll asks for it again.
     */
    fun apiResponseSuccess(data: JsonObject) {
        if (data.get("STATUS").asString.equals("0")) {
            // TC is read only on the first page after a reset, because later pages leave
            // data_total above -1. Local decrements from deletes therefore survive later page
            // loads.
            if (data_total == -1) data_total = data.get("TC").asString.toInt()
            // More pages remain while the total exceeds the rows requested so far. With TC 75 on
            // page 1, 75 > 50 gives true; after page 2, 75 > 100 gives false.
            isContinue = data_total > data_count * data_seek

            if (activityLabel == LabelNum.WATCH_ME.num) {
                ll_look.visibility = View.VISIBLE
                // A total that is zero or below is shown as "0".
                tv_look.text = if (data_total > 0) data_total.toString() else "0"
            } else if (activityLabel == LabelNum.FAVORITE.num) {
                setFavNote()
            } else if (activityLabel == LabelNum.SEARCH.num) {
                // Formats the total together with the "text" extra passed in by the launching
                // screen.
                tv_note.text = getString(R.string.s_match_number, data_total, intent.getStringExtra("text"))
                tv_note.visibility = View.VISIBLE
            } else if (data.has("NOTE")) {
                val note = data.get("NOTE").asString
                if (note.length > 0) {
                    tv_note.text = note
                    tv_note.visibility = View.VISIBLE
                }
            }

            // Each LIST element must contain all fifteen fields as strings. New rows are appended,
            // so page n follows page n-1 in the list.
            for (jObj in data.getAsJsonArray("LIST")) {
                members.add(MemberObj(jObj.asJsonObject.get("TMEMID").asString,
                        jObj.asJsonObject.get("PIC").asString,
                        jObj.asJsonObject.get("CNAME").asString,
                        jObj.asJsonObject.get("AGE").asString,
                        jObj.asJsonObject.get("STAR").asString,
                        jObj.asJsonObject.get("EDU").asString,
                        jObj.asJsonObject.get("JOB").asString,
                        jObj.asJsonObject.get("CITY").asString,
                        jObj.asJsonObject.get("TISAUTH").asString,
                        jObj.asJsonObject.get("ISONLINE").asString,
                        jObj.asJsonObject.get("LO").asString,
                        jObj.asJsonObject.get("LA").asString,
                        jObj.asJsonObject.get("SNO").asString,
                        jObj.asJsonObject.get("ISFAVORITE").asString,
                        jObj.asJsonObject.get("ISBLACK").asString))
            }
            memberAdapter.notifyDataSetChanged()
        } else if (data_seek > 1) {
            data_seek--
        }
    }

    fun setFavNote() {
        // Picks the note string for the active favorites tab and fills it with the current
        // data_total.
        if (intClass1 == MY_FAV) tv_fav_note.text = getString(R.string.f_my_favorite_note, data_total)
        else tv_fav_note.text = getString(R.string.f_my_favorite2_note, data_total)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Matches only detail screens started by ListItemClick. An OK result discards the loaded
        // pages and reloads from page 1 with the current filters.
        if (resultCode == Activity.RESULT_OK && requestCode == MEMBER_DETAIL) {
            Timber.e("onActivityResult:MEMBER_DETAIL")
            resetInit()
            refreshApi()
        }
    }

    /**
     * In edit mode a tap deletes the row on the FAVORITE and BLOCK_LIST labels and does nothing on
     * other labels. Outside edit mode it opens MemberDetailActivity with the row's TMEMID and the
     * label as a string in "BACK", waiting for a result under MEMBER_DETAIL.
     */
    inner class ListItemClick : ItemClick {
        override fun onItemClick(position: Int) {
            if (isEdit) {
                when (activityLabel) {
                    LabelNum.FAVORITE.num -> {
                        deleteFavorite(position)
                    }
                    LabelNum.BLOCK_LIST.num -> {
                        deleteBlock(position)
                    }
                }
            } else {
                startActivityForResult(Intent(this@MemberListActivity, MemberDetailActivity::class.java)
                        .putExtra("TMEMID", members[position].TMEMID)
                        .putExtra("BACK", activityLabel.toString()),
                        MEMBER_DETAIL)
            }
        }
    }

    inner class itemClick : ItemClick {
        override fun onItemClick(position: Int) {
            if (isEdit) {
                when (activityLabel) {
                    LabelNum.FAVORITE.num -> {
                        deleteFavorite(position)
                    }
                    LabelNum.BLOCK_LIST.num -> {
                        deleteBlock(position)
                    }
                }
            }
        }
    }
}
