/*
 * Walks the four-step registration flow under Robolectric against the gateway server. toPhoneStep
 * carries a phone and password from the login screen through Register1 and Register2's notice to
 * Register3; later steps are brought up with follow. Results going back up the chain are handed
 * over by returnTo, which does by hand what the platform does once a child finishes. toast waits
 * for a toast and then clears Robolectric's record, so each call sees only a newer one; stored
 * entries are checked through RegisterPreference.
 */
package com.zennotix

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.zennotix.activities.LoginActivity
import com.zennotix.activities.register.Register1Activity
import com.zennotix.activities.register.Register2Activity
import com.zennotix.activities.register.Register3Activity
import com.zennotix.activities.register.Register4Activity
import com.zennotix.utils.RegisterPreference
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
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RegisterTest : GatewayTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun toast(): String {
        waitUntil { ShadowToast.getLatestToast() != null }
        // Clearing after each read keeps a stale toast from ending the next wait at once, and lets
        // two identical messages in a row be told apart.
        return ShadowToast.getTextOfLatestToast().also { ShadowToast.reset() }
    }

    /** Register1 with [phone] and [pass] through Register2's notice to Register3. */
    private fun toPhoneStep(phone: String, pass: String): Triple<Register1Activity, Register2Activity, Register3Activity> {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.click(R.id.go_register)
        val r1 = follow(login, Register1Activity::class.java)
        // Register1 opens with both fields empty.
        assertEquals(listOf("", ""), listOf(r1.text(R.id.edit_phone), r1.text(R.id.edit_pass)))
        r1.type(R.id.edit_phone, phone)
        r1.type(R.id.edit_pass, pass)
        r1.click(R.id.go_next)
        val r2 = follow(r1, Register2Activity::class.java)
        // Register2's next button becomes visible only after its notice is in place, so it is
        // awaited before the click.
        waitUntil { r2.findViewById<View>(R.id.go_next).visibility == View.VISIBLE }
        r2.click(R.id.go_next)
        return Triple(r1, r2, follow(r2, Register3Activity::class.java))
    }

    /** Hands [child]'s result to [parent] as the platform would once [child] has finished. */
    private fun returnTo(parent: Activity, child: Activity) {
        assertTrue(child.isFinishing)
        // receiveResult matches the child's starting intent to the request the parent issued, then
        // delivers the child's result code and data to it.
        shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
    }

    @Test
    fun signUpWithThePrintedCode() {
        val (_, r2, r3) = toPhoneStep("0955000001", "5678")
        val notice = r2.findViewById<TextView>(R.id.tv_reg).text.toString()
        assertTrue(notice.startsWith("個人資料蒐集告知事項"))
        // The notice must reach the screen rendered, with no markup characters left in its text.
        assertFalse(notice.contains("<"))
        // Register1's password is kept in RegisterPreference, and Register3 opens with the phone
        // already filled.
        assertEquals("5678", RegisterPreference(app).getString(RegisterPreference.PASSWORD))
        assertEquals("0955000001", r3.findViewById<EditText>(R.id.edit_phone).text.toString())

        r3.click(R.id.go_next)
        val r4 = follow(r3, Register4Activity::class.java)
        // The server records the code it sent to this phone; the wrong code is another four-digit
        // value, "0001" when the real one is "0000", else "0000".
        val code = server.smsCode("0955000001")!!
        r4.type(R.id.edit_code, if (code == "0000") "0001" else "0000")
        r4.click(R.id.go_next)
        assertEquals("驗證碼錯誤", toast())
        r4.type(R.id.edit_code, code)
        r4.click(R.id.go_next)
        // A correct code ends on the under-construction message while Register4 stays open.
        assertEquals(app.getString(R.string.under_construction), toast())
        assertFalse(r4.isFinishing)
    }

    @Test
    fun register1RefusesBadPhoneOrPassword() {
        val r1 = Robolectric.buildActivity(Register1Activity::class.java).setup().get()
        // A nine-digit phone and a thirteen-character password each get the same hint dialog;
        // afterwards no screen has started and no user id is stored.
        for ((phone, pass) in listOf("091234567" to "1234", "0912345678" to "1234567890123")) {
            r1.type(R.id.edit_phone, phone)
            r1.type(R.id.edit_pass, pass)
            r1.click(R.id.go_next)
            assertEquals(app.getString(R.string.hint_login_username), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        }
        assertNull(shadowOf(r1).nextStartedActivity)
        assertEquals("", RegisterPreference(app).getString(RegisterPreference.USER_ID))
    }

    @Test
    fun register3RefusesRegisteredPhoneWithServerMessage() {
        // The registration store is filled directly with a seeded phone, so Register3 can be
        // opened on its own.
        RegisterPreference(app).setUserIdPwd("0912345678", "1234")
        val r3 = Robolectric.buildActivity(Register3Activity::class.java).setup().get()
        r3.click(R.id.go_next)
        assertEquals("此手機號碼已註冊", toast())
        assertNull(shadowOf(r3).nextStartedActivity)
        assertFalse(r3.isFinishing)
    }

    @Test
    fun resendReturnsToPhoneStepAndRetryUnwindsToFirstStep() {
        val (r1, r2, r3) = toPhoneStep("0955000002", "5678")
        r3.click(R.id.go_next)
        var r4 = follow(r3, Register4Activity::class.java)
        r4.click(R.id.go_resend)
        // Resend finishes Register4, and its result leaves Register3 open for another try.
        returnTo(r3, r4)
        assertFalse(r3.isFinishing)

        r3.click(R.id.go_next)
        r4 = follow(r3, Register4Activity::class.java)
        r4.click(R.id.go_retry)
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(R.string.dialog_register_back_resend), shadowOf(ask).message)
        // Confirming the dialog unwinds the chain: each finished screen's result goes up in turn,
        // returnTo checks that the receiving parent has finished in its turn, and Register1 stays
        // open.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { r4.isFinishing }
        returnTo(r3, r4)
        returnTo(r2, r3)
        returnTo(r1, r2)
        assertFalse(r1.isFinishing)
    }
}
