/*
 * Draws views into ARGB bitmaps and writes bitmaps to the public Pictures folder, as JPEG or PNG.
 * Each save returns the absolute path of the new file.
 */
package com.dallatro.iqoriw.aone.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Environment
import android.view.View
import java.io.File

object BitmapSaver {
    fun saveSmall(context: Context, bitmap: Bitmap): String = save(bitmap, Bitmap.CompressFormat.JPEG, "jpg")

    fun saveLarge(context: Context, bitmap: Bitmap): String = save(bitmap, Bitmap.CompressFormat.PNG, "png")

    /**
     * Uses the view's current laid-out size. A view not yet measured has a width or height of 0,
     * and createBitmap then throws.
     */
    fun viewToBitmap(view: View): Bitmap =
        Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }

    private fun save(bitmap: Bitmap, format: Bitmap.CompressFormat, extension: String): String {
        val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply { mkdirs() }
        // Names the file from the current time in milliseconds plus the extension.
        val file = File(dir, "${System.currentTimeMillis()}.$extension")
        // JPEG uses quality 100, the highest, and PNG ignores the value.
        file.outputStream().use { bitmap.compress(format, 100, it) }
        return file.absolutePath
    }
}
