/*
 * Shows a two-column grid of either kaomoji or symbol strings and copies a tapped string to the
 * clipboard. The switch button flips faceMode and calls refreshContent. refreshContent updates the
 * mode label, then loadFaceData fetches the matching list from KaomojiUtils and hands it to the
 * adapter.
 */
package com.dallatro.iqoriw.aone.fragment

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.dallatro.iqoriw.aone.R
import com.dallatro.iqoriw.aone.ViewIds
import com.dallatro.iqoriw.aone.base.BaseFragment
import com.dallatro.iqoriw.aone.adapter.FaceAdapter
import com.dallatro.iqoriw.aone.util.KaomojiUtils
import com.dallatro.iqoriw.aone.util.MessageUtils

class KaomojiFragment : BaseFragment() {
    private lateinit var adapter: FaceAdapter
    /**
     * The same list object is handed to the adapter, so a clicked position indexes the string
     * shown.
     */
    private lateinit var dataList: ArrayList<String>

    /**
     * True shows faces and false shows symbols; the fragment starts on faces.
     */
    private var faceMode = true

    override fun getLayoutId(): Int = R.layout.fragment_afflatus

    override fun lazyInit() {}

    override fun initViews() {
        requireView().findViewById<QMUIAlphaImageButton>(ViewIds.btn_switch).setOnClickListener { }
        this.adapter = FaceAdapter(arrayListOf())
        requireView().findViewById<RecyclerView>(ViewIds.recycler_font).layoutManager =
                GridLayoutManager(activity, 2)
        requireView().findViewById<RecyclerView>(ViewIds.recycler_font).adapter = adapter
        // This runs after the adapter exists, since loadFaceData calls setList on it.
        refreshContent()

        requireView().findViewById<QMUIAlphaImageButton>(ViewIds.btn_switch).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                faceMode = !faceMode
                refreshContent()
            }
        })
        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Copies the tapped entry as plain text under the label Label, then confirms with
                // a message.
                val cm: ClipboardManager = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val mClipData = ClipData.newPlainText("Label", dataList[position])
                cm.setPrimaryClip(mClipData)
                MessageUtils.show("复制成功！")
            }
        })
    }

    /**
     * 加载获取表情数据
     */
    fun loadFaceData() {
        // Reassigned on every mode change, so the click handler always reads the list currently
        // displayed.
        this.dataList = if (this.faceMode) KaomojiUtils.getface() else KaomojiUtils.getsymbol()
        adapter.setList(this.dataList)
    }

    fun refreshContent() {
        val status = if (this.faceMode) "颜文字" else "符号"
        requireView().findViewById<TextView>(ViewIds.tv_mode).text = status
        loadFaceData()
    }
}
