/*
 * Follows two members across sign-ins through the real screens. 1001 opens 1002's detail from the
 * popular list, favourites her and signs out. 1002 then signs in and checks the watched-me list
 * and her own favourite count. The list helper builds MemberListActivity from the intent a hub
 * tile starts and waits until rows have loaded.
 */
package com.zennotix

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zennotix.activities.LoginActivity
import com.zennotix.activities.MainActivity
import com.zennotix.activities.MemberDetailActivity
import com.zennotix.activities.MemberListActivity
import com.zennotix.activities.profile.MyProfileActivity
import com.zennotix.utils.LabelNum
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class GatewayFlowTest : GatewayTest() {
    /**
     * The intent comes from the hub's own tile tap, so the list gets the same label extra the hub
     * gives it.
     */
    private fun list(hub: MainActivity, label: LabelNum): MemberListActivity =
        Robolectric.buildActivity(MemberListActivity::class.java, hub.tapTile(label)).setup().get()
            .also { l -> waitUntil { l.members.isNotEmpty() } }

    @Test
    fun oneMembersVisitAndFavouriteShowInTheOthersListsAndCounts() {
        // 大明 (1001) opens 美美 (1002) from the popular list and adds her to his favourites
        val hubA = signIn("0912345678")
        val popular = list(hubA, LabelNum.POPULAR)
        // The row is found by member id, then scrolled into view so its view holder exists before
        // the click.
        val row = popular.members.indexOfFirst { it.TMEMID == "1002" }
        val rows = popular.findViewById<RecyclerView>(R.id.recycleMember)
        rows.scrollToPosition(row)
        waitUntil { rows.findViewHolderForAdapterPosition(row) != null }
        rows.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        val detail = follow(popular, MemberDetailActivity::class.java)
        waitUntil { detail.findViewById<View>(R.id.ll_detail).visibility == View.VISIBLE }
        detail.click(R.id.go_favicon)
        // A favourite needs confirmation; the positive button sends it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { detail.findViewById<View>(R.id.fav_icon).visibility == View.VISIBLE }

        // 美美 signs in: 大明 is among who watched her, and her own detail counts his favourite
        hubA.click(R.id.tv_logout)
        val login = follow(hubA, LoginActivity::class.java)
        login.type(R.id.edit_phone, "0987654321")
        login.type(R.id.edit_pass, "1234")
        login.click(R.id.go_login)
        val hubB = follow(login, MainActivity::class.java)
        val watched = list(hubB, LabelNum.WATCH_ME)
        assertTrue(watched.members.any { it.TMEMID == "1001" })
        // The count is 2 rather than 1 because the seed already holds a visit to 1002 by 3001.
        assertEquals("2", watched.findViewById<TextView>(R.id.tv_look).text.toString())

        val profile = Robolectric.buildActivity(MyProfileActivity::class.java, hubB.tapTile(LabelNum.PROFILE)).setup().get()
        profile.click(R.id.tv_profile_preview)
        val own = follow(profile, MemberDetailActivity::class.java)
        waitUntil { own.findViewById<View>(R.id.ll_detail).visibility == View.VISIBLE }
        // Previewing her own profile opens her detail. It counts 1001's favourite on top of the
        // seeded one, giving 2.
        assertEquals("被收藏 2 次", own.findViewById<TextView>(R.id.tv_added).text.toString())
    }
}
