/*
 * Keeps the running Application in a static field for code that has no context. It also builds
 * folders under external storage, creating them again on every access.
 */
package com.dallatro.iqoriw.aone

import android.app.Application
import android.os.Environment
import java.io.File

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    fun getFontDir(): File = externalDir("Fonts")

    // Huawei's theme app looks for .hwt packages here.
    fun getThemeDir(): File = externalDir("Huawei/Themes")

    private fun externalDir(path: String) = File(Environment.getExternalStorageDirectory(), path).apply { mkdirs() }

    companion object {
        private lateinit var instance: App

        /**
         * Throws before onCreate has run, because instance is lateinit and is set nowhere else.
         */
        fun getContext(): App = instance
    }
}
