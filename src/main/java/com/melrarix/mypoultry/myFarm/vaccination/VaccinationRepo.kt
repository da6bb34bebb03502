/*
 * Stores and reads vaccination records for poultry batches in the SQLite table named vaccination,
 * whose schema the companion's createTable string describes. Each method opens its own handle from
 * the DatabaseHelper, runs one insert, query or delete keyed by batch_id, and closes the handle
 * before returning, so no connection is kept between calls.
 */
package com.melrarix.mypoultry.myFarm.vaccination

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context

import com.melrarix.mypoultry.sqlite.DatabaseHelper

class VaccinationRepo(context: Context) {

    private val myDatabase = DatabaseHelper(context)

    /**
     * Returns the new row id from SQLiteDatabase.insert narrowed to Int, or -1 when the insert
     * fails; vaccine_id is left out so SQLite assigns it.
     */
    fun insertVaccine(vaccine: VaccinationModel): Int {
        val db = myDatabase.writableDatabase
        val values = ContentValues()
        values.put("batch_id", vaccine.batchId)
        values.put("vaccine_name", vaccine.vaccineName)
        values.put("admin_date", vaccine.adminDate)
        values.put("status", vaccine.status)

        val success = db.insert("vaccination", null, values).toInt()
        db.close()
        return success
    }

    @SuppressLint("Range")
    fun getAllVaccines(batchId: String): ArrayList<VaccinationModel> {
        val cols = arrayOf(
            "vaccine_id",
            "batch_id",
            "vaccine_name",
            "admin_date",
            "status",
        )
        val sel = arrayOf(
            batchId
        )
        val db = myDatabase.readableDatabase
        val vaccinesList = ArrayList<VaccinationModel>()

        // Rows come back ordered by the stored admin_date text; a batch with no records yields an
        // empty list.
        val cursor = db.query("vaccination", cols, "batch_id = ?", sel, null, null, "admin_date ASC")
        if (cursor.moveToFirst()) {
            do {
                val vaccine = VaccinationModel()

                // vaccine_id and batch_id are read as text and parsed, so a null or non-numeric
                // value throws here.
                vaccine.vaccineId = cursor.getString(cursor.getColumnIndex("vaccine_id")).toInt()
                vaccine.batchId = cursor.getString(cursor.getColumnIndex("batch_id")).toInt()
                vaccine.vaccineName = cursor.getString(cursor.getColumnIndex("vaccine_name"))
                vaccine.adminDate = cursor.getString(cursor.getColumnIndex("admin_date"))
                vaccine.status = cursor.getString(cursor.getColumnIndex("status"))

                vaccinesList.add(vaccine)

            } while (cursor.moveToNext())
        }
        cursor.close()
        db.close()
        return vaccinesList
    }

    @SuppressLint("Range")
    fun getNextEvent(batchId: String): String {
        val db = myDatabase.readableDatabase
        val now = "NOW"
        // Picks the earliest vaccination dated today or later in local time: an admin_date equal
        // to today gives a Julian-day difference of 0 and still counts, while yesterday gives -1
        // and is skipped.
        val cursor =
            db.rawQuery(
                "SELECT vaccine_name FROM vaccination WHERE batch_id = ? AND JULIANDAY(admin_date) - JULIANDAY(DATE('" + now + "', 'localtime')) >= 0 ORDER BY admin_date LIMIT 1",
                arrayOf(batchId)
            )
        var data = ""
        if (cursor.moveToFirst()) {
            // LIMIT 1 means this loop runs at most once.
            do {
                data = "Next: Vaccinating ${cursor.getString(cursor.getColumnIndex("vaccine_name"))}"
            } while (cursor.moveToNext())
        } else {
            // A batch with no record dated today or later, including one with no records at all,
            // reports completion.
            data = "Vaccination Complete"
        }
        cursor.close()
        db.close()
        return data
    }

    fun deleteWithReferenceToBatch(batchId: String): Int {
        val db = myDatabase.writableDatabase
        val success = db.delete(
            "vaccination",
            "batch_id = ? ",
            arrayOf(batchId)
        )
        db.close()
        return success
    }

    companion object {
        /**
         * Only builds the CREATE TABLE statement; nothing here runs it.
         */
        fun createTable(): String {
            return ("CREATE TABLE IF NOT EXISTS vaccination(vaccine_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "batch_id INTEGER, "
                    + "vaccine_name TEXT, "
                    + "admin_date DATE, "
                    + "status TEXT)")
        }
    }
}
