/*
 * Launches the app from its launcher intent and checks switching between the font tab and the
 * kaomoji tab. It also checks the kaomoji mode switch and copying a tapped item. Every tap is
 * followed by idling the main looper before asserting.
 */
package com.dallatro.iqoriw.aone

import android.content.ClipboardManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.dallatro.iqoriw.aone.activity.MainActivity
import com.dallatro.iqoriw.aone.fragment.FontFragment
import com.dallatro.iqoriw.aone.fragment.KaomojiFragment
import com.dallatro.iqoriw.aone.util.KaomojiUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private fun FragmentActivity.shown() = supportFragmentManager.findFragmentById(R.id.container)

    private fun tap(activity: FragmentActivity, id: Int) {
        activity.findViewById<View>(id).performClick()
        // Fragment commits and click effects are posted to the main looper, so idling runs them
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun launcherOpensOnFontListAndTabsSwitch() {
        val activity = launchMain() as FragmentActivity
        assertTrue(activity is MainActivity && activity.shown() is FontFragment)
        // The adapter count must equal the number of files under assets/newfonts.
        assertEquals(app.assets.list("newfonts")!!.size, activity.findViewById<RecyclerView>(R.id.recycler_font).adapter!!.itemCount)
        tap(activity, R.id.tab_kaomoji)
        assertTrue(activity.shown() is KaomojiFragment)
        tap(activity, R.id.tab_font)
        assertTrue(activity.shown() is FontFragment)
    }

    @Test
    fun kaomojiSwitchesToSymbolsAndCopiesTappedItem() {
        val activity = launchMain() as FragmentActivity
        tap(activity, R.id.tab_kaomoji)
        val mode = activity.findViewById<TextView>(R.id.tv_mode)
        // The kaomoji screen reuses the recycler_font id for its own list.
        val list = activity.findViewById<RecyclerView>(R.id.recycler_font)
        assertEquals("颜文字", mode.text)
        assertEquals(KaomojiUtils.getface().size, list.adapter!!.itemCount)
        tap(activity, R.id.btn_switch)
        assertEquals("符号", mode.text)
        // Switching swaps the whole list: six faces become ten symbols, the counts from
        // KaomojiUtils.
        assertEquals(KaomojiUtils.getsymbol().size, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val clip = activity.getSystemService(ClipboardManager::class.java).primaryClip!!.getItemAt(0).text
        // Position 1 of the symbol list is ☆, which must land on the clipboard as text.
        assertEquals(KaomojiUtils.getsymbol()[1], clip)
        assertEquals("复制成功！", ShadowToast.getTextOfLatestToast())
        tap(activity, R.id.btn_switch)
        assertEquals("颜文字", mode.text)
    }
}
