/*
 * The hub LoginActivity opens after a successful login: a three-column grid of MainItemObj tiles,
 * one per feature label, each opening its screen with that label in the "label" extra. A tile's
 * badge is its CheckPreference count, which the first hub after a login starts from the login's
 * counts, check.asp adds to and opening the tile clears.
 * home.asp's member dates are stored for the membership info screen. Log out keeps only what
 * AppPreference.logOut keeps and returns to LoginActivity.
 */
package com.zennotix.activities

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import com.google.gson.JsonObject
import com.zennotix.R
import com.zennotix.activities.chat.ChatListActivity
import com.zennotix.activities.map.MemberMapsActivity
import com.zennotix.activities.profile.MyProfileActivity
import com.zennotix.adapters.ItemClick
import com.zennotix.adapters.MainAdapter
import com.zennotix.network.ApiClient
import com.zennotix.network.ApiErrorModel
import com.zennotix.network.ApiResponse
import com.zennotix.network.NetworkScheduler
import com.zennotix.utils.AppPreference
import com.zennotix.utils.AppUtil
import com.zennotix.utils.CheckPreference
import com.zennotix.utils.LabelNum
import com.zennotix.utils.model.MainItemObj
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import kotlinx.android.synthetic.main.activity_main.*
import timber.log.Timber

class MainActivity : RxAppCompatActivity() {

    // labels[i] is the label of tile i, icons[i] its icon
    val labels = arrayOf(
        LabelNum.MALE, LabelNum.FEMALE, LabelNum.POPULAR,
        LabelNum.NEW_FRIENDS, LabelNum.WATCH_ME, LabelNum.FAVORITE,
        LabelNum.BLOCK_LIST, LabelNum.MATCH, LabelNum.NEARBY,
        LabelNum.SEARCH, LabelNum.PROFILE, LabelNum.CHAT,
        LabelNum.ACTIVITY, LabelNum.HIGHLIGHT, LabelNum.AUTH,
        LabelNum.NEWS, LabelNum.BENEFIT)
    val icons = intArrayOf(
        R.drawable.main_male, R.drawable.main_female, R.drawable.main_popular,
        R.drawable.main_new_friends, R.drawable.main_watch_me, R.drawable.main_favorite,
        R.drawable.main_block_list, R.drawable.main_match, R.drawable.main_nearby,
        R.drawable.main_search, R.drawable.main_profile, R.drawable.main_chat,
        R.drawable.main_activity, R.drawable.main_highlight, R.drawable.main_auth,
        R.drawable.main_news, R.drawable.main_benefit)
    val items = ArrayList<MainItemObj>()
    lateinit var mainAdapter: MainAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        for (i in labels.indices) {
            items.add(MainItemObj(icons[i], ""))
        }
        // The first hub after a login (logOut clears the check time) starts from the login's counts and CHECKTIME
        val checkPreference = CheckPreference(this)
        if (checkPreference.checkTime.isEmpty()) {
            val login = AppPreference(this)
            checkPreference.addCheckAll(JsonObject().apply {
                addProperty("CHECKTIME", login.getString(AppPreference.CHECKTIME))
                for (name in arrayOf(AppPreference.BOY, AppPreference.GIRL, AppPreference.NEWFRIEND, AppPreference.WATCHME,
                        AppPreference.FAVORITE, AppPreference.BENEFIT, AppPreference.ACTIVITIES))
                    addProperty(name, login.preference.getInt(name, 0))
            })
        }
        refreshNumber()
        recycleMain.layoutManager = GridLayoutManager(this, 3)
        mainAdapter = MainAdapter(items, this)
        mainAdapter.setItemClickListener(MainItemClick())
        recycleMain.adapter = mainAdapter

        tv_logout.setOnClickListener {
            AppPreference(this@MainActivity).logOut()
            startActivity(Intent(this@MainActivity, LoginActivity::class.java))
            finish()
        }

        checkApi()
        homeApi()
    }

    /**
     * Copies each tile's CheckPreference count into its NUMBER; 0 leaves the badge empty.
     */
    fun refreshNumber() {
        val checkPreference = CheckPreference(this)
        for (i in labels.indices) {
            val number = checkPreference.getCheckNumber(checkPreference.getType(labels[i].num))
            items[i].NUMBER = if (number == 0) "" else number.toString()
        }
    }

    inner class MainItemClick : ItemClick {
        override fun onItemClick(position: Int) {
            val label = labels[position].num
            CheckPreference(this@MainActivity).cleanCheckNumber(label)
            refreshNumber()
            mainAdapter.notifyDataSetChanged()

            val cla = when (labels[position]) {
                LabelNum.MATCH -> MemberMatchActivity::class.java
                LabelNum.NEARBY -> MemberMapsActivity::class.java
                LabelNum.SEARCH -> MemberSearchActivity::class.java
                LabelNum.PROFILE -> MyProfileActivity::class.java
                LabelNum.CHAT -> ChatListActivity::class.java
                LabelNum.ACTIVITY, LabelNum.HIGHLIGHT, LabelNum.AUTH, LabelNum.NEWS -> ActivitiesActivity::class.java
                LabelNum.BENEFIT -> BenefitActivity::class.java
                else -> MemberListActivity::class.java
            }
            startActivity(Intent(this@MainActivity, cla).putExtra("label", label))
        }
    }

    /**
     * Asks for what is new since the last check (the login's CHECKTIME the first time) and adds
     * the reply's counts to CheckPreference.
     */
    private fun checkApi() {
        val checkTime = CheckPreference(this).checkTime
        ApiClient.instance.service.check(
            AppUtil().deviceID(this), AppUtil().getPackageName(this),
            AppPreference(this).getStringLOGINKEY(), AppPreference(this).getStringMEMID(),
            AppPreference(this).getISOK(), checkTime
        )
            .compose(NetworkScheduler.compose())
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : ApiResponse<JsonObject>(this) {
                override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
                    Toast.makeText(this@MainActivity, apiErrorModel.message, Toast.LENGTH_SHORT).show()
                    Timber.e("Error Message: " + apiErrorModel.message)
                }

                override fun success(data: JsonObject) {
                    Timber.e("check success: $data")
                    CheckPreference(this@MainActivity).addCheckAll(data)
                    refreshNumber()
                    mainAdapter.notifyDataSetChanged()
                }
            })
    }

    /**
     * Stores the member dates of the reply for the membership info screen.
     */
    private fun homeApi() {
        ApiClient.instance.service.home(
            AppUtil().deviceID(this), AppUtil().getPackageName(this),
            AppPreference(this).getStringLOGINKEY(), AppPreference(this).getStringMEMID(),
            AppPreference(this).getISOK(), "0", "0"
        )
            .compose(NetworkScheduler.compose())
            .bindUntilEvent(this, ActivityEvent.DESTROY)
            .subscribe(object : ApiResponse<JsonObject>(this) {
                override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
                    Toast.makeText(this@MainActivity, apiErrorModel.message, Toast.LENGTH_SHORT).show()
                    Timber.e("Error Message: " + apiErrorModel.message)
                }

                override fun success(data: JsonObject) {
                    Timber.e("home success: $data")
                    AppPreference(this@MainActivity).setMemInfoFromHome(data)
                }
            })
    }
}
