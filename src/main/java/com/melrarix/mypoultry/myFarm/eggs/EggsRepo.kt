/*
 * Stores and reads egg collection records in the SQLite eggs table, with one row per entry tied to
 * a user and a batch. The companion's createTable supplies the table's SQL as a string. Each
 * instance method takes a connection from its DatabaseHelper, runs one insert, query, update or
 * delete, and closes the connection before returning, so no connection is held between calls.
 * Reads by batch return full rows with the newest first, while reads by user return only the two
 * counts.
 */
package com.melrarix.mypoultry.myFarm.eggs

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.melrarix.mypoultry.sqlite.DatabaseHelper

class EggsRepo {
    /**
     * Built from the Context given to the constructor, so each repository instance has its own
     * helper.
     */
    private val myDatabase: DatabaseHelper

    constructor(context: Context) {
        myDatabase = DatabaseHelper(context)
    }

    companion object {
        /**
         * IF NOT EXISTS lets the statement run again on a database that already has the table;
         * eggs_id is assigned by SQLite, so inserts leave it out.
         */
        fun createTable(): String {
            return "CREATE TABLE IF NOT EXISTS eggs(" +
                    "eggs_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "user_id INTEGER, " +
                    "batch_id INTEGER, " +
                    "date_entered DATE, " +
                    "number_of_eggs INTEGER, " +
                    "damaged_eggs INTEGER)"
        }
    }

    /**
     * Returns the new row's eggs_id, or -1 when SQLiteDatabase.insert fails, narrowed from Long to
     * Int; eggsId on the model is ignored because the table generates it.
     */
    fun insertEggs(eggs: EggsModel): Int {
        val db: SQLiteDatabase = myDatabase.writableDatabase

        val values = ContentValues()
        values.put("user_id", eggs.userId)
        values.put("batch_id", eggs.batchId)
        values.put("date_entered", eggs.dateEntered)
        values.put("number_of_eggs", eggs.numberOfEggs)
        values.put("damaged_eggs", eggs.damagedEggs)

        // call a database here to insert data
        val insertId = db.insert("eggs", null, values)
        db.close()
        return insertId.toInt()
    }

    // get all eggs records
    fun getAllEggsRecords(batchId: String): ArrayList<EggsModel> {
        val columns = arrayOf(
                "eggs_id",
                "batch_id",
                "date_entered",
                "number_of_eggs",
                "damaged_eggs"
        )

        // where batch_id = ?
        val selection: String = "batch_id = ?"
        val selectionArgs: Array<String> = arrayOf(batchId)
        val db: SQLiteDatabase = myDatabase.readableDatabase

        // container for results
        val eggsList: ArrayList<EggsModel> = ArrayList()
        // Rows are sorted by eggs_id descending, so the latest insert comes first: ids 3, 7 and 5
        // come back as 7, 5, 3.
        val cursor: Cursor = db.query("eggs", columns, selection, selectionArgs, null, null, "eggs_id DESC")

        // moveToFirst is false on an empty result, so the loop is skipped and an empty list is
        // returned.
        if (cursor.moveToFirst()) {
            do {
                // Each column is read as text and parsed to Int where needed; user_id is not
                // selected, so the model is built without it.
                val eggs = EggsModel(
                        // set eggs id
                        eggsId = cursor.getString(cursor.getColumnIndex("eggs_id")).toInt(),
                        batchId = cursor.getString(cursor.getColumnIndex("batch_id")).toInt(),
                        dateEntered = cursor.getString(cursor.getColumnIndex("date_entered")),
                        numberOfEggs = cursor.getString(cursor.getColumnIndex("number_of_eggs")).toInt(),
                        damagedEggs = cursor.getString(cursor.getColumnIndex("damaged_eggs")).toInt()
                )
                // add eggs object to array list
                eggsList.add(eggs)
            } while (cursor.moveToNext())
        }

        cursor.close()
        db.close()

        return eggsList
    }

    // returns only the egg counts of all records of a user
    fun getAllEggsRecords(userId: Int): ArrayList<EggsModel> {
        // Only the two count columns are selected, so these models carry no id, batch or date,
        // which is enough for totals: rows (30, 2) and (25, 1) give 55 eggs with 3 damaged.
        val columns = arrayOf(
                "number_of_eggs",
                "damaged_eggs"
        )
        val db = myDatabase.readableDatabase
        val selection = "user_id = ?"
        // The Int is converted to a string because selection arguments are bound as text.
        val selectionArgs = arrayOf(userId.toString())

        val eggsList: ArrayList<EggsModel> = ArrayList()
        val cursor = db.query("eggs", columns, selection, selectionArgs, null, null, null)
        if (cursor.moveToFirst()) {
            do {
                val eggs = EggsModel(
                        numberOfEggs = cursor.getString(cursor.getColumnIndex("number_of_eggs")).toInt(),
                        damagedEggs = cursor.getString(cursor.getColumnIndex("damaged_eggs")).toInt()
                )
                eggsList.add(eggs)
            } while (cursor.moveToNext())
        }

        cursor.close()
        db.close()
        return eggsList
    }

    // update
    fun updateEggsRecord(eggs: EggsModel): Int {
        val db = myDatabase.writableDatabase
        // table contents
        val values = ContentValues()

        // Only non-null fields are written, so a model carrying just numberOfEggs changes that
        // column and keeps the stored date and damaged count; user_id and batch_id are never
        // changed here.
        if (eggs.dateEntered != null) {
            values.put("date_entered", eggs.dateEntered)
        }

        if (eggs.numberOfEggs != null) {
            values.put("number_of_eggs", eggs.numberOfEggs)
        }

        if (eggs.damagedEggs != null) {
            values.put("damaged_eggs", eggs.damagedEggs)
        }

        // criteria for update
        val whereClause = "eggs_id = ?"
        val whereArgs = arrayOf(eggs.eggsId.toString())

        // update
        val updateId = db.update("eggs", values, whereClause, whereArgs)

        db.close()

        return updateId
    }

    fun deleteEggsRecord(eggs: EggsModel): Int {
        val db: SQLiteDatabase = myDatabase.writableDatabase
        val whereClause = "eggs_id = ?"
        val whereArgs = arrayOf(eggs.eggsId.toString())

        // Returns how many rows were deleted rather than an id; 0 means no row had this eggs_id.
        val deleteId = db.delete("eggs", whereClause, whereArgs)

        db.close()
        return deleteId
    }

    // deletes all reference to batch id
    fun deleteWithReferenceToBatch(batchId: String): Int {
        val db = myDatabase.writableDatabase

        val whereClause = "batch_id = ?"
        val whereArgs = arrayOf(batchId)
        // Removes every egg record of the batch in one statement and returns the count, which is 0
        // for a batch with none.
        val deleteId = db.delete("eggs", whereClause, whereArgs)
        db.close()
        return deleteId
    }
}
