/*
 * Drives the BENEFIT tile against the test gateway, from the category grid through a category's
 * item list to one item's article and its contact request. Each step waits for the gateway's reply
 * before asserting, because lists and toasts appear asynchronously. The last part opens an empty
 * category and expects the no-data text with an empty list.
 */
package com.zennotix

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zennotix.activities.BenefitActivity
import com.zennotix.activities.BenefitListActivity
import com.zennotix.activities.NewsActivity
import com.zennotix.utils.LabelNum
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class BenefitTest : GatewayTest() {

    @Test
    fun benefitItemTakesAContactRequest() {
        val hub = signIn()
        val grid = hub.openFromHub(LabelNum.BENEFIT, BenefitActivity::class.java)
        val tiles = grid.findViewById<RecyclerView>(R.id.recycleBenefit)
        // The grid's three tiles are the categories sent by the gateway.
        waitUntil { tiles.adapter!!.itemCount == 3 }
        assertEquals("會員專屬優惠，歡迎多加利用。", grid.text(R.id.tv_note))
        assertEquals(View.VISIBLE, grid.findViewById<View>(R.id.tv_note).visibility)
        // A tile's tv_id shows the category name, which reappears as the title of the list screen.
        assertEquals("美食饗宴", tiles.shownRow(0).findViewById<TextView>(R.id.tv_id).text.toString())

        tiles.shownRow(0).performClick()
        val list = follow(grid, BenefitListActivity::class.java)
        val rows = list.findViewById<RecyclerView>(R.id.recycleBenefitList)
        waitUntil { rows.adapter!!.itemCount == 2 }
        assertEquals("美食饗宴", list.text(R.id.tvTitle))
        assertEquals("合作餐廳會員優惠", list.text(R.id.tvNote))
        // tvNoData stays hidden while the category has items.
        assertEquals(View.GONE, list.findViewById<View>(R.id.tvNoData).visibility)

        rows.shownRow(0).performClick()
        val item = follow(list, NewsActivity::class.java)
        assertEquals("義式餐廳九折", item.text(R.id.function_title))
        assertTrue(shadowOf(item.findViewById<WebView>(R.id.wv_news)).lastLoadDataWithBaseURL.data.contains("出示會員卡享全餐九折。"))
        // The contact button asks for confirmation before sending the request.
        item.click(R.id.btnContactMe)
        val ask = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("確定要請專人與您聯絡嗎？", shadowOf(ask).message)
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The reply is shown only as a toast, so the test waits for its exact text.
        waitUntil { ShadowToast.getTextOfLatestToast() == "已收到您的需求，專人將盡快與您聯絡" }

        // a category without items shows the no-data text
        tiles.shownRow(2).performClick()
        val empty = follow(grid, BenefitListActivity::class.java)
        waitUntil { empty.findViewById<View>(R.id.tvNoData).visibility == View.VISIBLE }
        // The empty category yields an adapter with zero items, not a missing adapter.
        assertEquals(0, empty.findViewById<RecyclerView>(R.id.recycleBenefitList).adapter!!.itemCount)
    }
}
