/*
 * Copies an asset byte for byte to a path, and writes text to a file. writeText replaces any
 * existing content and returns the file.
 */
package com.dallatro.iqoriw.aone.util

import com.dallatro.iqoriw.aone.App
import java.io.File

object FileUtils {
    fun copyAsset(assetPath: String, destPath: String) {
        App.getContext().assets.open(assetPath).use { input -> File(destPath).outputStream().use { input.copyTo(it) } }
    }

    fun writeText(path: String, text: String): File = File(path).apply { writeText(text) }
}
