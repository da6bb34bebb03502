/*
 * Writes and reads feeding stages in the feeding table through DatabaseHelper, using the schema
 * from createTable. Each method opens a database, runs one statement, and closes the database
 * before returning. getAllFeeds lists a batch's stages by start date. getNextFeed picks the first
 * stage that has not yet ended, or returns a fixed label when none is left.
 */
package com.melrarix.mypoultry.myFarm.feeding

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.melrarix.mypoultry.sqlite.DatabaseHelper

class FeedingRepo(context: Context) {
    private val myDatabase: DatabaseHelper

    companion object {
        /**
         * The column names match the FeedingModel constants. The DATE columns keep whatever date
         * text was inserted, and the later ordering and JULIANDAY checks work on that text.
         */
        fun createTable(): String {
            return "CREATE TABLE IF NOT EXISTS feeding(feed_id INTEGER PRIMARY KEY AUTOINCREMENT, batch_id INTEGER, feed_name TEXT, start_date DATE, end_date DATE, status TEXT)"
        }
    }

    init {
        myDatabase = DatabaseHelper(context)
    }

    /**
     * feed_id is left out so SQLite assigns it. The method returns the new row id as Int, or -1
     * when the insert fails.
     */
    fun insertFeed(feed: FeedingModel): Int {
        val db: SQLiteDatabase = myDatabase.writableDatabase
        val values = ContentValues()

        values.put(FeedingModel.COLUMN_BATCH_ID, feed.batchId)
        values.put(FeedingModel.COLUMN_FEED_NAME, feed.feedName)
        values.put(FeedingModel.COLUMN_START_DATE, feed.startDate)
        values.put(FeedingModel.COLUMN_END_DATE, feed.endDate)
        values.put(FeedingModel.COLUMN_STATUS, feed.status)

        val id: Int = (db.insert(FeedingModel.TABLE, null, values)).toInt()

        db.close()
        return id
    }

    /**
     * Sorting by start_date compares the stored values. The stages therefore come out in date
     * order only when the dates use a format that sorts correctly, such as YYYY-MM-DD. feed_id and
     * batch_id are parsed with toInt, so they must be numeric.
     */
    fun getAllFeeds(batchId: String): ArrayList<FeedingModel> {
        val columns = arrayOf(FeedingModel.COLUMN_FEEDING_ID, FeedingModel.COLUMN_BATCH_ID, FeedingModel.COLUMN_FEED_NAME, FeedingModel.COLUMN_START_DATE, FeedingModel.COLUMN_END_DATE, FeedingModel.COLUMN_STATUS)
        val selectionArgs = arrayOf(batchId)
        val db: SQLiteDatabase = myDatabase.readableDatabase
        val feedsList: ArrayList<FeedingModel> = arrayListOf()

        val cursor: Cursor = db.query(
                FeedingModel.TABLE,
                columns,
                "${FeedingModel.COLUMN_BATCH_ID} = ?",
                selectionArgs,
                null,
                null,
                "${FeedingModel.COLUMN_START_DATE} ASC"
        )

        if (cursor.moveToFirst()) {
            do {
                val feeding = FeedingModel()

                feeding.feedId = (cursor.getString(cursor.getColumnIndex(FeedingModel.COLUMN_FEEDING_ID))).toInt()
                feeding.batchId = (cursor.getString(cursor.getColumnIndex(FeedingModel.COLUMN_BATCH_ID))).toInt()
                feeding.feedName = cursor.getString(cursor.getColumnIndex(FeedingModel.COLUMN_FEED_NAME))
                feeding.startDate = cursor.getString(cursor.getColumnIndex(FeedingModel.COLUMN_START_DATE))
                feeding.endDate = cursor.getString(cursor.getColumnIndex(FeedingModel.COLUMN_END_DATE))
                feeding.status = cursor.getString(cursor.getColumnIndex(FeedingModel.COLUMN_STATUS))

                feedsList.add(feeding)
            } while (cursor.moveToNext())
        }

        cursor.close()
        db.close()
        return feedsList
    }

    /**
     * Returns "Current Stage: " followed by the name of the earliest stage that ends today or
     * later. If no stage qualifies, it returns the default label. For example, with stages ending
     * yesterday and in ten days, the stage ending in ten days is chosen.
     */
    fun getNextFeed(batchId: String): String {
        val db: SQLiteDatabase = myDatabase.readableDatabase
        var curFeed = "Finisher (TILL SELL OFF)"

        // Today's local date is compared, so a stage still matches on its end day. Unparseable
        // dates give NULL and never match. The earliest matching end date is taken.
        val cursor: Cursor = db.rawQuery(
                "SELECT ${FeedingModel.COLUMN_FEED_NAME} FROM ${FeedingModel.TABLE} WHERE ${FeedingModel.COLUMN_BATCH_ID} = ? AND JULIANDAY(${FeedingModel.COLUMN_END_DATE}) - JULIANDAY(DATE('NOW', 'localtime')) >= 0 ORDER BY ${FeedingModel.COLUMN_END_DATE} LIMIT 1",
                arrayOf(batchId)
        )

        // LIMIT 1 means the loop body runs at most once, so curFeed is replaced at most one time.
        if (cursor.moveToFirst()) {
            do {
                curFeed = "Current Stage: ${cursor.getString(cursor.getColumnIndex(FeedingModel.COLUMN_FEED_NAME))}"
            } while (cursor.moveToNext())
        }

        cursor.close()
        db.close()
        return curFeed
    }

    /**
     * Deletes every stage of the batch and returns the number of rows removed, which is 0 when
     * there were none.
     */
    fun deleteWithReferenceToBatch(batchId: String): Int {
        val db: SQLiteDatabase = myDatabase.writableDatabase
        val id = db.delete(FeedingModel.TABLE, "${FeedingModel.COLUMN_BATCH_ID} = ?", arrayOf(batchId))

        db.close()
        return id
    }
}
