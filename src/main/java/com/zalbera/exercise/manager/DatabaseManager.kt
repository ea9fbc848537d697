/*
 * Holds one app-private SQLite database opened by init; reading database before init throws
 * UninitializedPropertyAccessException.
 */
package com.zalbera.exercise.manager

import android.content.Context
import android.database.sqlite.SQLiteDatabase

object DatabaseManager {
    lateinit var database: SQLiteDatabase

    fun init(context: Context) {
        database = context.openOrCreateDatabase("exercise.db", Context.MODE_PRIVATE, null)
    }
}
