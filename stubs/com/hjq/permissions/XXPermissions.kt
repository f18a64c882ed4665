// Stands in for XXPermissions (com.hjq.permissions), which no registry here serves: it reads each
// permission's state on the device and calls back, without asking.
package com.hjq.permissions

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings

interface OnPermissionCallback {
    fun onGranted(permissions: List<String>, all: Boolean)

    fun onDenied(permissions: List<String>, never: Boolean) {}
}

class XXPermissions private constructor(private val activity: Activity) {
    private val permissions = mutableListOf<String>()

    fun permission(vararg names: String) = apply { permissions += names }

    fun request(callback: OnPermissionCallback) {
        val (granted, denied) = permissions.partition { activity.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
        if (granted.isNotEmpty()) callback.onGranted(granted, denied.isEmpty())
        // A denial the system would not explain again is a permanent one.
        if (denied.isNotEmpty()) callback.onDenied(denied, denied.none { activity.shouldShowRequestPermissionRationale(it) })
    }

    companion object {
        fun with(activity: Activity) = XXPermissions(activity)

        fun startPermissionActivity(activity: Activity, permissions: List<String>) = activity.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null)))
    }
}
