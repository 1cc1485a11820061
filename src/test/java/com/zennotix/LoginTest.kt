/*
 * Covers the login screen. A right password stores the session and opens the hub. Malformed input
 * and a wrong password keep the form. A remembered login fills the fields and signs in by itself.
 * An automatic login that cannot reach the gateway falls back to the form. AppPreference carries
 * state from one login screen to the next, so the remember test builds a second screen after the
 * first has signed in.
 */
package com.zennotix

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import com.zennotix.activities.LoginActivity
import com.zennotix.activities.MainActivity
import com.zennotix.network.ApiClient
import com.zennotix.network.request.LoginRequest
import com.zennotix.utils.AppPreference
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
import org.robolectric.shadows.ShadowToast
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class LoginTest : GatewayTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Built fresh each call; what it shows depends on what AppPreference holds at that moment.
     */
    private fun login() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    private fun text(a: LoginActivity, id: Int) = a.findViewById<EditText>(id).text.toString()

    @Test
    fun rightPasswordStoresLoginAndOpensHub() {
        val login = login()
        login.type(R.id.edit_phone, "0912345678")
        login.type(R.id.edit_pass, "1234")
        login.click(R.id.go_login)
        follow(login, MainActivity::class.java)
        // The login screen finishes itself once it starts the hub.
        assertTrue(login.isFinishing)
        val pref = AppPreference(app)
        assertTrue(pref.isLogin())
        assertEquals("1001", pref.getStringMEMID())
        assertTrue(pref.getStringLOGINKEY().isNotEmpty())
        assertEquals("0912345678", pref.getString(AppPreference.USER_ID))
    }

    @Test
    fun badFormatShowsNoticeAndSendsNothing() {
        val login = login()
        // The first pair starts the phone with 08 instead of 09, and the second has a three-digit
        // password. Both get the same hint text.
        for ((phone, pass) in listOf("0812345678" to "1234", "0912345678" to "123")) {
            login.type(R.id.edit_phone, phone)
            login.type(R.id.edit_pass, pass)
            login.click(R.id.go_login)
            assertEquals(app.getString(R.string.hint_login_username), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        }
        // only the two notices: the loading dialog that goes with every request never showed
        assertEquals(2, ShadowDialog.getShownDialogs().size)
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun wrongPasswordShowsServerMessage() {
        val login = login()
        login.type(R.id.edit_phone, "0912345678")
        login.type(R.id.edit_pass, "4321")
        login.click(R.id.go_login)
        waitUntil { ShadowToast.getLatestToast() != null }
        assertEquals("密碼錯誤", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(login).nextStartedActivity)
        // The session flag stays off after a refused login.
        assertFalse(AppPreference(app).isLogin())
    }

    @Test
    fun rememberedLoginFillsFieldsAndSignsInByItself() {
        val first = login()
        first.type(R.id.edit_phone, "0987654321")
        first.type(R.id.edit_pass, "1234")
        // Checking remember is what makes the next login screen fill both fields from preferences.
        first.findViewById<CheckBox>(R.id.remember).isChecked = true
        first.click(R.id.go_login)
        follow(first, MainActivity::class.java)

        val next = login()
        assertEquals("0987654321", text(next, R.id.edit_phone))
        assertEquals("1234", text(next, R.id.edit_pass))
        assertTrue(next.findViewById<CheckBox>(R.id.remember).isChecked)
        // rl_portal shows while the screen signs in by itself, and the hub follows without any
        // typing.
        assertEquals(View.VISIBLE, next.findViewById<View>(R.id.rl_portal).visibility)
        follow(next, MainActivity::class.java)
        assertEquals("1002", AppPreference(app).getStringMEMID())
    }

    @Test
    fun autoLoginThatCannotReachTheGatewayShowsTheForm() {
        // Stores a remembered login, so the screen tries to sign in on create.
        AppPreference(app).run { setUserId("0912345678"); setPassword("1234"); isLogin(true) }
        // Port 0 makes the system pick a free port, which use closes again at once, so connecting
        // to it fails. The client is then re-initialised after the property change.
        System.setProperty("zennotix.gateway", "http://127.0.0.1:" + ServerSocket(0).use { it.localPort })
        ApiClient.instance.init()
        try {
            val login = login()
            waitUntil { ShadowToast.getLatestToast() != null }
            // The failed attempt ends in a toast, hides rl_portal and clears the session flag.
            assertEquals(View.GONE, login.findViewById<View>(R.id.rl_portal).visibility)
            assertFalse(AppPreference(app).isLogin())
        } finally {
            // Restored in finally, so later tests get the test server's address even if a check
            // here fails.
            System.setProperty("zennotix.gateway", server.address())
        }
    }

    @Test
    fun bodyLoginIsSentAndAnswered() {
        // the body carries no phone number
        assertEquals("此手機號碼尚未註冊", ApiClient.instance.service.loginBoby(LoginRequest()).blockingFirst().MSG)
    }
}
