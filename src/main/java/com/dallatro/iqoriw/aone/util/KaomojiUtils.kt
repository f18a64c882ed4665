/*
 * Builds a new list on every call: six faces or ten symbols.
 */
package com.dallatro.iqoriw.aone.util

object KaomojiUtils {
    fun getface() = arrayListOf("(＾▽＾)", "(╯°□°）╯︵ ┻━┻", "(｡•́︿•̀｡)", "ヽ(✿ﾟ▽ﾟ)ノ", "(๑•̀ㅂ•́)و✧", "(￣▽￣)ノ")

    fun getsymbol() = arrayListOf("★", "☆", "♥", "♪", "☀", "☁", "✔", "✘", "→", "∞")
}
