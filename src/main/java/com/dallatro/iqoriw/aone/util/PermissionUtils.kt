/*
 * Wraps XXPermissions behind a one-method callback that fires only when every requested permission
 * is granted.
 */
package com.dallatro.iqoriw.aone.util

import android.app.Activity
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions

object PermissionUtils {
    interface PermissionCallback {
        fun onGranted()
    }

    fun request(activity: Activity, callback: PermissionCallback, vararg permissions: String) {
        XXPermissions.with(activity).permission(*permissions).request(object : OnPermissionCallback {
            override fun onGranted(permissions: List<String>, all: Boolean) {
                // A partial grant or any denial reaches no callback, so the caller hears nothing.
                if (all) callback.onGranted()
            }
        })
    }
}
