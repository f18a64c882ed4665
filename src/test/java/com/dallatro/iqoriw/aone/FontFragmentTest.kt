/*
 * Checks the font list on the main screen. It shows one row per bundled font, and installing from
 * a row's tv_xz writes files only on a tap with permission granted. Empty checks add the file
 * counts of the font and theme folders, so 0 means both are empty.
 */
package com.dallatro.iqoriw.aone

import android.Manifest
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.dallatro.iqoriw.aone.fragment.FontFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class FontFragmentTest {
    private fun fontList() = launchMain().findViewById<RecyclerView>(R.id.recycler_font)

    @Test
    fun listsOneNamedItemPerBundledFont() {
        val list = fontList()
        val names = app.assets.list("newfonts")!!.map { it.substringBeforeLast('.') }
        // Row names are file names with the last extension cut, so a.b.ttf shows as a.b, in asset
        // order.
        assertEquals(names, names.indices.map { (list.item(it, R.id.tv_name) as TextView).text.toString() })
    }

    @Test
    fun installBuildsHwtOnceThenReportsItDownloaded() {
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        val list = fontList()
        list.item(0, R.id.tv_xz).performClick()
        waitFor { dialogText().contains("下载成功") }
        assertFirstFontInstalled()

        val hwt = File(App.getContext().getThemeDir(), firstFont.substringBeforeLast('.') + ".hwt")
        // Overwriting the built .hwt lets the second tap show that the file is left alone rather
        // than rebuilt.
        hwt.writeText("kept")
        list.item(0, R.id.tv_xz).performClick()
        waitFor { dialogText().contains("字体已下载") }
        assertEquals("kept", hwt.readText())
    }

    @Test
    fun grantedBeforeAnyTapInstallsNothing() {
        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        // Calling lazyInit by hand shows that loading the list starts no install, even with
        // permission granted.
        val main = launchMain() as AppCompatActivity
        (main.supportFragmentManager.findFragmentById(R.id.container) as FontFragment).lazyInit()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(0, App.getContext().getFontDir().list()!!.size + App.getContext().getThemeDir().list()!!.size)
    }

    @Test
    fun installWithoutPermissionWritesNothing() {
        fontList().item(0, R.id.tv_xz).performClick()
        // Two seconds of looper time give any posted work a chance to run before the folders are
        // counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(0, App.getContext().getFontDir().list()!!.size + App.getContext().getThemeDir().list()!!.size)
    }
}
