/*
 * Hosts two tabs that share one container. The font list is shown at startup and the kaomoji list
 * is shown on tap.
 */
package com.dallatro.iqoriw.aone.activity

import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dallatro.iqoriw.aone.R
import com.dallatro.iqoriw.aone.base.BaseActivity
import com.dallatro.iqoriw.aone.fragment.FontFragment
import com.dallatro.iqoriw.aone.fragment.KaomojiFragment

class MainActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_main

    override fun initViews() {
        show(FontFragment())
        findViewById<TextView>(R.id.tab_font).setOnClickListener { show(FontFragment()) }
        findViewById<TextView>(R.id.tab_kaomoji).setOnClickListener { show(KaomojiFragment()) }
    }

    /**
     * replace drops the current fragment, so every tab tap builds a fresh one. commit runs later
     * on the main looper, not at once.
     */
    private fun show(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
    }
}
