/*
 * Copies a file over any existing target, then deletes the source when remove is set; if the copy
 * throws, the source is kept.
 */
package com.zalbera.exercise.objects

import java.io.File

object Unities {
    fun copyFile(from: String, to: String, remove: Boolean) {
        File(from).copyTo(File(to), overwrite = true)
        if (remove) File(from).delete()
    }
}
