/*
 * Shows one news or benefit item handed over as a JSON string in the "data" extra, rendering its
 * text and optional picture as hand-built HTML in a WebView. onCreate parses that extra into
 * dataObject, picks the bar title from the "label" extra and wires the WebView, while contactMe
 * later reads the same dataObject to send a contact request for benefit items. Links stay inside
 * the WebView except tel: and mailto:, and the back key walks WebView history before closing the
 * screen.
 */
package com.zennotix.activities

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.dalnelix.cmcv2.dialogs.LoadingDialog
import com.zennotix.R
import com.zennotix.network.ApiClient
import com.zennotix.network.ApiErrorModel
import com.zennotix.network.ApiResponse
import com.zennotix.network.NetworkScheduler
import com.zennotix.utils.AppPreference
import com.zennotix.utils.AppUtil
import com.zennotix.utils.LabelNum
import com.trello.rxlifecycle2.android.ActivityEvent
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity
import com.trello.rxlifecycle2.kotlin.bindUntilEvent
import kotlinx.android.synthetic.main.activity_news.*

import timber.log.Timber

class NewsActivity : RxAppCompatActivity() {
    /**
     * Set once in onCreate; the code below reads TITLE, ADATE, CONTENT, PIC and ID from it as
     * strings, and contactMe relies on it already being parsed.
     */
    lateinit var dataObject: JsonObject
    private var outMetrics: DisplayMetrics? = null
    /**
     * Stays -1 when the "label" extra is absent, which matches neither branch below, so the bar
     * title keeps whatever the layout sets.
     */
    var label = -1
    @SuppressLint("SetJavaScriptEnabled", "SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news)

        dataObject = Gson().fromJson(intent.getStringExtra("data"), JsonObject::class.java)

        label = intent.getIntExtra("label", -1)

        Timber.e("$dataObject")

        // Highlight items get a fixed bar title, benefit items use the item's own TITLE, and only
        // benefit items reveal the contact button.
        if (label == LabelNum.HIGHLIGHT.num) {
            function_title.text = getString(R.string.bar_highlight)
        } else {
            if (label == LabelNum.BENEFIT.num) {
                function_title.text = dataObject.get("TITLE").asString
                btnContactMe.visibility = View.VISIBLE
                // The request is sent only after the user confirms with OK; Cancel just dismisses
                // the dialog.
                btnContactMe.setOnClickListener {
                    val builder = AlertDialog.Builder(this)
                    builder.setMessage(R.string.dialog_confirm_contact_me)
                    builder.setPositiveButton(R.string.dialog_ok){ dialog, which ->
                        contactMe()
                    }
                    builder.setNegativeButton(R.string.dialog_cancel){ dialog, which ->
                        dialog.dismiss()
                    }
                    builder.show()
                }
            }
        }
        go_back.setOnClickListener { finish() }

        tvTitle.text = dataObject.get("TITLE").asString
        tvDate.text = dataObject.get("ADATE").asString

        wv_news.getSettings().setBuiltInZoomControls(true)
        // The version check guards setDisplayZoomControls, so pinch zoom stays on while the
        // on-screen zoom buttons are hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            wv_news.getSettings().setDisplayZoomControls(false)
        }

        wv_news.getSettings().setSupportZoom(true) //數位變焦
        wv_news.getSettings().setUseWideViewPort(true) //結合上面,如要縮放要設定為true
        wv_news.getSettings().setLoadWithOverviewMode(true) //兩個方法搭配,設定網頁載入完全
        wv_news.getSettings().setJavaScriptEnabled(true) //運行網頁中的js
        wv_news.setWebViewClient(object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, mUrl: String?): Boolean {
                // Every branch returns true, so the WebView never navigates on its own: tel: opens
                // the dialer, mailto: opens a mail app, and any other URL is loaded into this same
                // view, building the history that onBackPressed walks back through.
                if (mUrl!!.startsWith("tel:")) {
                    startActivity(Intent(Intent.ACTION_DIAL, Uri.parse(mUrl)))
                } else if (mUrl.startsWith("mailto:")) {
                    startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse(mUrl)))
                } else {
                    view!!.loadUrl(mUrl)
                }
                return true
            }
        })

        // The viewport meta lets the page scale between 0.5x and 5.0x, to match the zoom settings
        // above.
        val summary = StringBuilder()
        summary.append("<HEAD>")
                .append("<meta name=\"format-detection\" content=\"telephone=no\" />")
                .append("<meta name=\"viewport\" content=\"width=device-width, height=device-height, initial-scale=1.0, minimum-scale=0.5, maximum-scale=5.0, user-scalable=yes\" />")
                .append("</HEAD>")
                .append("<BODY>")

        // Newlines in CONTENT become line breaks in the HTML, e.g. "a\nb" becomes "a<br/>\nb", so
        // paragraphs keep their layout.
        summary.append("<font color=\"#676767\">")
                .append(dataObject.get("CONTENT").asString.replace("\n", "<br/>\n"))
                .append("</font>")

        val url_photo = dataObject.get("PIC").asString
        if (url_photo.isNotEmpty()) {
            // An empty PIC adds no image. Otherwise the width is 95% of the display width in dp,
            // so 360 dp gives the attribute width="342.0", because the Int times 0.95 is a Double.
            summary.append("<br><br><div style=\"width:100%;text-align:center;\"><img src=\"" + url_photo + "\" width=\"" + getDisplayWidth() * 0.95 + "\"></div>")
        }

        summary.append("</BODY>")
        // Blank base and history URLs, so nothing is resolved against a real address.
        wv_news.loadDataWithBaseURL("", summary.toString(), "text/html", "UTF-8", "")
    }

    /**
     * Floors pixels divided by density to get width in dp, e.g. 1080 px at density 2.75 gives
     * 392.7, which becomes 392.
     */
    private fun getDisplayWidth(): Int {
        outMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(outMetrics)
        return Math.floor((outMetrics!!.widthPixels / outMetrics!!.density).toDouble()).toInt()
    }

    /**
     * Steps back through pages opened from links inside the WebView before the activity itself is
     * closed.
     */
    override fun onBackPressed() {
        if (wv_news.canGoBack()) {
            wv_news.goBack()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Sends the benefit contact request with device and login details, three fixed "0" values,
     * this item's ID and the "id" extra. The loading dialog stays up until success or failure
     * cancels it, and the subscription is dropped when the activity is destroyed.
     */
    fun contactMe() {
        LoadingDialog.show(this)
        val observable = ApiClient.instance.service
                .benefitContactMe(AppUtil().deviceID(this),
                        AppUtil().getPackageName(this),
                        AppPreference(this).getStringLOGINKEY(),
                        AppPreference(this).getStringMEMID(),
                        "0",
                        "0",
                        "0",
                        dataObject.get("ID").asString,
                        intent.getStringExtra("id"))
                .compose(NetworkScheduler.compose())

        observable.bindUntilEvent(this, ActivityEvent.DESTROY)
                .subscribe(object: ApiResponse<JsonObject>(this) {
                    override fun success(data: JsonObject) {
                        LoadingDialog.cancel()
                        Timber.e("benefitContactMe success: $data")
                        // The toast shows the server's MSG text instead of a local string.
                        Toast.makeText(this@NewsActivity, data.get("MSG").asString, Toast.LENGTH_SHORT).show()
                    }

                    override fun failure(statusCode: Int, apiErrorModel: ApiErrorModel) {
                        LoadingDialog.cancel()
                        Toast.makeText(this@NewsActivity, apiErrorModel.message, Toast.LENGTH_SHORT).show()
                        Timber.e("Error Message: ${apiErrorModel.message}")
                    }
                })
    }
}
