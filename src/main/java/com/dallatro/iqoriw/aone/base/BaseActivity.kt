/*
 * Gives activities a fixed startup: onCreate sets the layout from getLayoutId and then calls
 * initViews, so subclasses find their views there. It also holds the loading dialog that
 * BaseFragment shows and hides through the host activity.
 */
package com.dallatro.iqoriw.aone.base

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog

abstract class BaseActivity : AppCompatActivity() {
    val activity: Activity get() = this
    val mContext: Context get() = this
    /**
     * Only the latest dialog from showLoading is held, so hideLoading dismisses that one. Before
     * any show, hideLoading does nothing.
     */
    private var loading: QMUITipDialog? = null

    abstract fun getLayoutId(): Int

    abstract fun initViews()

    open fun handleAction() {}

    /**
     * Runs nothing unless a subclass overrides handleAction.
     */
    fun startAction() = handleAction()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initViews()
    }

    fun showLoading(text: String) {
        loading = QMUITipDialog.Builder(this).setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord(text).create().apply { show() }
    }

    fun hideLoading() {
        loading?.dismiss()
    }

    // Nothing in the app names what fills these two frames, and no SDK is brought in for them.
    fun setupContainers(left: FrameLayout, right: FrameLayout) {}
}
