/*
 * Starts the app the way the launcher does and checks the first screen. With the gateway up,
 * PortalActivity hands over to LoginActivity and finishes. With the gateway stopped, it shows a
 * toast and starts nothing.
 */
package com.zennotix

import com.zennotix.activities.LoginActivity
import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppStartTest : GatewayTest() {
    private fun launch() = RuntimeEnvironment.getApplication().let { app ->
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // The launcher activity class is read from the package's launch intent rather than named
        // in the test.
        Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()
    }

    @Test
    fun launcherPostsInitAndOpensLogin() {
        assertTrue(RuntimeEnvironment.getApplication() is ZennoTixApp)
        val portal = launch()
        assertEquals("com.zennotix.activities.PortalActivity", portal.javaClass.name)
        follow(portal, LoginActivity::class.java)
        assertTrue(portal.isFinishing)
    }

    @Test
    fun gatewayDownShowsToast() {
        // With the server stopped, the start-up request cannot succeed.
        server.stop()
        try {
            val portal = launch()
            waitUntil { ShadowToast.getLatestToast() != null }
            assertNotNull(ShadowToast.getTextOfLatestToast())
            // On failure, the portal stays put and starts no other screen.
            assertEquals(null, shadowOf(portal).nextStartedActivity)
        } finally {
            // A fresh gateway is started even if an assertion fails, so later tests still have a
            // server.
            server = startGateway()
        }
    }
}
