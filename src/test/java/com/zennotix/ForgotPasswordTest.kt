/*
 * Checks the forgot-password screen, reached from the login screen's link. It sends the typed
 * email and shows the gateway's reply as a toast; an empty field sends nothing at all.
 */
package com.zennotix

import com.zennotix.activities.ForgotPasswordActivity
import com.zennotix.activities.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ForgotPasswordTest : GatewayTest() {
    private fun send(screen: ForgotPasswordActivity, email: String): String {
        // Reset first so the wait below can end only on the reply to this send.
        ShadowToast.reset()
        screen.type(R.id.edit_email, email)
        screen.click(R.id.go_next)
        waitUntil { ShadowToast.getLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun knownEmailGetsServerMessage() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.click(R.id.go_forget)
        val screen = follow(login, ForgotPasswordActivity::class.java)
        assertEquals("密碼已寄至您的電子郵件信箱", send(screen, "daming@example.com"))
    }

    @Test
    fun emptyFieldSendsNothingAndUnknownEmailGetsServerMessage() {
        val screen = Robolectric.buildActivity(ForgotPasswordActivity::class.java).setup().get()
        screen.click(R.id.go_next)
        // With no dialog shown (not even a loading one) and no toast, no request went out for the
        // empty field.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty())
        assertNull(ShadowToast.getLatestToast())
        assertEquals("查無此電子郵件", send(screen, "nobody@example.com"))
    }
}
