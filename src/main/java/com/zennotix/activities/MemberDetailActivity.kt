/*
 * Shows one member's profile, fetched by the member id from the launching intent, and lets the
 * viewer favorite, block or chat with that member. onCreate sets up the views in init and then
 * calls memberDetail. Its success callback fills the labels and thumbnails, stores the member
 * object in jObjMember and builds the full-size photo pager. The favorite and block actions read
 * jObjMember and the selected state of their buttons, then send the opposite action to the server.
 * On success they call memberDetail again to refresh the screen, and mark the result RESULT_OK for
 * the caller. Every request shows a loading dialog, is disposed when the activity is destroyed,
 * and cancels the dialog on both success and failure.
 */
package com.zennotix.activities

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import com.bumptech.glide.Glide
import com.google.gson.JsonObject
import com.dalnelix.cmcv2.dialogs.LoadingDialog
import com.zennotix.R
import com.zennotix.activities.chat.ChatActivity
import com.zennotix.adapters.PhotoAdapter
import com.zennotix.dialogs.NoticeDialog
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

import kotlinx.android.synthetic.main.activity_member_detail.*

import timber.log.Timber

class MemberDetailActivity : RxAppCompatActivity() {

    /**
     * Member object from the last successful detail response; lateinit access throws until
     * memberDetail has assigned it once.
     */
    lateinit var jObjMember: JsonObject
    /**
     * Target member id from the intent extra, sent with the detail, favorite and block requests and
     * forwarded to ChatActivity.
     */
    lateinit var TMEMID: String
    /**
     * Launch mode from the optional label extra, compared with LabelNum values; it stays -1 when
     * the extra is absent, which selects the full mode with action buttons.
     */
    var label = -1
    /**
     * Full-size photo URLs; getPhotoLists clears, refills and returns this same list, so the pager
     * adapter and the thumbnail click checks share one instance.
     */
    val lists = ArrayList<String>()
    lateinit var photoAdapter: PhotoAdapter

    var BLOCKED = false

    /**
     * Set to true when the detail response has TISAUTH equal to "1"; it gates opening chat and
     * picks the text of the auth row.
     */
    var TISAUTH = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_member_detail)
        // init must run first because it reads TMEMID from the intent, and memberDetail sends that
        // id.
        init()
        memberDetail()
    }

    private fun init() {
        TMEMID = intent.getStringExtra("TMEMID")

        if (intent.hasExtra("label")) {
            label = intent.getIntExtra("label", -1)
        }

        go_back.setOnClickListener {
            onBackPressed()
        }
        // Profile and chat launches hide the bottom action bar, and only the default mode attaches
        // the chat, favorite and block listeners.
        if (label == LabelNum.PROFILE.num) {
            bottom_tab.visibility = View.GONE
            function_title.text = getString(R.string.bar_setting)
        } else if (label == LabelNum.CHAT.num) {
            bottom_tab.visibility = View.GONE
            // The title shows the opposite gender label to the viewer's stored gender.
            function_title.text = if (AppPreference(this).isMale()) getString(R.string.bar_female) else getString(R.string.bar_male)
        } else {
            go_chat.setOnClickListener {
                // Chat opens only when the viewer is authenticated, the member's TISAUTH flag is
                // set and go_block is not selected; the checks run in that order, and the first
                // one that fails shows its own notice.
                if (AppPreference(this).isAuth()) {
                    if (TISAUTH) {
                        if (go_block.isSelected) {
                            NoticeDialog.show(this, getString(R.string.dialog_isblack))
                        } else {
                            startActivity(Intent(this, ChatActivity::class.java)
                                    .putExtra("TMEMID", TMEMID))
                        }
                    } else {
                        NoticeDialog.show(this, getString(R.string.dialog_auth_not_match_message))
                    }
                } else {
                    NoticeDialog.show(this, getString(R.string.dialog_unauth_default_content))
                }
            }
            go_favicon.setOnClickListener {
                favoriteDialog()
            }
            go_block.setOnClickListener {
                blockDialog()
            }
            function_title.text = if (AppPreference(this).isMale()) getString(R.string.bar_female) else getString(R.string.bar_male)
        }

        // Each thumbnail opens the pager at its own full-size photo, found by its URL in the
        // filtered list: when BPIC1 is empty, BPIC2 is at index 0. A thumbnail whose full-size
        // photo is empty does nothing.
        iv_pic1.setOnClickListener {
            if (lists.size > 0 && lists.indexOf(jObjMember["BPIC1"].asString) >= 0) {
                vpPhoto.visibility = View.VISIBLE
                vpPhoto.setCurrentItem(lists.indexOf(jObjMember["BPIC1"].asString))
            }
        }
        iv_pic2.setOnClickListener {
            if (lists.size > 0 && lists.indexOf(jObjMember["BPIC2"].asString) >= 0) {
                vpPhoto.visibility = View.VISIBLE
                vpPhoto.setCurrentItem(lists.indexOf(jObjMember["BPIC2"].asString))
            }

        }
        iv_pic3.setOnClickListener {
            if (lists.size > 0 && lists.indexOf(jObjMember["BPIC3"].asString) >= 0) {
                vpPhoto.visibility = View.VISIBLE
                vpPhoto.setCurrentItem(lists.indexOf(jObjMember["BPIC3"].asString))
            }

        }
    }

    /**
     * Fetches the detail for TMEMID with the stored login key and member id; it also runs again
     * after each favorite or block change to refresh flags and buttons.
     */
    private fun memberDetail() {
        LoadingDialog.show(this)
        ApiClient.instance.service.memberDetail(AppUtil().deviceID(this), AppUtil().getPackageName(this),
                AppPreference(this).getStringLOGINKEY(),
                AppPreference(this).getStringMEMID(),
                "0", "0", "0",
                TMEMID
        )
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : ApiResponse<JsonObject>(this) {
                    // On failure the loading dialog closes and the server message is shown, while
                    // the current labels stay as they were.
                    override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
                        LoadingDialog.cancel()
                        Toast.makeText(this@MemberDetailActivity, apiErrorModel.message, Toast.LENGTH_SHORT).show()
                        Timber.e("Error Message: " + apiErrorModel.message)
                    }

                    override fun success(data: JsonObject) {
                        LoadingDialog.cancel()
                        Timber.e("memberDetail($TMEMID) success: $data")
                        // Only STATUS "0" fills the view; any other status just closes the loading
                        // dialog, and ll_detail stays as it was.
                        if (data["STATUS"].asString == "0") {

                            // Only the first LIST element is used, and every field below is read
                            // with asString, so each key must be present in that object.
                            jObjMember = data.getAsJsonArray("LIST").get(0).asJsonObject
                            iv_auth.setImageResource(if (jObjMember["SISAUTH"].asString == "1") R.drawable.icon_already02 else R.drawable.icon_not_already02)
                            iv_online.setImageResource(if (jObjMember["ISONLINE"].asString == "1") R.drawable.icon_on_line02 else R.drawable.icon_off_line02)
                            if (jObjMember["TISAUTH"].asString == "1") TISAUTH = true
                            // The auth row shows ADATE when TISAUTH is set, otherwise the not-auth
                            // label.
                            tv_auth.text = if (TISAUTH) jObjMember["ADATE"].asString else getString(R.string.bar_button_auth_no)
                            tv_time.text = jObjMember["LDATE"].asString
                            tv_cname.text = jObjMember["CNAME"].asString
                            tv_year.text = jObjMember["AGE"].asString
                            tv_star.text = jObjMember["STAR"].asString
                            tv_edu.text = jObjMember["EDU"].asString
                            tv_height.text = jObjMember["HEIGHT"].asString
                            tv_addr.text = jObjMember["CITY"].asString
                            tv_job.text = jObjMember["JOB"].asString
                            tv_info.text = jObjMember["INFO"].asString

                            // The FAVORITE count is read from the top-level response, while LOOK
                            // comes from the member object.
                            tv_added.text = getString(R.string.label_member_added, data.get("FAVORITE").asString)
                            tv_look.text = getString(R.string.label_member_look, jObjMember["LOOK"].asString)

                            fav_icon.visibility = if (jObjMember["ISFAVORITE"].asString == "1") View.VISIBLE else View.GONE
                            blk_icon.visibility = if (jObjMember["ISBLACK"].asString == "1") View.VISIBLE else View.GONE

                            Glide.with(this@MemberDetailActivity).load(jObjMember["SPIC1"].asString).into(iv_pic1)
                            Glide.with(this@MemberDetailActivity).load(jObjMember["SPIC2"].asString).into(iv_pic2)
                            Glide.with(this@MemberDetailActivity).load(jObjMember["SPIC3"].asString).into(iv_pic3)

                            // Button selection mirrors the ISFAVORITE and ISBLACK flags; the
                            // dialogs and API calls read it to choose between setting and
                            // resetting.
                            go_favicon.isSelected = jObjMember["ISFAVORITE"].asString == "1"
                            go_block.isSelected = jObjMember["ISBLACK"].asString == "1"

                            ll_detail.visibility = View.VISIBLE
                            // A new adapter is built on every refresh over the shared lists field,
                            // so the thumbnail size checks match what the pager shows.
                            photoAdapter = PhotoAdapter(this@MemberDetailActivity, getPhotoLists(jObjMember["BPIC1"].asString, jObjMember["BPIC2"].asString, jObjMember["BPIC3"].asString))
                            vpPhoto.adapter = photoAdapter
                            photoAdapter.notifyDataSetChanged()

                        }
                    }

                })
    }

    /**
     * Keeps the non-empty URLs in p1, p2, p3 order; for example ("a", "", "c") gives [a, c]. It
     * returns the lists field itself rather than a new list.
     */
    fun getPhotoLists(p1: String, p2: String, p3: String): ArrayList<String> {
        lists.clear()
        if (p1.length > 0) lists.add(p1)
        if (p2.length > 0) lists.add(p2)
        if (p3.length > 0) lists.add(p3)
        Timber.e(lists.toString())
        return lists
    }

    fun favoriteDialog(){
        val builder = AlertDialog.Builder(this)
        // The message asks to remove the favorite when go_favicon is selected, otherwise to add
        // one; only OK sends the request.
        builder.setMessage(if( go_favicon.isSelected ) R.string.reset_favorite_title else R.string.set_favorite_title)
        builder.setPositiveButton(R.string.dialog_ok) { _, _ ->
            favoriteApi()
        }
        builder.setNegativeButton(R.string.dialog_cancel) { dialog, _ -> dialog.dismiss() }
        builder.show()
    }

    private fun blockDialog() {
        val builder = AlertDialog.Builder(this)
        // The wording follows go_block's selection: unblock when it is selected, block otherwise.
        builder.setMessage(if (go_block.isSelected) R.string.reset_block_title else R.string.set_block_title)
        builder.setPositiveButton(R.string.dialog_ok) { _, _ ->
            blockApi()
        }
        builder.setNegativeButton(R.string.dialog_cancel) { dialog, _ -> dialog.dismiss() }
        builder.show()
    }

    /**
     * Sends block or unblock for the member TMEMID, choosing the opposite of go_block's
     * current selection.
     */
    private fun blockApi() {
        LoadingDialog.show(this)
        ApiClient.instance.service.block(AppUtil().deviceID(this), AppUtil().getPackageName(this),
                AppPreference(this).getStringLOGINKEY(),
                AppPreference(this).getStringMEMID(),
                "0", "0", "0",
                TMEMID,
                if (go_block.isSelected) AppUtil().UNBLOCK else AppUtil().BLOCK
        )
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : ApiResponse<JsonObject>(this) {
                    override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
                        LoadingDialog.cancel()
                        Toast.makeText(this@MemberDetailActivity, apiErrorModel.message, Toast.LENGTH_SHORT).show()
                        Timber.e("Error Message: " + apiErrorModel.message)
                    }

                    override fun success(data: JsonObject) {
                        LoadingDialog.cancel()
                        Timber.e("block(${TMEMID}) success: $data")
                        // On STATUS "0" the detail is fetched again so the icons and buttons show
                        // the new state, the server message is shown, and RESULT_OK tells the
                        // caller that something changed.
                        if (data["STATUS"].asString == "0") {
                            memberDetail()
                            NoticeDialog.show(this@MemberDetailActivity, data["MSG"].asString)
                            setResult(Activity.RESULT_OK)
                        }
                    }

                })
    }

    /**
     * Same flow as blockApi but on the favorite endpoint; it sends unfavorite when go_favicon is
     * selected and favorite otherwise.
     */
    private fun favoriteApi() {
        LoadingDialog.show(this)
        ApiClient.instance.service.favorite(AppUtil().deviceID(this), AppUtil().getPackageName(this),
                AppPreference(this).getStringLOGINKEY(),
                AppPreference(this).getStringMEMID(),
                "0", "0", "0",
                TMEMID,
                if (go_favicon.isSelected) AppUtil().UNFAVORITE else AppUtil().FAVORITE
        )
                .compose(NetworkScheduler.compose())
                .bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object : ApiResponse<JsonObject>(this) {
                    override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
                        LoadingDialog.cancel()
                        Toast.makeText(this@MemberDetailActivity, apiErrorModel.message, Toast.LENGTH_SHORT).show()
                        Timber.e("Error Message: " + apiErrorModel.message)
                    }

                    override fun success(data: JsonObject) {
                        LoadingDialog.cancel()
                        Timber.e("block(${TMEMID}) success: $data")
                        // Any other status only closes the loading dialog, leaving go_favicon's
                        // selection unchanged.
                        if (data["STATUS"].asString == "0") {
                            memberDetail()
                            NoticeDialog.show(this@MemberDetailActivity, data["MSG"].asString)
                            setResult(Activity.RESULT_OK)
                        }
                    }

                })
    }

    override fun onBackPressed() {
        // An open photo pager is closed first instead of leaving the screen
        if (vpPhoto.visibility == View.VISIBLE) {
            vpPhoto.visibility = View.GONE
        } else {
            super.onBackPressed()
        }
    }
}
