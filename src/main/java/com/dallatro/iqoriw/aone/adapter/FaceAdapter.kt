/*
 * Binds each string in the list to tv_face in one item_face row, and keeps no other state.
 */
package com.dallatro.iqoriw.aone.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallatro.iqoriw.aone.R

class FaceAdapter(list: ArrayList<String>) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_face, list) {
    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_face, item)
    }
}
