/*
 * Stores and reads mortality records in a local SQLite table reached through DatabaseHelper. Each
 * method gets its own readable or writable database from the helper and closes it before
 * returning, so no connection is held between calls. Rows are keyed by an autoincrement mortality
 * id. Reads go by batch or by user, and deletes go by record id or by whole batch. createTable
 * only builds the CREATE TABLE statement and runs nothing itself.
 */
package com.melrarix.mypoultry.myFarm.mortality

import android.content.ContentValues
import android.content.Context

import com.melrarix.mypoultry.sqlite.DatabaseHelper

import java.util.ArrayList

class MortalityRepo(context: Context) {

    private val myDatabase = DatabaseHelper(context)

    /**
     * Writes every model field except the id, which SQLite assigns, and returns the new row id
     * narrowed to Int, or -1 if the insert fails.
     */
    fun insertMortalityRecord(mortality: MortalityModel): Int {
        val database = myDatabase.writableDatabase
        val values = ContentValues().apply {
            put(MortalityModel.COLUMN_USER_ID, mortality.userId)
            put(MortalityModel.COLUMN_BATCH_ID, mortality.batchId)
            put(MortalityModel.COLUMN_DATE_ENTERED, mortality.dateEntered)
            put(MortalityModel.COLUMN_NUMBER_DIED, mortality.numberDied)
            put(MortalityModel.COLUMN_DEATH_CAUSE, mortality.deathCause)
        }
        val row = database.insert(MortalityModel.TABLE, null, values).toInt()
        database.close()
        return row
    }

    /**
     * Returns one batch's records newest first, by descending id, and an empty list when the batch
     * has none. The batch id is bound as text, but the column's INTEGER affinity makes SQLite
     * compare it as a number, so "5" matches a stored 5.
     */
    fun getAllMortalityRecords(batchId: String): ArrayList<MortalityModel> {
        val projection = arrayOf(
            MortalityModel.COLUMN_MORTALITY_ID,
            MortalityModel.COLUMN_BATCH_ID,
            MortalityModel.COLUMN_DATE_ENTERED,
            MortalityModel.COLUMN_NUMBER_DIED,
            MortalityModel.COLUMN_DEATH_CAUSE
        )

        val selectionArgs = arrayOf(batchId)

        val database = myDatabase.readableDatabase
        val mortalities = ArrayList<MortalityModel>()

        val cursor = database.query(
            MortalityModel.TABLE,
            projection,
            "${MortalityModel.COLUMN_BATCH_ID} = ?",
            selectionArgs,
            null,
            null,
            "${MortalityModel.COLUMN_MORTALITY_ID} DESC"
        )

        if (cursor.moveToFirst()) {
            do {
                val mortality = MortalityModel().apply {
                    // Columns are read as strings and parsed with toInt, so a non-numeric value
                    // throws NumberFormatException. userId is not projected and stays unset.
                    mortalityId = cursor.getString(cursor.getColumnIndex(MortalityModel.COLUMN_MORTALITY_ID)).toInt()
                    this.batchId = cursor.getString(cursor.getColumnIndex(MortalityModel.COLUMN_BATCH_ID)).toInt()
                    dateEntered = cursor.getString(cursor.getColumnIndex(MortalityModel.COLUMN_DATE_ENTERED))
                    numberDied = cursor.getString(cursor.getColumnIndex(MortalityModel.COLUMN_NUMBER_DIED)).toInt()
                    deathCause = cursor.getString(cursor.getColumnIndex(MortalityModel.COLUMN_DEATH_CAUSE))
                }
                mortalities.add(mortality)
            } while (cursor.moveToNext())
        }
        cursor.close()
        database.close()
        return mortalities
    }

    /**
     * This overload is chosen by an Int argument. It fetches only number_died for every record of
     * a user, across all batches and in no set order, and leaves the other model properties unset.
     */
    fun getAllMortalityRecords(userId: Int): ArrayList<MortalityModel> {
        val projection = arrayOf(
            MortalityModel.COLUMN_NUMBER_DIED
        )

        val database = myDatabase.readableDatabase
        val selectionArgs = arrayOf(userId.toString())
        val mortalities = ArrayList<MortalityModel>()

        val cursor = database.query(
            MortalityModel.TABLE,
            projection,
            "${MortalityModel.COLUMN_USER_ID} = ?",
            selectionArgs,
            null,
            null,
            null
        )

        if (cursor.moveToFirst()) {
            do {
                val mortality = MortalityModel().apply {
                    numberDied = cursor.getString(cursor.getColumnIndex(MortalityModel.COLUMN_NUMBER_DIED)).toInt()
                }
                mortalities.add(mortality)
            } while (cursor.moveToNext())
        }
        cursor.close()
        database.close()
        return mortalities
    }

    /**
     * Changes only the date, count and cause of the row whose id matches mortalityId. User and
     * batch ids are never touched, and the result is the number of rows changed, 0 when none
     * match.
     */
    fun updateMortalityRecord(mortality: MortalityModel): Int {
        val database = myDatabase.writableDatabase
        // Only non-empty, non-zero fields are written
        val values = ContentValues().apply {
            if (!mortality.dateEntered.isNullOrEmpty()) {
                put(MortalityModel.COLUMN_DATE_ENTERED, mortality.dateEntered)
            }
            if (mortality.numberDied != null) {
                // A count of 0 is skipped like null, so a stored count cannot be set to zero here.
                // If no field qualifies, values stays empty and SQLiteDatabase.update rejects it
                // with IllegalArgumentException.
                if (mortality.numberDied != 0) {
                    put(MortalityModel.COLUMN_NUMBER_DIED, mortality.numberDied)
                }
            }
            if (!mortality.deathCause.isNullOrEmpty()) {
                put(MortalityModel.COLUMN_DEATH_CAUSE, mortality.deathCause)
            }
        }

        val row = database.update(
            MortalityModel.TABLE,
            values,
            "${MortalityModel.COLUMN_MORTALITY_ID} = ?",
            arrayOf(mortality.mortalityId.toString())
        )

        database.close()
        return row
    }

    /**
     * Uses only mortalityId from the model and returns the number of rows removed, 0 if the id is
     * absent.
     */
    fun deleteMortalityRecord(mortality: MortalityModel): Int {
        val database = myDatabase.writableDatabase
        val row = database.delete(
            MortalityModel.TABLE,
            "${MortalityModel.COLUMN_MORTALITY_ID} = ?",
            arrayOf(mortality.mortalityId.toString())
        )
        database.close()
        return row
    }

    /**
     * Removes every record of one batch and returns how many were removed. The text argument
     * matches the INTEGER column in the same way as the batch query above.
     */
    fun deleteWithReferenceToBatch(batchId: String): Int {
        val db =  myDatabase.writableDatabase
        val row = db.delete(MortalityModel.TABLE,
            "${MortalityModel.COLUMN_BATCH_ID} = ?",
            arrayOf(batchId)
        )
        db.close()
        return row
    }

    companion object {
        fun createTable(): String {
            // IF NOT EXISTS lets the statement run against an existing table without error, and
            // AUTOINCREMENT keeps ids from being reused after deletes.
            return "CREATE TABLE IF NOT EXISTS ${MortalityModel.TABLE}(" +
                    "${MortalityModel.COLUMN_MORTALITY_ID} INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "${MortalityModel.COLUMN_USER_ID} INTEGER, " +
                    "${MortalityModel.COLUMN_BATCH_ID} INTEGER, " +
                    "${MortalityModel.COLUMN_DATE_ENTERED} DATE, " +
                    "${MortalityModel.COLUMN_NUMBER_DIED} INTEGER, " +
                    "${MortalityModel.COLUMN_DEATH_CAUSE} TEXT" +
                    ")"
        }
    }
}
