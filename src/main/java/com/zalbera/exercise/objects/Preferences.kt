/*
 * Keys for SettingManager flags; each constant's name is the stored key, so renaming one loses its
 * saved value.
 */
package com.zalbera.exercise.objects

enum class Preferences {
    PROFESSOR_MODE
}
