/*
 * Tests the member detail screen: the fields and counts it shows, and the photo pager that back
 * closes before the screen. It also covers favourite and block through confirm dialogs, favourite
 * after a failed load, and the checks that decide whether chat opens. The detail helper opens the
 * screen as a list row would and waits until ll_detail is visible, which happens once the member
 * has loaded. The confirm helper checks the dialog's question against the expected resource before
 * pressing the positive button, so a wrong dialog fails at the tap.
 */
package com.zennotix

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.zennotix.activities.MemberDetailActivity
import com.zennotix.activities.chat.ChatActivity
import com.zennotix.network.ApiClient
import com.zennotix.utils.AppPreference
import com.zennotix.utils.AppUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit

@RunWith(RobolectricTestRunner::class)
class MemberDetailTest : GatewayTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /** The detail screen as a member list row opens it, once the member has loaded. */
    private fun detail(tmemid: String): MemberDetailActivity {
        // BACK "1" is what a list row sets.
        val intent = Intent(app, MemberDetailActivity::class.java).putExtra("TMEMID", tmemid).putExtra("BACK", "1")
        val detail = Robolectric.buildActivity(MemberDetailActivity::class.java, intent).setup().get()
        waitUntil { detail.findViewById<View>(R.id.ll_detail).visibility == View.VISIBLE }
        return detail
    }

    private fun MemberDetailActivity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /** Taps [button], checks the confirm dialog's question and confirms it. */
    private fun MemberDetailActivity.confirm(button: Int, question: Int) {
        click(button)
        assertEquals(getString(question), latestAlertMessage())
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun detailShowsFieldsAndPhotoPagerThatBackClosesFirst() {
        signIn()  // 1001 looks at 1002 (美美, born 1993-08-20, three photos, favoured by 3002, seen by 3001)
        val detail = detail("1002")
        assertEquals("女生", detail.text(R.id.function_title))
        assertEquals("美美", detail.text(R.id.tv_cname))
        // Age is computed the same way, from the birth date in Taipei time, so the check holds on
        // any day.
        val age = ChronoUnit.YEARS.between(LocalDate.of(1993, 8, 20), LocalDate.now(ZoneId.of("Asia/Taipei")))
        assertEquals(age.toString(), detail.text(R.id.tv_year))
        assertEquals("獅子座", detail.text(R.id.tv_star))
        assertEquals("大學", detail.text(R.id.tv_edu))
        assertEquals("162", detail.text(R.id.tv_height))
        assertEquals("台北市", detail.text(R.id.tv_addr))
        assertEquals("平面設計師", detail.text(R.id.tv_job))
        assertEquals("喜歡畫畫和小動物。", detail.text(R.id.tv_info))
        // The verification date is matched by shape only.
        assertTrue(detail.text(R.id.tv_auth).matches(Regex("\\d{4}/\\d{2}/\\d{2}")))
        assertEquals("被收藏 1 次", detail.text(R.id.tv_added))
        assertEquals("被瀏覽 2 次", detail.text(R.id.tv_look))
        assertFalse(detail.shown(R.id.fav_icon) || detail.shown(R.id.blk_icon))

        // the thumbnails load from the member's small pictures
        waitUntil { listOf(R.id.iv_pic1, R.id.iv_pic2, R.id.iv_pic3).all { detail.findViewById<ImageView>(it).drawable != null } }

        val pager = detail.findViewById<ViewPager>(R.id.vpPhoto)
        assertEquals(3, pager.adapter!!.count)
        // lists holds the full-size photo URLs in order, under the test server's address.
        assertEquals(listOf(1, 2, 3).map { "${server.address()}/pic/m1002_$it.png" }, detail.lists)
        detail.click(R.id.iv_pic3)
        // Tapping the third thumbnail opens the pager at index 2.
        assertTrue(pager.visibility == View.VISIBLE && pager.currentItem == 2)
        // The first back only closes the pager; the second finishes the screen.
        detail.onBackPressed()
        assertEquals(View.GONE, pager.visibility)
        assertFalse(detail.isFinishing)
        detail.onBackPressed()
        assertTrue(detail.isFinishing)
    }

    @Test
    fun favouriteAndBlockGoThroughConfirmDialogsAndReturnOk() {
        signIn()
        val detail = detail("2010")
        // Nothing has changed yet, so the result is still cancelled; it becomes RESULT_OK after
        // the first favourite.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(detail).resultCode)

        detail.confirm(R.id.go_favicon, R.string.set_favorite_title)
        // The button's selected state flips when the server answers, and the reply message
        // replaces the question.
        waitUntil { detail.findViewById<View>(R.id.go_favicon).isSelected }
        assertEquals("已加入我的最愛", latestAlertMessage())
        assertTrue(detail.shown(R.id.fav_icon))
        assertEquals("被收藏 1 次", detail.text(R.id.tv_added))
        assertEquals(Activity.RESULT_OK, shadowOf(detail).resultCode)

        detail.confirm(R.id.go_favicon, R.string.reset_favorite_title)
        waitUntil { !detail.findViewById<View>(R.id.go_favicon).isSelected }
        assertEquals("已從我的最愛移除", latestAlertMessage())
        assertFalse(detail.shown(R.id.fav_icon))
        // The count follows each change: 1 after adding, 0 after removing.
        assertEquals("被收藏 0 次", detail.text(R.id.tv_added))

        detail.confirm(R.id.go_block, R.string.set_block_title)
        waitUntil { detail.findViewById<View>(R.id.go_block).isSelected }
        assertEquals("已加入黑名單", latestAlertMessage())
        assertTrue(detail.shown(R.id.blk_icon))

        detail.confirm(R.id.go_block, R.string.reset_block_title)
        waitUntil { !detail.findViewById<View>(R.id.go_block).isSelected }
        assertEquals("已解除黑名單", latestAlertMessage())
        assertFalse(detail.shown(R.id.blk_icon))
    }

    @Test
    fun favouriteWorksWhenTheDetailFailedToLoad() {
        signIn()
        val key = AppPreference(app).getStringLOGINKEY()
        // A stale key makes the detail request fail, so ll_detail never becomes visible.
        app.storeLoginKey("stale")
        val detail = Robolectric.buildActivity(MemberDetailActivity::class.java,
            Intent(app, MemberDetailActivity::class.java).putExtra("TMEMID", "2011")).setup().get()
        // Right after setup the latest dialog is the loading one; its closing marks the end of the
        // failed request.
        val loading = ShadowDialog.getLatestDialog()
        waitUntil { !loading.isShowing }
        assertFalse(detail.shown(R.id.ll_detail))

        // With the real key back, favourite still works on a screen whose member never loaded.
        app.storeLoginKey(key)
        detail.confirm(R.id.go_favicon, R.string.set_favorite_title)
        waitUntil { detail.shown(R.id.fav_icon) }
        assertEquals("已加入我的最愛", latestAlertMessage())
    }

    @Test
    fun chatOpensOnlyForVerifiedViewerVerifiedMemberAndNoBlock() {
        signIn("0911111111")  // 1003 is not verified
        detail("2004").let {
            it.click(R.id.go_chat)
            // An unverified viewer gets the unauth notice and nothing starts.
            assertEquals(it.getString(R.string.dialog_unauth_default_content), latestAlertMessage())
            assertNull(shadowOf(it).nextStartedActivity)
        }
        AppPreference(app).logOut()

        signIn()  // 1001 is verified
        detail("2006").let {  // 2006 is not
            it.click(R.id.go_chat)
            // A verified viewer facing an unverified member gets the not-match notice.
            assertEquals(it.getString(R.string.dialog_auth_not_match_message), latestAlertMessage())
            assertNull(shadowOf(it).nextStartedActivity)
        }
        val pref = AppPreference(app)
        // Blocks 2004 straight through the API client with the session's key, so the freshly
        // opened detail learns of it from its own load.
        ApiClient.instance.service.block(AppUtil().deviceID(app), AppUtil().getPackageName(app), pref.getStringLOGINKEY(),
            pref.getStringMEMID(), "0", "0", "0", "2004", AppUtil().BLOCK).blockingFirst()
        detail("2004").let {
            it.click(R.id.go_chat)
            // With a block in place the blacklist notice shows instead of the chat.
            assertEquals(it.getString(R.string.dialog_isblack), latestAlertMessage())
            assertNull(shadowOf(it).nextStartedActivity)
        }
        detail("2007").let {
            it.click(R.id.go_chat)
            // 2007 passes every check, so the chat starts with its id in TMEMID.
            val chat = shadowOf(it).nextStartedActivity
            assertEquals(ChatActivity::class.java.name, chat.component!!.className)
            assertEquals("2007", chat.getStringExtra("TMEMID"))
        }
    }
}
