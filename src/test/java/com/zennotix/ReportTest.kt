/*
 * Checks the report screen under Robolectric against the gateway server, reached from the chat
 * screen's menu or launched directly with a target member id. The send extension taps send, checks
 * the confirmation dialog's message, confirms, and waits for any toast the reply brings, so each
 * test reads the latest toast after it. The reporting member is set through AppPreference before
 * any screen starts.
 */
package com.zennotix

import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.zennotix.activities.ReportActivity
import com.zennotix.activities.chat.ChatActivity
import com.zennotix.utils.AppPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ReportTest : GatewayTest() {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Icons are compared by constant state, since each getDrawable call returns a new Drawable
     * object that shares the resource's state.
     */
    private fun ReportActivity.icon(id: Int, res: Int) =
        assertEquals(app.getDrawable(res)!!.constantState, findViewById<ImageView>(id).drawable.constantState)

    /** Send, then OK in the confirmation dialog. */
    private fun ReportActivity.send() {
        click(R.id.tv_sent)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.report_check), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
    }

    @Test
    fun aChosenReasonIsReportedFromTheChatMenu() {
        AppPreference(app).setMEMID("1001")
        val chat = Robolectric.buildActivity(ChatActivity::class.java, Intent(app, ChatActivity::class.java).putExtra("TMEMID", "1002"))
            .setup().get()
        chat.click(R.id.menuArrow)
        chat.click(R.id.btnMenuReport)
        val report = follow(chat, ReportActivity::class.java)
        // Tapping the third reason row must mark its icon alone and leave the other three
        // unselected.
        report.click(R.id.ll_q3)
        report.icon(R.id.iv_q1, R.drawable.not_selected)
        report.icon(R.id.iv_q2, R.drawable.not_selected)
        report.icon(R.id.iv_q3, R.drawable.select)
        report.icon(R.id.iv_q4, R.drawable.not_selected)
        report.send()
        assertEquals("已收到您的檢舉，我們將盡快處理", ShadowToast.getTextOfLatestToast())
        waitUntil { report.isFinishing }
    }

    @Test
    fun aRepeatReportIsRefusedAndTheScreenStays() {
        // This reporter and target pair is reported twice: the first send is accepted, and a
        // second screen built from the same intent gets the refusal and stays open.
        AppPreference(app).setMEMID("1003")
        val intent = Intent(app, ReportActivity::class.java).putExtra("TMEMID", "2001")
        Robolectric.buildActivity(ReportActivity::class.java, intent).setup().get().send()
        // Without the reset, the second send's wait would end on the first report's toast.
        ShadowToast.reset()
        val again = Robolectric.buildActivity(ReportActivity::class.java, intent).setup().get()
        again.send()
        assertEquals("您已檢舉過此會員", ShadowToast.getTextOfLatestToast())
        assertFalse(again.isFinishing)
    }
}
