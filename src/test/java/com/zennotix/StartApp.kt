/*
 * The start command (README): `mvn -B -ntp test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false`.
 * Runs the gateway stand-in (port from -Dgateway.port, else a free one), launches the app from its
 * launcher under Robolectric, follows it to login, signs in with a seeded member, reaches the hub
 * and prints what each screen shows. Not named *Test, so the normal test run leaves it out.
 */
package com.zennotix

import android.app.Activity
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.zennotix.activities.LoginActivity
import com.zennotix.activities.MainActivity
import com.zennotix.utils.CheckPreference
import gateway.GatewayServer
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StartApp {
    companion object {
        lateinit var gateway: GatewayServer

        /** Before the Application starts: it builds the API client from the gateway setting. */
        @BeforeClass @JvmStatic fun startGateway() {
            gateway = GatewayServer.start(Integer.getInteger("gateway.port", 0))
            System.setProperty("zennotix.gateway", gateway.address())
            println("Gateway stand-in on ${gateway.address()}")
        }

        @AfterClass @JvmStatic fun stopGateway() = gateway.stop()
    }

    /** The texts the screen shows, top to bottom (an empty field shows its hint). */
    private fun texts(v: View): List<String> = when {
        !v.isShown -> emptyList()
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        v is EditText -> listOf(if (v.text.isEmpty()) "[${v.hint ?: ""}]" else "[${v.text}]")
        v is TextView && v.text.isNotBlank() -> listOf(v.text.toString())
        else -> emptyList()
    }

    private fun show(screen: Activity) =
        println("== ${screen.javaClass.simpleName}: " + texts(screen.window.decorView).joinToString(" | "))

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "start-device")
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val portal = Robolectric.buildActivity(Class.forName(launch.component!!.className).asSubclass(Activity::class.java), launch).setup().get()
        show(portal)
        val login = follow(portal, LoginActivity::class.java)
        show(login)
        login.type(R.id.edit_phone, "0912345678")
        login.type(R.id.edit_pass, "1234")
        println("-- sign in as 0912345678 / 1234")
        login.click(R.id.go_login)
        val hub = follow(login, MainActivity::class.java)
        waitUntil { CheckPreference(hub).checkTime.isNotEmpty() }
        show(hub)
        println("   tiles: " + hub.labels.joinToString(" ") { label ->
            hub.tileBadge(label).let { if (it.isEmpty()) label.name else "${label.name}($it)" } })
    }
}
