package com.dallatro.iqoriw.aone.adapter

import android.graphics.Typeface
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dallatro.iqoriw.aone.R
import com.dallatro.iqoriw.aone.entity.TypefaceModel

// fontFiles is filled on a worker thread: a font not listed yet is shown in the default typeface.
class FontAdapter(faces: MutableList<TypefaceModel>, private val fontFiles: List<String>) :
    BaseQuickAdapter<TypefaceModel, BaseViewHolder>(R.layout.item_font, faces) {
    override fun convert(holder: BaseViewHolder, item: TypefaceModel) {
        val name = holder.getView<TextView>(R.id.tv_name)
        name.text = item.name
        fontFiles.getOrNull(holder.layoutPosition)?.let { name.typeface = Typeface.createFromAsset(context.assets, it) }
    }
}
