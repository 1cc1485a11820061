/*
 * Supplies hub tile helpers shared by other test classes, plus one long walk through the hub. The
 * walk covers tile count and badge counts, the screen and label extra each tile starts, membership
 * dates, sign-out, and badges on the next login. Another member's visit and favourite are made
 * straight through the API client under a separate device id, without the app's preferences. For
 * this class every I/O call runs on the trampoline scheduler, so each reply is handled before the
 * step after it.
 */
package com.zennotix

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zennotix.activities.ActivitiesActivity
import com.zennotix.activities.BenefitActivity
import com.zennotix.activities.LoginActivity
import com.zennotix.activities.MainActivity
import com.zennotix.activities.MemberListActivity
import com.zennotix.activities.MemberMatchActivity
import com.zennotix.activities.MemberSearchActivity
import com.zennotix.activities.chat.ChatListActivity
import com.zennotix.activities.map.MemberMapsActivity
import com.zennotix.activities.profile.MembershipInfoActivity
import com.zennotix.activities.profile.MyProfileActivity
import com.zennotix.network.ApiClient
import com.zennotix.utils.AppPreference
import com.zennotix.utils.AppUtil
import com.zennotix.utils.LabelNum
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/** The hub's tile for [label], laid out (scrolled to) and ready to click. */
internal fun MainActivity.tileView(label: LabelNum): View =
    findViewById<RecyclerView>(R.id.recycleMain).shownRow(labels.indexOf(label))

/** What the tile's badge shows: its number, or "" when hidden. */
internal fun MainActivity.tileBadge(label: LabelNum): String = tileView(label).let {
    // A hidden fl_msg counts as no badge, given as "" so a whole row of badges compares as one
    // list.
    if (it.findViewById<View>(R.id.fl_msg).visibility == View.VISIBLE) it.findViewById<TextView>(R.id.tv_msg).text.toString() else ""
}

/** Taps the tile and returns the intent of the screen it starts. */
internal fun MainActivity.tapTile(label: LabelNum): Intent {
    // nextStartedActivity takes the intent off Robolectric's queue, so each tap's intent is read
    // once.
    tileView(label).performClick()
    return shadowOf(this).nextStartedActivity
}

@RunWith(RobolectricTestRunner::class)
class MainHubTest : GatewayTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /** Member 1001 looks at 1002's detail and adds her to his favourites, straight through the app's API client. */
    private fun visitAndFavouriteMeimei() {
        val api = ApiClient.instance.service
        val id = AppUtil().getPackageName(app)
        // Signs 1001 in on a device of its own, then visits and favourites 1002 with the login key
        // it gets back.
        val a = api.login("other-device", id, "0912345678", "1234", "0", "0", "0", "").blockingFirst()
        api.memberDetail("other-device", id, a.LOGINKEY, a.MEMID, "0", "0", "0", "1002").blockingFirst()
        api.favorite("other-device", id, a.LOGINKEY, a.MEMID, "0", "0", "0", "1002", "0").blockingFirst()
    }

    // Calls run as they are made, so each hub's check.asp is answered before the test goes on
    @Before fun callsInOrder() = RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    /**
     * Clears the scheduler handler so it does not carry over into other test classes.
     */
    @After fun resetCalls() = RxJavaPlugins.reset()

    @Test
    fun hubShowsTilesBadgesAndOpensEveryScreen() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.type(R.id.edit_phone, "0987654321")
        login.type(R.id.edit_pass, "1234")
        login.findViewById<CheckBox>(R.id.remember).isChecked = true
        login.click(R.id.go_login)
        follow(login, MainActivity::class.java)

        visitAndFavouriteMeimei()
        // the stored login signs in again; check.asp adds what happened since the last check to the
        // first login's counts (the seed's newest members, visit by 3001, favourite by 3002, benefit, highlight)
        val hub = follow(Robolectric.buildActivity(LoginActivity::class.java).setup().get(), MainActivity::class.java)
        // The tile list holds one item fewer than there are LabelNum values.
        assertEquals(LabelNum.values().size - 1, hub.findViewById<RecyclerView>(R.id.recycleMain).adapter!!.itemCount)
        // Waits on the favourite badge, which shows 2 once check.asp's additions are counted.
        waitUntil { hub.tileBadge(LabelNum.FAVORITE) == "2" }
        // Badges in tile order, "" for a tile with none. The favourite badge's 2 combines the
        // first login's count with the favourite by 3002.
        assertEquals(listOf("1", "2", "", "1", "2", "2", "", "", "", "", "", "", "", "1", "", "", "1"), hub.labels.map { hub.tileBadge(it) })

        val expected = mapOf(LabelNum.MATCH to MemberMatchActivity::class.java, LabelNum.NEARBY to MemberMapsActivity::class.java,
            LabelNum.SEARCH to MemberSearchActivity::class.java, LabelNum.PROFILE to MyProfileActivity::class.java,
            LabelNum.CHAT to ChatListActivity::class.java, LabelNum.ACTIVITY to ActivitiesActivity::class.java,
            LabelNum.HIGHLIGHT to ActivitiesActivity::class.java, LabelNum.AUTH to ActivitiesActivity::class.java,
            LabelNum.NEWS to ActivitiesActivity::class.java, LabelNum.BENEFIT to BenefitActivity::class.java)
        // associateWith taps every tile once, in order, and keeps each started intent.
        val intents = hub.labels.associateWith { hub.tapTile(it) }
        for ((label, intent) in intents) {
            // Labels missing from the map must open the member list. The label's name is the
            // failure message.
            assertEquals(label.name, (expected[label] ?: MemberListActivity::class.java).name, intent.component!!.className)
            assertEquals(label.name, label.num, intent.getIntExtra("label", -1))
        }
        // Opening the watched and favourite tiles cleared their badges.
        assertEquals("", hub.tileBadge(LabelNum.WATCH_ME))
        assertEquals("", hub.tileBadge(LabelNum.FAVORITE))

        val profile = Robolectric.buildActivity(MyProfileActivity::class.java, intents[LabelNum.PROFILE]).setup().get()
        profile.click(R.id.tv_membership_info)
        val info = follow(profile, MembershipInfoActivity::class.java)
        // Dates are taken in the Taipei zone: tv_credate must show 400 days before today,
        // tv_authdate 399.
        val today = LocalDate.now(ZoneId.of("Asia/Taipei"))
        val day = DateTimeFormatter.ofPattern("yyyy/MM/dd")
        assertEquals(today.minusDays(400).format(day), info.findViewById<TextView>(R.id.tv_credate).text.toString())
        assertEquals(today.minusDays(399).format(day), info.findViewById<TextView>(R.id.tv_authdate).text.toString())
        assertEquals("0987654321", info.findViewById<TextView>(R.id.tv_id).text.toString())

        hub.click(R.id.tv_logout)
        val back = follow(hub, LoginActivity::class.java)
        assertFalse(AppPreference(app).isLogin())
        // Signing out clears the session flag and shows the form with the remembered phone and
        // password filled in.
        assertEquals(View.GONE, back.findViewById<View>(R.id.rl_portal).visibility)
        assertEquals("0987654321", back.findViewById<EditText>(R.id.edit_phone).text.toString())
        assertEquals("1234", back.findViewById<EditText>(R.id.edit_pass).text.toString())

        // visited and favourited while signed out: the hub her next login opens shows the login's counts
        visitAndFavouriteMeimei()
        back.click(R.id.go_login)
        val next = follow(back, MainActivity::class.java)
        // The next login shows only the new visit and favourite, each counted as 1; every other
        // badge is empty.
        assertEquals(hub.labels.map { if (it == LabelNum.WATCH_ME || it == LabelNum.FAVORITE) "1" else "" }, hub.labels.map { next.tileBadge(it) })
    }
}
