/*
 * Gives the Robolectric tests a shared way to start the app as the launcher would, reach views
 * inside list rows and read what a dialog shows. It also waits for background threads while moving
 * the main looper's clock. assertFirstFontInstalled checks both outputs of installing the first
 * font: the copied font file and the .hwt zip.
 */
package com.dallatro.iqoriw.aone

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration
import java.util.zip.ZipFile

val app get() = RuntimeEnvironment.getApplication()

/**
 * The assets list order decides which font is first, and the tests treat row 0 as this file.
 */
val firstFont get() = app.assets.list("newfonts")!![0]

// Starts the launcher activity the way Android does, from the package's launch intent.
fun launchMain(): Activity {
    val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    @Suppress("UNCHECKED_CAST")
    val launcher = Class.forName(intent.component!!.className) as Class<Activity>
    return Robolectric.buildActivity(launcher, intent).setup().get()
}

/**
 * Throws if the row at that position has no view holder, that is, if it is not laid out.
 */
fun RecyclerView.item(position: Int, id: Int): View = findViewHolderForAdapterPosition(position)!!.itemView.findViewById(id)

// Lets worker threads run while the main looper's clock moves on.
fun waitFor(condition: () -> Boolean) {
    // Runs up to 300 rounds of 100 ms looper time plus a 20 ms real sleep. That is at most 30 s of
    // looper time and about 6 s of sleeping.
    repeat(300) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        if (condition()) return
        Thread.sleep(20)
    }
    fail("timed out")
}

/**
 * Joins the text of every TextView under the view, depth first, with spaces between children.
 * Other leaves add empty strings.
 */
fun textOf(view: View): String =
    if (view is ViewGroup) (0 until view.childCount).joinToString(" ") { textOf(view.getChildAt(it)) }
    else (view as? TextView)?.text?.toString() ?: ""

/**
 * Returns empty when no dialog has been shown yet, so contains checks keep waiting.
 */
fun dialogText(): String = ShadowDialog.getLatestDialog()?.window?.decorView?.let(::textOf) ?: ""

// The .hwt that installing the first bundled font builds.
fun assertFirstFontInstalled() {
    val name = firstFont.substringBeforeLast('.')
    assertTrue(File(App.getContext().getFontDir(), firstFont).exists())
    ZipFile(File(App.getContext().getThemeDir(), "$name.hwt")).use { zip ->
        val description = zip.getInputStream(zip.getEntry("description.xml")).reader().readText()
        assertTrue(description.contains("<title>$name</title>") && description.contains(app.getString(R.string.app_name)))
        // The description must carry real values, not the literal words fontName or appName.
        assertFalse(description.contains("fontName") || description.contains("appName"))
        assertArrayEquals(app.assets.open("newfonts/$firstFont").readBytes(),
            zip.getInputStream(zip.getEntry("fonts/DroidSansChinese.ttf")).readBytes())
        assertNotNull(zip.getEntry("fonts/pic_font_default.jpg"))
        assertNotNull(zip.getEntry("preview/preview_fonts_0_50.png"))
    }
}
