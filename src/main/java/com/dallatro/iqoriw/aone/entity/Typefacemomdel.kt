package com.dallatro.iqoriw.aone.entity

import com.dallatro.iqoriw.aone.App

class Typefacemomdel(val name: String) {
    companion object {
        // One per font in assets/newfonts, in the order the assets list them.
        fun getfacetype(): MutableList<Typefacemomdel> =
            App.getContext().assets.list("newfonts")!!.map { Typefacemomdel(it.substringBeforeLast('.')) }.toMutableList()
    }
}
