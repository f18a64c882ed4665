/*
 * Shows a short toast through the application context, so no activity is needed.
 */
package com.dallatro.iqoriw.aone.util

import android.widget.Toast
import com.dallatro.iqoriw.aone.App

object MessageUtils {
    fun show(text: String) = Toast.makeText(App.getContext(), text, Toast.LENGTH_SHORT).show()
}
