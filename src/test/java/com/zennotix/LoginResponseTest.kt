/*
 * Logs in through the API client, writes the LoginResponse to a Parcel and reads it back through
 * its CREATOR. It then checks that every field, including the number fields, comes back equal.
 */
package com.zennotix

import android.os.Parcel
import com.zennotix.network.ApiClient
import com.zennotix.network.response.LoginResponse
import com.zennotix.utils.AppUtil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LoginResponseTest : GatewayTest() {
    @Test
    fun loginReplySurvivesAParcelRoundTrip() {
        val app = RuntimeEnvironment.getApplication()
        val reply = ApiClient.instance.service.login(AppUtil().deviceID(app), AppUtil().getPackageName(app),
            "0987654321", "1234", "0", "0", "0", "").blockingFirst()
        val parcel = Parcel.obtain()
        reply.writeToParcel(parcel, 0)
        // Rewinds the read position; without it createFromParcel would start reading after the
        // written data.
        parcel.setDataPosition(0)
        val copy = LoginResponse.CREATOR.createFromParcel(parcel)
        parcel.recycle()

        assertEquals("1002", copy.MEMID)
        assertEquals("0", copy.SEX)
        // every field, the numbers by value (Gson's lazy numbers come back as BigDecimal)
        assertEquals(reply.toString(), copy.toString())
        // Compared as ints because the reply and the copy may hold different number classes, which
        // would not be equal as objects.
        assertEquals(listOf(reply.BOY, reply.GIRL, reply.NEWFRIEND, reply.FAVORITE, reply.BENEFIT, reply.ACTIVITIES, reply.WATCHME).map { it.toInt() },
            listOf(copy.BOY, copy.GIRL, copy.NEWFRIEND, copy.FAVORITE, copy.BENEFIT, copy.ACTIVITIES, copy.WATCHME).map { it.toInt() })
    }
}
