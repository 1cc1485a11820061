/*
 * Drives a signed-in member's profile screen and its sub-screens under Robolectric, against the
 * gateway server that GatewayTest starts once per class. Each test reaches MyProfileActivity
 * through openProfile, which signs in with a seeded phone, waits until the home reply has stored
 * the creation date, then taps the hub's profile tile. A click is checked by the intent it starts,
 * by follow bringing the next activity up, or by the dialogs, toasts and AppPreference values it
 * leaves. Replies land on the main looper, so each asynchronous expectation goes through
 * waitUntil.
 */
package com.zennotix

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zennotix.activities.MemberDetailActivity
import com.zennotix.activities.profile.ChangePasswordActivity
import com.zennotix.activities.profile.MemberCardActivity
import com.zennotix.activities.profile.MembershipInfoActivity
import com.zennotix.activities.profile.MyProfileActivity
import com.zennotix.utils.AppPreference
import com.zennotix.utils.LabelNum
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

@RunWith(RobolectricTestRunner::class)
class MyProfileTest : GatewayTest() {

    @Test
    fun profileOpensPreviewMembershipInfoAndCard() {
        val profile = openProfile()
        val prefs = AppPreference(profile)
        val sound = profile.findViewById<CheckBox>(R.id.ck_sound)
        assertTrue(sound.isChecked)
        // Unchecking the sound box is read straight back from AppPreference, so the click has to
        // write the chat-sound setting at once.
        sound.performClick()
        assertFalse(prefs.isChatSound())

        profile.click(R.id.tv_profile_preview)
        // The preview intent is popped here and not launched; if it stayed queued, the follow call
        // below would take it in place of the membership-info start and fail its class check.
        val preview = shadowOf(profile).nextStartedActivity
        assertEquals(MemberDetailActivity::class.java.name, preview.component!!.className)
        assertEquals("1001", preview.getStringExtra("TMEMID"))
        assertEquals(LabelNum.PROFILE.num, preview.getIntExtra("label", -1))

        profile.click(R.id.tv_membership_info)
        val info = follow(profile, MembershipInfoActivity::class.java)
        val end = prefs.getString(AppPreference.AUTHENDDATE)
        // Expected remaining days are whole days from now to the stored end stamp; ChronoUnit.DAYS
        // truncates, so an end three days and five hours away gives 3.
        val daysLeft = ChronoUnit.DAYS.between(LocalDateTime.now(), LocalDateTime.parse(end, DateTimeFormatter.ofPattern("yyyyMMddHHmmss")))
        assertEquals("0912345678", info.text(R.id.tv_id))
        assertEquals(day(prefs.getString(AppPreference.CREDATE)), info.text(R.id.tv_credate))
        assertEquals("已認證", info.text(R.id.tv_auth))
        assertEquals(day(prefs.getString(AppPreference.AUTHDATE)), info.text(R.id.tv_authdate))
        // day keeps the stamp's first eight digits as year/month/day, and the screen appends the
        // remaining-days suffix in full-width brackets.
        assertEquals(day(end) + "（剩餘 $daysLeft 天）", info.text(R.id.tv_authenddate))
        // Only the prefix is fixed: the last-login field holds the day, a space and a line break,
        // then further text the test leaves open.
        assertTrue(info.text(R.id.tv_lslogindate).startsWith(day(prefs.getString(AppPreference.LSLOGINDATE)) + " \n"))

        profile.click(R.id.tv_member_card)
        val card = follow(profile, MemberCardActivity::class.java)
        // The card's name is filled only after its own reply arrives, so it is awaited before the
        // other fields are read.
        waitUntil { card.text(R.id.tv_name) == "王大明" }
        assertEquals("0912345678", card.text(R.id.tv_id))
        assertEquals(day(prefs.getString(AppPreference.CREDATE)), card.text(R.id.tv_date))
    }

    @Test
    fun memberCardNeedsAVerifiedMember() {
        // This seeded member is not verified, so the card tap starts no activity and shows an
        // alert with the refusal text.
        val profile = openProfile("0911111111")
        profile.click(R.id.tv_member_card)
        assertNull(shadowOf(profile).nextStartedActivity)
        assertEquals("您尚未通過認證，通過認證後才能使用會員卡", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
    }

    @Test
    fun pushSettingIsStoredOnlyWhenAcceptedAndRevertsWithoutResending() {
        val profile = openProfile()
        val push = profile.findViewById<CheckBox>(R.id.ck_msg)
        assertTrue(push.isChecked)
        push.performClick()
        // The push change is asynchronous: only once the saved toast appears do the unchecked box
        // and a stored push flag of "0" hold.
        waitUntil { ShadowToast.getTextOfLatestToast() == "設定已儲存" }
        assertFalse(push.isChecked)
        assertEquals("0", AppPreference(profile).getIsPush())

        // another STATUS (a stale login): the box goes back and nothing more is sent
        profile.storeLoginKey("stale")
        // The shown-dialog count before the click lets the test see exactly one new dialog per
        // attempt and none after the refusal, which is how it observes that nothing more is sent.
        var sent = ShadowDialog.getShownDialogs().size
        push.performClick()
        assertEquals(sent + 1, ShadowDialog.getShownDialogs().size)
        waitUntil { ShadowToast.getTextOfLatestToast() == "登入資訊已失效，請重新登入" }
        assertFalse(push.isChecked)
        assertEquals(sent + 1, ShadowDialog.getShownDialogs().size)
        assertEquals("0", AppPreference(profile).getIsPush())

        // a failed request: the same
        server.stop()
        try {
            val toasts = ShadowToast.shownToastCount()
            sent = ShadowDialog.getShownDialogs().size
            push.performClick()
            // A failed request's toast text is not pinned down, so the test waits for the toast
            // count to grow instead.
            waitUntil { ShadowToast.shownToastCount() > toasts }
            assertFalse(push.isChecked)
            assertEquals(sent + 1, ShadowDialog.getShownDialogs().size)
            assertEquals("0", AppPreference(profile).getIsPush())
        } finally {
            server = startGateway()
        }
    }

    @Test
    fun passwordChangeChecksEntriesThenStoresTheNewOne() {
        val profile = openProfile("0987654321")
        profile.click(R.id.tv_password_changer)
        val change = follow(profile, ChangePasswordActivity::class.java)
        assertEquals("0987654321", change.text(R.id.tv_id))
        // Each triple is an entry, its repeat and the toast expected: both empty, a three-digit
        // password under the four-digit minimum, and two differing values.
        for ((new, again, error) in listOf(Triple("", "", "請輸入新密碼兩次"), Triple("123", "123", "密碼至少需要4碼"),
                Triple("5678", "5679", "兩次輸入的新密碼不一致"))) {
            change.type(R.id.et_new, new)
            change.type(R.id.et_new_check, again)
            change.click(R.id.go_next)
            assertEquals(error, ShadowToast.getTextOfLatestToast())
        }
        change.type(R.id.et_new, "5678")
        change.type(R.id.et_new_check, "5678")
        change.click(R.id.go_next)
        // An accepted change finishes the screen once the reply arrives, and the new password
        // replaces the one in AppPreference.
        waitUntil { change.isFinishing }
        assertEquals("密碼已修改", ShadowToast.getTextOfLatestToast())
        assertEquals("5678", AppPreference(change).getString(AppPreference.PASSWORD))
    }

    /** Signs in, waits for home.asp's dates and opens the profile tile. */
    private fun openProfile(phone: String = "0912345678"): MyProfileActivity {
        val hub = signIn(phone)
        // CREDATE stays empty until the home reply is stored, and the membership-info and card
        // checks compare against it.
        waitUntil { AppPreference(hub).getString(AppPreference.CREDATE).isNotEmpty() }
        return hub.openFromHub(LabelNum.PROFILE, MyProfileActivity::class.java)
    }

    /** yyyyMMddHHmmss as yyyy/MM/dd. */
    private fun day(stamp: String) = "${stamp.substring(0, 4)}/${stamp.substring(4, 6)}/${stamp.substring(6, 8)}"
}
