/*
 * Applies AppTheme to an activity, which must happen before setContentView.
 */
package com.zalbera.exercise.objects

import android.app.Activity
import android.view.Window
import com.zalbera.exercise.R

object Themer {
    fun setTheme(activity: Activity, window: Window) = activity.setTheme(R.style.AppTheme)
}
