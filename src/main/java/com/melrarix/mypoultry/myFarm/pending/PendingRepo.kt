/*
 * Adds rows to the pending table, where each row pairs a table name with a batch id, and builds
 * that table's schema.
 */
package com.melrarix.mypoultry.myFarm.pending

import android.content.ContentValues
import android.content.Context

import com.melrarix.mypoultry.sqlite.DatabaseHelper

class PendingRepo(context: Context) {

    private val myDatabase = DatabaseHelper(context)

    /**
     * pending_id is left out so that SQLite assigns it. Returns the new row id as Int, or -1 when
     * the insert fails, after closing the database.
     */
    fun insertPending(pending: PendingModal): Int {
        val database = myDatabase.writableDatabase
        val values = ContentValues().apply {
            put(PendingModal.COLUMN_TABLE_NAME, pending.tableName)
            put(PendingModal.COLUMN_BATCH_ID, pending.batchId)
        }
        val row = database.insert(PendingModal.TABLE, null, values).toInt()
        database.close()
        return row
    }

    companion object {
        /**
         * Builds the DDL text only, and IF NOT EXISTS makes running it more than once harmless.
         */
        fun createTable(): String {
            return "CREATE TABLE IF NOT EXISTS ${PendingModal.TABLE}(" +
                    "${PendingModal.COLUMN_PENDING_ID} INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "${PendingModal.COLUMN_TABLE_NAME} TEXT, " +
                    "${PendingModal.COLUMN_BATCH_ID} INTEGER" +
                    ")"
        }
    }
}
