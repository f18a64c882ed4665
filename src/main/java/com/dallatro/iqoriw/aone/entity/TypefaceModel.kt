package com.dallatro.iqoriw.aone.entity

import com.dallatro.iqoriw.aone.App

class TypefaceModel(val name: String) {
    companion object {
        // One per font in assets/newfonts, in the order the assets list them.
        fun getfacetype(): MutableList<TypefaceModel> =
            App.getContext().assets.list("newfonts")!!.map { TypefaceModel(it.substringBeforeLast('.')) }.toMutableList()
    }
}
