/*
 * Shared by the screen tests: the gateway stand-in on a free port, waiting for its replies on the
 * main looper, following the screens an activity starts, and signing in through the login screen.
 */
package com.zennotix

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zennotix.activities.LoginActivity
import com.zennotix.activities.MainActivity
import com.zennotix.utils.AppPreference
import com.zennotix.utils.LabelNum
import gateway.GatewayServer
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts the gateway stand-in and points the app at it; call before the Application starts. */
fun startGateway(): GatewayServer =
    GatewayServer.start(0).also { System.setProperty("zennotix.gateway", it.address()) }

/**
 * Screen tests run against one gateway stand-in per class. A device has an ANDROID_ID, which the
 * app sends as UDID; Robolectric's has none until it is set.
 */
abstract class GatewayTest {
    companion object {
        lateinit var server: GatewayServer
        @BeforeClass @JvmStatic fun startServer() { server = startGateway() }
        @AfterClass @JvmStatic fun stopServer() = server.stop()
    }

    @Before
    fun deviceId() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver,
            Settings.Secure.ANDROID_ID, "robolectric-device")
    }
}

/** Runs the main looper until [done] holds, as replies arrive from the network threads. */
fun waitUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 15000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
        Thread.sleep(10)
    }
}

/** Waits for the next screen [from] starts, checks its class and brings it up. */
fun <T : Activity> follow(from: Activity, type: Class<T>): T {
    waitUntil { shadowOf(from).peekNextStartedActivity() != null }
    val intent = shadowOf(from).nextStartedActivity
    assertEquals(type.name, intent.component!!.className)
    return Robolectric.buildActivity(type, intent).setup().get()
}

fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

fun Activity.click(id: Int) = findViewById<View>(id).performClick()

/** Replaces the stored login key, so the gateway refuses (or, given the old one back, accepts) the next requests. */
fun Context.storeLoginKey(key: String) = AppPreference(this).preference.edit().putString(AppPreference.LOGINKEY, key).commit()

fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

/** The laid-out row or cell at [position] of a list, scrolled into view. */
fun RecyclerView.shownRow(position: Int): View {
    scrollToPosition(position)
    waitUntil { findViewHolderForAdapterPosition(position) != null }
    return findViewHolderForAdapterPosition(position)!!.itemView
}

/** Taps the hub's tile for [label] and brings up the screen it starts. */
fun <T : Activity> MainActivity.openFromHub(label: LabelNum, type: Class<T>): T {
    findViewById<RecyclerView>(R.id.recycleMain).shownRow(labels.indexOf(label)).performClick()
    return follow(this, type)
}

/** Signs in through the login screen with a seeded member and returns the hub it opens. */
fun signIn(phone: String = "0912345678", password: String = "1234"): MainActivity {
    val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
    login.type(R.id.edit_phone, phone)
    login.type(R.id.edit_pass, password)
    login.click(R.id.go_login)
    return follow(login, MainActivity::class.java)
}
