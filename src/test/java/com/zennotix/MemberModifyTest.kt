/*
 * Covers MemberModifyActivity reached from MyProfileActivity. openForm clicks go_modify, follows
 * the started activity and waits until the reply fills edit_cname. One test checks the fields of
 * 0912345678 and that a verified member's identity fields are disabled while job, email and info
 * stay editable. Another uses 0911111111 to walk the storage permission request and the photo
 * dialog. A third saves new job and info, then opens the form again to see them. choose checks the
 * latest AlertDialog's list, then picks an item or dismisses the dialog.
 */
package com.zennotix

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.zennotix.activities.profile.MemberModifyActivity
import com.zennotix.activities.profile.MyProfileActivity
import com.zennotix.utils.LabelNum
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class MemberModifyTest : GatewayTest() {

    @Test
    fun formShowsMyDataAndLocksAVerifiedMembersIdentity() {
        val form = openForm(openProfile())
        // Captured before the photos load. Slot 3 has no photo, so it must keep this very
        // placeholder drawable.
        val placeholder3 = form.findViewById<ImageView>(R.id.iv_pic3).drawable
        assertEquals("王", form.text(R.id.edit_firstname))
        assertTrue(form.findViewById<RadioButton>(R.id.radio_male).isChecked)
        assertEquals("175", form.text(R.id.edit_height))
        assertEquals("1990/05/12", form.text(R.id.edit_birth))
        assertEquals("軟體工程師", form.text(R.id.edit_job))
        assertEquals("daming@example.com", form.text(R.id.edit_email))
        assertEquals("喜歡打籃球，假日常去看展覽。", form.text(R.id.edit_info))
        assertEquals("台北市", form.findViewById<Spinner>(R.id.spinner_city).selectedItem)
        assertEquals("大學", form.findViewById<Spinner>(R.id.spinner_edu).selectedItem)
        // Photos 1 and 2 load asynchronously.
        waitUntil { form.findViewById<ImageView>(R.id.iv_pic1).drawable != null && form.findViewById<ImageView>(R.id.iv_pic2).drawable != null }
        // assertSame checks identity, so even an equal-looking new drawable would fail.
        assertSame(placeholder3, form.findViewById<ImageView>(R.id.iv_pic3).drawable)
        for (id in listOf(R.id.edit_firstname, R.id.edit_cname, R.id.edit_birth, R.id.edit_height, R.id.radio_male,
                R.id.radio_female, R.id.spinner_city, R.id.spinner_edu))
            assertFalse(form.findViewById<View>(id).isEnabled)
        for (id in listOf(R.id.edit_job, R.id.edit_email, R.id.edit_info))
            assertTrue(form.findViewById<View>(id).isEnabled)
    }

    @Test
    fun photoSlotAsksForStorageThenOffersGalleryAndDelete() {
        val form = openForm(openProfile("0911111111"))
        // This member's cname is editable, unlike the verified member in the first test.
        assertTrue(form.findViewById<View>(R.id.edit_cname).isEnabled)

        // The first tap only asks for both storage permissions, and denying them shows the
        // need-permission toast.
        form.click(R.id.iv_pic1)
        val ask = shadowOf(form).lastRequestedPermission
        val storage = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        assertEquals(storage.toList(), ask.requestedPermissions.toList())
        form.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        assertEquals("需要授權才能使用此功能", ShadowToast.getTextOfLatestToast())
        // After granting at the application level and replaying a granted result, the photo dialog
        // for slot 1 opens.
        shadowOf(form.application).grantPermissions(*storage)
        form.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        // slot 1 holds a photo: gallery and delete
        choose(2, 1)
        // Once slot 1's photo is deleted, its dialog offers a single entry, which is dismissed.
        form.click(R.id.iv_pic1)
        choose(1, null)

        // an empty slot offers the gallery only; the picked image is shown
        val slot = form.findViewById<ImageView>(R.id.iv_pic2)
        val placeholder = slot.drawable
        form.click(R.id.iv_pic2)
        // Item 0, the gallery, starts a pick for a result.
        choose(1, 0)
        val pick = shadowOf(form).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        assertEquals("image/*", pick.intent.type)
        // A real 40x40 PNG is written so the picked Uri can be decoded into a drawable.
        // deleteOnExit removes the file when the JVM ends.
        val image = File.createTempFile("picked", ".png").apply { deleteOnExit() }
        ImageIO.write(BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", image)
        // The pick result is handed back by hand, carrying the file's Uri.
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        // !== compares identity with the placeholder captured before the pick.
        waitUntil { slot.drawable != null && slot.drawable !== placeholder }
    }

    @Test
    fun savedChangeShowsWhenTheFormOpensAgain() {
        val profile = openProfile("0987654321")
        val form = openForm(profile)
        form.type(R.id.edit_job, "插畫家")
        form.type(R.id.edit_info, "喜歡貓。")
        form.click(R.id.go_next)
        // The latest dialog after go_next is the saving dialog, and it closing marks the save as
        // done.
        val saving = ShadowDialog.getLatestDialog()
        waitUntil { !saving.isShowing }

        // Opened again from the same profile screen, so the form fills from a fresh reply.
        val again = openForm(profile)
        assertEquals("插畫家", again.text(R.id.edit_job))
        assertEquals("喜歡貓。", again.text(R.id.edit_info))
        // Fields that were not edited keep their values after the save.
        assertEquals("1993/08/20", again.text(R.id.edit_birth))
        assertTrue(again.findViewById<RadioButton>(R.id.radio_female).isChecked)
        assertEquals("台北市", again.findViewById<Spinner>(R.id.spinner_city).selectedItem)
        assertEquals("大學", again.findViewById<Spinner>(R.id.spinner_edu).selectedItem)
    }

    /** Checks the photo dialog offers [items] entries, then picks [which] or cancels it. */
    private fun choose(items: Int, which: Int?) {
        // Casts to the appcompat AlertDialog; a dialog of any other type throws here.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals(items, dialog.listView.adapter.count)
        // which is a list position; null dismisses without choosing.
        if (which == null) dialog.dismiss() else dialog.listView.performItemClick(null, which, which.toLong())
    }

    private fun openProfile(phone: String = "0912345678"): MyProfileActivity {
        val hub = signIn(phone)
        return hub.openFromHub(LabelNum.PROFILE, MyProfileActivity::class.java)
    }

    /** Opens the form from the profile screen and waits for mydata to fill it. */
    private fun openForm(profile: MyProfileActivity): MemberModifyActivity {
        profile.click(R.id.go_modify)
        val form = follow(profile, MemberModifyActivity::class.java)
        waitUntil { form.text(R.id.edit_cname).isNotEmpty() }
        return form
    }
}
