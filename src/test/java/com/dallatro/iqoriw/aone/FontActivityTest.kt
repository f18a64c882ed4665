/*
 * Opens the font preview the way a user reaches it, from the first row of the main font list. Then
 * it checks text editing, the back button, saving the preview as an image and installing the font.
 * Storage permissions are granted or withheld per test, and the rationale flag decides whether a
 * denial counts as permanent.
 */
package com.dallatro.iqoriw.aone

import android.Manifest
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.net.Uri
import android.os.Environment
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dallatro.iqoriw.aone.activity.FontActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FontActivityTest {
    private val storage = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * orEmpty covers a Pictures folder that does not exist yet, where listFiles returns null.
     */
    private fun pictures() = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles().orEmpty()

    // Opens the preview as the font list does, from the first font's tv_zdy.
    private fun openPreview(vararg permissions: String): FontActivity {
        // MANAGE_EXTERNAL_STORAGE is always granted. Only the read and write permissions vary by
        // caller.
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE, *permissions)
        val main = launchMain()
        main.findViewById<RecyclerView>(R.id.recycler_font).item(0, R.id.tv_zdy).performClick()
        // Builds the activity from the intent the row click started, so its extras are exactly
        // what the list passes.
        val activity = Robolectric.buildActivity(FontActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        // Waits until tv_facetype has text, the sign used here that the font has loaded.
        waitFor { activity.findViewById<TextView>(R.id.tv_facetype).text.isNotEmpty() }
        return activity
    }

    private fun FontActivity.tap(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun previewsFontAndAppliesTypedText() {
        val activity = openPreview()
        val preview = activity.findViewById<TextView>(R.id.tv_centext)
        val input = activity.findViewById<EditText>(R.id.ed_input)
        // Before any input, the preview shows the activity's previewText in a typeface other than
        // the default.
        assertEquals(activity.previewText, preview.text.toString())
        assertNotEquals(Typeface.DEFAULT, preview.typeface)
        // tv_facetype holds the asset path: newfonts/ followed by the first file name.
        assertEquals("newfonts/$firstFont", activity.findViewById<TextView>(R.id.tv_facetype).text.toString())
        input.setText("你好")
        activity.tap(R.id.btnApply)
        assertEquals("你好", preview.text.toString())
        activity.tap(R.id.btnClear)
        assertEquals("", input.text.toString())
        activity.tap(R.id.btnApply)
        // Applying an empty input brings back previewText rather than a blank preview.
        assertEquals(activity.previewText, preview.text.toString())
        activity.tap(com.qmuiteam.qmui.R.id.qmui_topbar_item_left_back)
        assertTrue(activity.isFinishing)
    }

    /**
     * NATIVE graphics make drawing and JPEG encoding produce real image bytes that BitmapFactory
     * can decode.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun savesPreviewAsJpeg() {
        val activity = openPreview(*storage)
        activity.tap(R.id.btnFirst)
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        val saved = pictures().single()
        val preview = activity.findViewById<View>(R.id.tv_centext)
        val options = BitmapFactory.Options()
        val bitmap = saved.readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size, options) }
        assertEquals(listOf("image/jpeg", preview.width, preview.height), listOf(options.outMimeType, bitmap.width, bitmap.height))
    }

    @Test
    fun deniedStorageSavesNothingAndPermanentDenialOpensSettings() {
        // With the permissions not granted and the rationale flag on, the denial is not permanent.
        // The test expects a toast, no settings screen and no saved file.
        storage.forEach { shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, true) }
        val activity = openPreview()
        activity.tap(R.id.btnFirst)
        assertEquals("获取权限失败，保存下载使用！", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(0, pictures().size)

        // Turning the rationale flag off makes the same denial permanent, so the next tap must
        // open this app's details page in system settings.
        storage.forEach { shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, false) }
        activity.tap(R.id.btnFirst)
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals(Uri.fromParts("package", app.packageName, null), settings.data)
    }

    @Test
    fun installsFontFromPreview() {
        openPreview(*storage).tap(R.id.btnSecond)
        // The success text in the dialog is the signal that the background install has finished.
        waitFor { dialogText().contains("下载成功") }
        assertFirstFontInstalled()
    }
}
