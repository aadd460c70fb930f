// Stand-in for the app's client framework (com.zoho.creator.framework), which no registry serves: the
// offline record database. offline_action holds the entries saved offline (STATUS 0) and those the server
// refused when they were synced (STATUS 1); view_details the reports kept offline, FILES_DOWNLOAD_STATUS
// telling whether their files are downloading ("1") or paused ("2").
package com.zoho.creator.framework.utils

import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class RecordDBHelper(context: Context) : SQLiteOpenHelper(context, "creator_records.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE offline_action (ID INTEGER PRIMARY KEY AUTOINCREMENT, APP_OWNER TEXT, APP_LINK_NAME TEXT, FORM_LINK_NAME TEXT, RECORD_JSON TEXT, STATUS INTEGER)")
        db.execSQL("CREATE TABLE view_details (TABLE_NAME TEXT PRIMARY KEY, VIEW_DISP_NAME TEXT, FILES_DOWNLOAD_STATUS TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    fun isTableAvailable(tableName: String) =
        DatabaseUtils.queryNumEntries(readableDatabase, "sqlite_master", "type = 'table' AND name = ?", arrayOf(tableName)) > 0

    val offlineUnsyncedEntriesCount: Int
        get() = DatabaseUtils.queryNumEntries(readableDatabase, "offline_action", "STATUS = ?", arrayOf("0")).toInt()

    val allFailedEntriesCount: Int
        get() = DatabaseUtils.queryNumEntries(readableDatabase, "offline_action", "STATUS = ?", arrayOf("1")).toInt()

    /** The entries saved offline (STATUS 0) or refused by the server (1), oldest first: form link name and STATUS. */
    val pendingEntries: List<Pair<String, Int>>
        get() = readableDatabase.query("offline_action", arrayOf("FORM_LINK_NAME", "STATUS"), null, null, null, null, "ID").use {
            val entries = mutableListOf<Pair<String, Int>>()
            while (it.moveToNext()) {
                entries.add(it.getString(0) to it.getInt(1))
            }
            entries
        }

    val fileDownloadPausedViewTableNamesInfo: List<HashMap<String, String>>
        get() = readableDatabase.query("view_details", arrayOf("TABLE_NAME", "VIEW_DISP_NAME"), "FILES_DOWNLOAD_STATUS = ?", arrayOf("2"), null, null, null).use {
            val tables = mutableListOf<HashMap<String, String>>()
            while (it.moveToNext()) {
                tables.add(hashMapOf("TABLE_NAME" to it.getString(0), "VIEW_DISP_NAME" to it.getString(1)))
            }
            tables
        }

    /** Sets columnName to value in the row of viewTableName. */
    fun updateValuesInOfflineViewsDetailTable(tableName: String, value: String, columnName: String, viewTableName: String) {
        writableDatabase.update(tableName, ContentValues().apply { put(columnName, value) }, "TABLE_NAME = ?", arrayOf(viewTableName))
    }
}
