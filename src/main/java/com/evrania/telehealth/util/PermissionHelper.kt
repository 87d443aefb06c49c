package com.evrania.telehealth.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

/**
 * Checks and asks for runtime permissions. The storage permission of the other Android
 * generation counts as held: READ_MEDIA_IMAGES exists only from API 33, where
 * READ_EXTERNAL_STORAGE no longer grants images.
 */
class PermissionHelper {

    fun hasPermissions(context: Context, permissions: Array<String>): Boolean {
        return permissions.all {
            !applies(it) || ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
    }

    /** Asks the user for the permissions; context must be an Activity. */
    fun requestPermissions(context: Context, permissions: Array<String>) {
        ActivityCompat.requestPermissions(context as Activity, permissions.filter { applies(it) }.toTypedArray(), 1)
    }

    private fun applies(permission: String): Boolean {
        val mediaPermissions = Build.VERSION.SDK_INT >= 33
        return when (permission) {
            Manifest.permission.READ_MEDIA_IMAGES -> mediaPermissions
            Manifest.permission.READ_EXTERNAL_STORAGE -> !mediaPermissions
            else -> true
        }
    }
}
