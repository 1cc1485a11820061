/*
 * Exercises MemberMapsActivity under Robolectric. Location is faked through the shadow
 * LocationManager's last known GPS fix, and the fine-location permission is granted or refused
 * through the shadow application. Markers are found as ImageView children of the
 * SupportMapFragment's view whose tag is a Marker. Each marker's snippet carries its member as
 * JSON, which the tests parse with Gson to check position, icon and info window. nearby calls the
 * gateway's memlist directly with the same device, package and preference values as the screen,
 * which gives the expected marker order.
 */
package com.zennotix

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.Marker
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.zennotix.activities.MainActivity
import com.zennotix.activities.MemberDetailActivity
import com.zennotix.activities.map.MemberMapsActivity
import com.zennotix.network.ApiClient
import com.zennotix.utils.AppPreference
import com.zennotix.utils.AppUtil
import com.zennotix.utils.LabelNum
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MemberMapsTest : GatewayTest() {
    /**
     * A getter, so it reads the application of the test that is running at the time of each call.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * A fixed GPS fix. Both the expected camera target and the coordinates sent by nearby come
     * from it.
     */
    private val kaohsiung = Location(LocationManager.GPS_PROVIDER).apply { latitude = 22.6273; longitude = 120.3014 }

    /**
     * Passing null clears the last known fix, the case the last test uses to check that nothing is
     * posted.
     */
    private fun setLocation(location: Location?) =
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location)

    /**
     * Tests that grant before the screen opens never replay a result;
     * nearbyMembersOnTheMapOpenTheirDetail grants after the request and then delivers the answer
     * by hand.
     */
    private fun grant() = shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)

    /** Signs in (a male member unless told) and taps the hub's NEARBY tile. */
    private fun openMap(phone: String = "0912345678"): MemberMapsActivity {
        val hub = signIn(phone)
        // The NEARBY tile's position is taken from the hub's labels, so the test does not depend
        // on the grid order.
        hub.tap(hub.labels.indexOf(LabelNum.NEARBY))
        return follow(hub, MemberMapsActivity::class.java)
    }

    /**
     * Scrolls first because the RecyclerView only has view holders for positions laid out on
     * screen. The wait lets layout bind that holder before it is clicked.
     */
    private fun MainActivity.tap(position: Int) {
        val grid = findViewById<RecyclerView>(R.id.recycleMain)
        grid.scrollToPosition(position)
        waitUntil { grid.findViewHolderForAdapterPosition(position) != null }
        grid.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /**
     * markers() and the balloon lookups below search this ViewGroup's children.
     */
    private fun MemberMapsActivity.mapView() =
        (supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).view as ViewGroup

    /**
     * getMapAsync answers through a callback, so the map is captured in a local and waited for;
     * the !! cannot fail once the wait returns.
     */
    private fun MemberMapsActivity.map(): GoogleMap {
        var map: GoogleMap? = null
        (supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map = it }
        waitUntil { map != null }
        return map!!
    }

    /**
     * Only children tagged with a Marker count, and any other child of the map view is skipped.
     * The cast assumes each tagged child is an ImageView.
     */
    private fun MemberMapsActivity.markers(): List<ImageView> =
        (0 until mapView().childCount).map { mapView().getChildAt(it) }.filter { it.tag is Marker }.map { it as ImageView }

    /**
     * Compares constant states, so two separate Drawable instances loaded from the same resource
     * still match.
     */
    private fun ImageView.shows(res: Int) =
        drawable.constantState == app.getDrawable(res)!!.constantState

    /**
     * The snippet is read as a JSON object of the member's fields; the tests read LA, LO, TISAUTH,
     * ISONLINE, CNAME, JOB, AGE and TMEMID from it.
     */
    private fun Marker.member() = Gson().fromJson(snippet, JsonObject::class.java)

    /** The memlist reply for that position, asked directly of the gateway as the screen does. */
    private fun nearby(activity: Activity, location: Location) = ApiClient.instance.service.memlist(
        AppUtil().deviceID(activity), AppUtil().getPackageName(activity), AppPreference(activity).getStringLOGINKEY(),
        AppPreference(activity).getStringMEMID(), AppPreference(activity).getISOK(),
        location.longitude.toString(), location.latitude.toString(), "3"
    ).blockingFirst().getAsJsonArray("LIST").map { it.asJsonObject["TMEMID"].asString }

    @Test
    fun nearbyMembersOnTheMapOpenTheirDetail() {
        setLocation(kaohsiung)
        val maps = openMap()
        // The screen asks for exactly one permission, fine location.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(maps).lastRequestedPermission.requestedPermissions.single())
        grant()
        // The granted answer is delivered by hand with the screen's own request code.
        maps.onRequestPermissionsResult(maps.PERMISSION_REQUEST_CODE, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
            intArrayOf(PackageManager.PERMISSION_GRANTED))
        waitUntil { maps.markers().isNotEmpty() }

        val camera = maps.map().cameraPosition
        // A delta of 0.0 requires the camera to be centred exactly on the fix.
        assertEquals(kaohsiung.latitude, camera.target.latitude, 0.0)
        assertEquals(kaohsiung.longitude, camera.target.longitude, 0.0)
        val markers = maps.markers()
        // Marker titles must be the TMEMIDs in the same order as the gateway returns them for that
        // position.
        assertEquals(nearby(maps, kaohsiung), markers.map { (it.tag as Marker).title })
        for (view in markers) {
            val marker = view.tag as Marker
            assertEquals(marker.member()["LA"].asString.toDouble(), marker.position.latitude, 0.0)
            assertEquals(marker.member()["LO"].asString.toDouble(), marker.position.longitude, 0.0)
            // the viewer is a man: women, the unverified ones with the second icon
            assertTrue(view.shows(if (marker.member()["TISAUTH"].asString == "0") R.drawable.map_female2 else R.drawable.map_female))
        }

        // An online member is chosen so the info window's online icon can be checked below.
        val marker = markers.first { (it.tag as Marker).member()["ISONLINE"].asString == "1" }
        val member = (marker.tag as Marker).member()
        marker.performClick()
        val title = maps.mapView().findViewById<TextView>(R.id.balloon_item_title)
        assertEquals(member["CNAME"].asString, title.text.toString())
        waitUntil { maps.mapView().findViewById<ImageView>(R.id.balloon_item_image).drawable != null }
        // The info window is taken as the last child added to the map view after the click.
        val window = maps.mapView().let { it.getChildAt(it.childCount - 1) }
        assertEquals(member["JOB"].asString, window.findViewById<TextView>(R.id.balloon_item_snippet).text.toString())
        assertEquals(member["AGE"].asString, window.findViewById<TextView>(R.id.balloon_item_snippet2).text.toString())
        assertTrue(window.findViewById<ImageView>(R.id.iv_auth)
            .shows(if (member["TISAUTH"].asString == "1") R.drawable.icon_already else R.drawable.icon_not_already))
        assertTrue(window.findViewById<ImageView>(R.id.iv_online).shows(R.drawable.icon_on_line))

        // Tapping the info window opens that member's detail.
        window.performClick()
        val detail = follow(maps, MemberDetailActivity::class.java)
        assertEquals(member["TMEMID"].asString, detail.TMEMID)
    }

    @Test
    fun reloadBeforeTheMapIsReadyLeavesItToTheMap() {
        grant()
        setLocation(kaohsiung)
        signIn()
        // Built with create() only, so reload is clicked before the screen has gone further.
        // Markers must still appear once the map is ready.
        val maps = Robolectric.buildActivity(MemberMapsActivity::class.java).create().get()
        maps.click(R.id.iv_reload)
        waitUntil { maps.markers().isNotEmpty() }
    }

    @Test
    fun deniedLocationShowsTheNeedPermissionToast() {
        val maps = openMap()
        maps.onRequestPermissionsResult(maps.PERMISSION_REQUEST_CODE, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
            intArrayOf(PackageManager.PERMISSION_DENIED))
        // A refusal shows the need_permission text, and no markers are placed.
        assertEquals(app.getString(R.string.need_permission), ShadowToast.getTextOfLatestToast())
        assertTrue(maps.markers().isEmpty())
    }

    @Test
    fun aWomanSeesMenAndReloadRedrawsKeepsOrPostsNothing() {
        grant()
        setLocation(kaohsiung)
        val maps = openMap("0987654321")
        waitUntil { maps.markers().isNotEmpty() }
        val first = maps.markers().map { it.tag as Marker }
        for (view in maps.markers()) {
            val marker = view.tag as Marker
            assertTrue(view.shows(if (marker.member()["TISAUTH"].asString == "0") R.drawable.map_male2 else R.drawable.map_male))
        }

        // reload: the same markers again, not stacked
        maps.click(R.id.iv_reload)
        // Waiting until none of the current markers is one of the first set shows that the old
        // ones were removed rather than stacked. The titles then have to match in the same order.
        waitUntil { maps.markers().isNotEmpty() && maps.markers().none { it.tag in first } }
        assertEquals(first.map { it.title }, maps.markers().map { (it.tag as Marker).title })

        // a refusal shows its MSG and keeps the markers
        maps.storeLoginKey("stale")
        val shown = maps.markers()
        maps.click(R.id.iv_reload)
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("登入資訊已失效，請重新登入", ShadowToast.getTextOfLatestToast())
        assertEquals(shown, maps.markers())

        // no last location: nothing is posted (memListApi would show its loading dialog first)
        setLocation(null)
        // Counts the dialogs before the click; with no fix the count must not grow.
        val dialogs = ShadowDialog.getShownDialogs().size
        maps.click(R.id.iv_reload)
        // Idles the main looper so anything the click posted runs before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size)
        assertEquals(shown, maps.markers())
        assertNotNull(maps.map().cameraPosition)
    }
}
