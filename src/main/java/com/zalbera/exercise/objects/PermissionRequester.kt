/*
 * Checks and requests a single runtime permission; requests always use code 1, so the result
 * reaches onRequestPermissionsResult with that code.
 */
package com.zalbera.exercise.objects

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager

object PermissionRequester {
    fun check(context: Context, permission: String) =
        context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

    fun request(activity: Activity, permission: String) = activity.requestPermissions(arrayOf(permission), 1)
}
