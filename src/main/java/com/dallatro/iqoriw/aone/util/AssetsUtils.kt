/*
 * Reads a whole asset as UTF-8 text and closes the stream afterwards.
 */
package com.dallatro.iqoriw.aone.util

import android.content.Context

object AssetsUtils {
    fun getText(context: Context, path: String): String =
        context.assets.open(path).bufferedReader().use { it.readText() }
}
