/*
 * Builds the settings screen: applies the app theme before inflating the layout so the views pick
 * it up, titles it from the intent's "ActivityName" extra, and binds one switch to the
 * PROFESSOR_MODE flag. The switch is checked before its listener is attached, so the starting
 * state is never written back.
 */
package com.zalbera.exercise.activities.settings

import android.os.Bundle
import android.widget.*
import androidx.appcompat.app.AppCompatActivity
import com.zalbera.exercise.R
import com.zalbera.exercise.manager.SettingManager
import com.zalbera.exercise.objects.Preferences.PROFESSOR_MODE
import com.zalbera.exercise.objects.Themer

class SettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Themer.setTheme(this, window)
        setContentView(R.layout.activity_settings)
        findViewById<TextView>(R.id.title).text = intent.getStringExtra("ActivityName")
        findViewById<Switch>(R.id.professor_mode).run {
            isChecked = SettingManager.getValue(PROFESSOR_MODE.name, false)
            setOnCheckedChangeListener { _, checked -> SettingManager.setValue(PROFESSOR_MODE.name, checked) }
        }
    }
}
