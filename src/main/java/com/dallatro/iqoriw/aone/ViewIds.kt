/*
 * Gives layout view ids plain names. Each property only reads the generated R.id constant, so it
 * changes only when the layout resources do.
 */
package com.dallatro.iqoriw.aone

object ViewIds {
    val topBar = R.id.topBar
    val topbar = R.id.topbar
    val btnFirst = R.id.btnFirst
    val btnSecond = R.id.btnSecond
    val btnApply = R.id.btnApply
    val btnClear = R.id.btnClear
    val tv_centext = R.id.tv_centext
    val ed_input = R.id.ed_input
    val tv_facetype = R.id.tv_facetype
    val frameLeft = R.id.frameLeft
    val frameRight = R.id.frameRight
    val recycler_font = R.id.recycler_font
    val btn_switch = R.id.btn_switch
    val tv_mode = R.id.tv_mode
}
