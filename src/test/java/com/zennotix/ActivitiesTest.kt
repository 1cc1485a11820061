/*
 * Robolectric tests for the hub tiles that open ActivitiesActivity (ACTIVITY, NEWS, HIGHLIGHT and
 * AUTH), run against the gateway server that GatewayTest provides. Each test signs in, opens a
 * tile with openFromHub, and waits until the list holds the expected number of rows, since replies
 * arrive asynchronously. Only then does it check the title and description, tap a row and follow
 * to the detail screen. The ACTIVITY test applies twice to one item; the first reply finishes
 * MixerActivity, while the refusal leaves it open. The AUTH test checks the map intent, and that
 * the number is dialled without CALL_PHONE and called once it is granted.
 */
package com.zennotix

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zennotix.activities.ActivitiesActivity
import com.zennotix.activities.MainActivity
import com.zennotix.activities.MixerActivity
import com.zennotix.activities.NewsActivity
import com.zennotix.activities.ServiceCenterActivity
import com.zennotix.utils.LabelNum
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ActivitiesTest : GatewayTest() {

    @Test
    fun myActivityShowsItsDetailAndTakesOneApplication() {
        val list = signIn().openFromHub(LabelNum.ACTIVITY, ActivitiesActivity::class.java)
        val rows = list.findViewById<RecyclerView>(R.id.recycleActivity)
        // Two rows come from the gateway's data; asserting before they arrive would see an empty
        // list.
        waitUntil { rows.adapter!!.itemCount == 2 }
        assertEquals("我的活動", list.text(R.id.function_title))
        assertEquals("歡迎報名參加本會活動，名額有限。", list.text(R.id.tv_desc))
        assertEquals(View.VISIBLE, list.findViewById<View>(R.id.tv_desc).visibility)

        // The first row opens MixerActivity for that item.
        rows.shownRow(0).performClick()
        val mixer = follow(list, MixerActivity::class.java)
        // A non-null drawable means the photo has loaded, so the screen has been filled from the
        // item before tvMsg is read.
        waitUntil { mixer.findViewById<ImageView>(R.id.photoView).drawable != null }
        assertEquals("時間：週六下午2點\n地點：台北市信義區\n名額：20人", mixer.text(R.id.tvMsg))
        assertEquals(View.VISIBLE, mixer.findViewById<View>(R.id.tvMsg).visibility)
        // On this successful reply, tapping OK finishes MixerActivity.
        apply(mixer, "報名成功，主辦單位 event@example.com 將與您聯絡")
        assertTrue(mixer.isFinishing)

        // a second application is refused, and OK then only closes the message
        rows.shownRow(0).performClick()
        val again = follow(list, MixerActivity::class.java)
        apply(again, "您已報名過此活動")
        // Unlike the success reply, OK on the refusal leaves MixerActivity open.
        assertFalse(again.isFinishing)
    }

    @Test
    fun newsAndHighlightsOpenTheirArticles() {
        val hub = signIn()
        val news = hub.openFromHub(LabelNum.NEWS, ActivitiesActivity::class.java)
        val newsRows = news.findViewById<RecyclerView>(R.id.recycleActivity)
        waitUntil { newsRows.adapter!!.itemCount == 3 }
        assertEquals("最新消息", news.text(R.id.function_title))
        assertEquals("系統通知與最新消息", news.text(R.id.tv_desc))
        // The row's tv_content holds the article's date, and it is kept to compare with the
        // article's tvDate.
        val date = newsRows.shownRow(0).findViewById<TextView>(R.id.tv_content).text.toString()
        newsRows.shownRow(0).performClick()
        val article = follow(news, NewsActivity::class.java)
        assertEquals("系統維護公告", article.text(R.id.tvTitle))
        assertEquals(date, article.text(R.id.tvDate))
        // The article body goes through loadDataWithBaseURL, so its HTML is read from the WebView
        // shadow.
        val page = shadowOf(article.findViewById<WebView>(R.id.wv_news)).lastLoadDataWithBaseURL.data
        assertTrue(page.contains("本週六凌晨2點至4點進行系統維護，期間暫停服務。"))
        // The image source must start with the gateway's address, followed by /pic/faq_1.png.
        assertTrue(page.contains("<img src=\"${server.address()}/pic/faq_1.png\""))

        val highlights = hub.openFromHub(LabelNum.HIGHLIGHT, ActivitiesActivity::class.java)
        val rows = highlights.findViewById<RecyclerView>(R.id.recycleActivity)
        waitUntil { rows.adapter!!.itemCount == 3 }
        assertEquals("精彩活動", highlights.text(R.id.function_title))
        assertEquals("精彩活動一覽", highlights.text(R.id.tv_desc))
        // The second row is tapped here, not the first.
        rows.shownRow(1).performClick()
        val highlight = follow(highlights, NewsActivity::class.java)
        assertEquals("精彩活動", highlight.text(R.id.function_title))
        assertEquals("品酒交友之夜", highlight.text(R.id.tvTitle))
        // Highlight articles hide the contact button, which BenefitTest clicks on a benefit item.
        assertEquals(View.GONE, highlight.findViewById<View>(R.id.btnContactMe).visibility)
        assertTrue(shadowOf(highlight.findViewById<WebView>(R.id.wv_news)).lastLoadDataWithBaseURL.data
            .contains("專業侍酒師帶領，認識新朋友。"))
    }

    @Test
    fun identificationCentreOffersMapAndCall() {
        val list = signIn().openFromHub(LabelNum.AUTH, ActivitiesActivity::class.java)
        val rows = list.findViewById<RecyclerView>(R.id.recycleActivity)
        waitUntil { rows.adapter!!.itemCount == 2 }
        assertEquals("認證中心", list.text(R.id.function_title))
        assertEquals("請攜帶身分證件至各認證中心完成實名認證。", list.text(R.id.tv_desc))
        // This first row's address is the one the map intent below must carry, URL-encoded.
        assertEquals("台北市信義區市府路1號", rows.shownRow(0).findViewById<TextView>(R.id.tv_content).text.toString())

        rows.shownRow(0).performClick()
        val centre = follow(list, ServiceCenterActivity::class.java)
        waitUntil { centre.findViewById<ImageView>(R.id.ivHeart).drawable != null }
        centre.click(R.id.tv_map)
        val map = shadowOf(centre).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, map.action)
        // The map intent is ACTION_VIEW with a geo URI whose query is the encoded address.
        assertEquals("geo:0,0?q=" + Uri.encode("台北市信義區市府路1號"), map.data.toString())
        // without the call permission the number opens in the dialer; with it, it is called
        fun call(centre: ServiceCenterActivity, action: String) {
            centre.click(R.id.tv_tel)
            // This is an androidx AlertDialog, so it is fetched through ShadowDialog, not
            // ShadowAlertDialog.
            val ask = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
            assertEquals("週一至週五 09:00-18:00", ask.findViewById<TextView>(android.R.id.message)!!.text.toString())
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            // Idling the main looper runs the work posted by the click, so the started intent can
            // be read.
            shadowOf(Looper.getMainLooper()).idle()
            val call = shadowOf(centre).nextStartedActivity
            assertEquals(action, call.action)
            assertEquals("tel:0227208889", call.data.toString())
            // Whether it dials or calls, the centre screen finishes after starting the intent.
            assertTrue(centre.isFinishing)
        }
        call(centre, Intent.ACTION_DIAL)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
        // The previous centre screen has finished, so the row is tapped again to open a new one.
        rows.shownRow(0).performClick()
        call(follow(list, ServiceCenterActivity::class.java), Intent.ACTION_CALL)

        // IsButton "0": no map button
        rows.shownRow(1).performClick()
        val other = follow(list, ServiceCenterActivity::class.java)
        assertEquals(View.GONE, other.findViewById<View>(R.id.tv_map).visibility)
    }

    /** Taps apply, confirms the item's MESSAGE and checks the reply's MSG, then taps its OK. */
    private fun apply(mixer: MixerActivity, reply: String) {
        // btnNext is the apply button; the confirm dialog's text comes from the item's MESSAGE.
        mixer.click(R.id.btnNext)
        val confirm = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("確定要報名週末烘焙課嗎？", shadowOf(confirm).message)
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The reply dialog replaces the confirm dialog only after the gateway answers, so the test
        // waits for a different instance (compared by identity).
        waitUntil { ShadowAlertDialog.getLatestAlertDialog() !== confirm }
        val result = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(reply, shadowOf(result).message)
        result.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling lets OK's handling, such as finishing, run before the caller checks isFinishing.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
