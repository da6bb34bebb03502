/*
 * Reads and writes batch rows in an SQLite table through DatabaseHelper, mapping between
 * BatchModel fields and the column names in BatchModel's companion. createTable supplies the
 * schema string, and every other method opens the database, runs one insert, query, update or
 * delete, and closes it before returning, so no connection is held between calls. Rows are
 * selected either by user and status or by batch_id. Queries return new BatchModel objects; writes
 * return the new row id or the count of rows affected.
 */
package com.melrarix.mypoultry.myFarm.batches

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.melrarix.mypoultry.sqlite.DatabaseHelper

class BatchRepo(context: Context) {

    private val myDatabase = DatabaseHelper(context)

    //create table
    companion object {
        // IF NOT EXISTS makes running this against an existing table do nothing; batch_id is
        // AUTOINCREMENT, so inserts leave it out.
        fun createTable(): String {
            return "CREATE TABLE IF NOT EXISTS " + BatchModel.TABLE + "(" +
                    BatchModel.COLUMN_BATCH_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    BatchModel.COLUMN_BATCH_USER_ID + " INTEGER, " +
                    BatchModel.COLUMN_BATCH_OLD + " DATE, " +
                    BatchModel.COLUMN_BATCH_NAME + " TEXT, " +
                    BatchModel.COLUMN_BATCH_BREED + " TEXT, " +
                    BatchModel.COLUMN_BATCH_NUMBER_BIRDS + " INTEGER, " +
                    BatchModel.COLUMN_BATCH_COST_PER_BIRD + " INTEGER,  " +
                    BatchModel.COLUMN_BATCH_SUPPLIER + " TEXT, " +
                    BatchModel.COLUMN_TOTAL_EGGS + " INTEGER, " +
                    BatchModel.COLUMN_STATUS + " INTEGER)"
        }
    }

    //add batch
    fun insertBatch(batch: BatchModel): Int {
        // batchId is never put, so SQLite assigns the id; the returned row id is narrowed to Int,
        // and insert reports -1 when no row is written.
        val myDb: SQLiteDatabase = myDatabase.writableDatabase
        //prepare data
        val contentValues = ContentValues().apply {
            put(BatchModel.COLUMN_BATCH_USER_ID, batch.userId)
            put(BatchModel.COLUMN_BATCH_OLD, batch.batchOld)
            put(BatchModel.COLUMN_BATCH_NAME, batch.name)
            put(BatchModel.COLUMN_BATCH_BREED, batch.breed)
            put(BatchModel.COLUMN_BATCH_NUMBER_BIRDS, batch.nBirds)
            put(BatchModel.COLUMN_BATCH_COST_PER_BIRD, batch.costPerBird)
            put(BatchModel.COLUMN_BATCH_SUPPLIER, batch.supplier)
            // Total eggs always starts at 0, whatever batch.totalEggs holds; updateEggs changes it
            // later.
            put(BatchModel.COLUMN_TOTAL_EGGS, 0)
            put(BatchModel.COLUMN_STATUS, batch.status)
        }
        val mRow = myDb.insert(BatchModel.TABLE, null, contentValues).toInt()
        myDb.close()
        return mRow
    }

    //get batches
    fun getAllBatches(userId: String, status: Int): ArrayList<BatchModel> {
        // Only eight columns are read, so listed models keep totalEggs null and status at its
        // default of 1.
        val columns = arrayOf(
            BatchModel.COLUMN_BATCH_ID,
            BatchModel.COLUMN_BATCH_USER_ID,
            BatchModel.COLUMN_BATCH_OLD,
            BatchModel.COLUMN_BATCH_NAME,
            BatchModel.COLUMN_BATCH_BREED,
            BatchModel.COLUMN_BATCH_NUMBER_BIRDS,
            BatchModel.COLUMN_BATCH_COST_PER_BIRD,
            BatchModel.COLUMN_BATCH_SUPPLIER)
        // Both values are bound as strings, e.g. user 7 and status 1 become "7" and "1"; SQLite
        // converts them to match the INTEGER columns.
        val selection = "${BatchModel.COLUMN_BATCH_USER_ID} = ? AND ${BatchModel.COLUMN_STATUS} = ?"
        val selectionArgs = arrayOf(userId, status.toString())
        // Newest first, since AUTOINCREMENT gives later inserts higher ids.
        val sortOrder = "${BatchModel.COLUMN_BATCH_ID} DESC"

        val batchList = ArrayList<BatchModel>()
        val myDb : SQLiteDatabase = myDatabase.readableDatabase
        val cursor: Cursor = myDb.query(
            BatchModel.TABLE,
            columns,
            selection,
            selectionArgs,
            null,
            null,
            sortOrder
        )
        // moveToFirst is false for an empty result, so no matching rows gives an empty list.
        if (cursor.moveToFirst()){
            do{
                val mData = BatchModel().apply {
                    // Integer columns are read as strings and parsed back with toInt.
                    batchId = cursor.getString(cursor.getColumnIndex(BatchModel.COLUMN_BATCH_ID)).toInt()
                    this.userId = cursor.getString(cursor.getColumnIndex(BatchModel.COLUMN_BATCH_USER_ID)).toInt()
                    batchOld = cursor.getString(cursor.getColumnIndex(BatchModel.COLUMN_BATCH_OLD))
                    name = cursor.getString(cursor.getColumnIndex(BatchModel.COLUMN_BATCH_NAME))
                    breed = cursor.getString(cursor.getColumnIndex(BatchModel.COLUMN_BATCH_BREED))
                    nBirds = cursor.getString(cursor.getColumnIndex(BatchModel.COLUMN_BATCH_NUMBER_BIRDS)).toInt()
                    costPerBird = cursor.getString(cursor.getColumnIndex(BatchModel.COLUMN_BATCH_COST_PER_BIRD)).toInt()
                    supplier = cursor.getString(cursor.getColumnIndex(BatchModel.COLUMN_BATCH_SUPPLIER))
                }
                batchList.add(mData)
            } while (cursor.moveToNext())
        }
        cursor.close()
        myDb.close()
        return batchList
    }

    //single batch
    fun getBatch(batchId: String): BatchModel {
        // Reads all ten columns, so unlike getAllBatches the result carries totalEggs and status.
        val columns = arrayOf(
            BatchModel.COLUMN_BATCH_ID,
            BatchModel.COLUMN_BATCH_USER_ID,
            BatchModel.COLUMN_BATCH_OLD,
            BatchModel.COLUMN_BATCH_NAME,
            BatchModel.COLUMN_BATCH_BREED,
            BatchModel.COLUMN_BATCH_NUMBER_BIRDS,
            BatchModel.COLUMN_BATCH_COST_PER_BIRD,
            BatchModel.COLUMN_BATCH_SUPPLIER,
            BatchModel.COLUMN_TOTAL_EGGS,
            BatchModel.COLUMN_STATUS)
        val selection = "${BatchModel.COLUMN_BATCH_ID} = ?"
        val selectionArgs = arrayOf(batchId)
        val sortOrder = null

        // If no row matches, this blank model is returned as is: every field null and status 1.
        var batchData = BatchModel()
        val myDb : SQLiteDatabase = myDatabase.readableDatabase
        val cursor: Cursor = myDb.query(
            BatchModel.TABLE,
            columns,
            selection,
            selectionArgs,
            null,
            null,
            sortOrder
        )
        if (cursor.moveToFirst()){
            // batch_id is the primary key, so this loop runs at most once; with several rows the
            // last would win.
            do{
                batchData = BatchModel().apply {
                    this.batchId = cursor.getString(cursor.getColumnIndex(BatchModel.COLUMN_BATCH_ID)).toInt()
                    this.userId = cursor.getString(cursor.getColumnIndex(BatchModel.COLUMN_BATCH_USER_ID)).toInt()
                    this.batchOld = cursor.getString(cursor.getColumnIndex(BatchModel.COLUMN_BATCH_OLD))
                    this.name = cursor.getString(cursor.getColumnIndex(BatchModel.COLUMN_BATCH_NAME))
                    this.breed = cursor.getString(cursor.getColumnIndex(BatchModel.COLUMN_BATCH_BREED))
                    this.nBirds = cursor.getString(cursor.getColumnIndex(BatchModel.COLUMN_BATCH_NUMBER_BIRDS)).toInt()
                    this.costPerBird = cursor.getString(cursor.getColumnIndex(BatchModel.COLUMN_BATCH_COST_PER_BIRD)).toInt()
                    this.supplier = cursor.getString(cursor.getColumnIndex(BatchModel.COLUMN_BATCH_SUPPLIER))
                    this.totalEggs = cursor.getString(cursor.getColumnIndex(BatchModel.COLUMN_TOTAL_EGGS)).toInt()
                    this.status = cursor.getString(cursor.getColumnIndex(BatchModel.COLUMN_STATUS)).toInt()
                }
            } while (cursor.moveToNext())
        }
        cursor.close()
        myDb.close()
        return batchData
    }

    //update batch
    fun updateBatch(batch: BatchModel): Int {
        val myDb = myDatabase.writableDatabase
        val contentValues = ContentValues().apply {
            // Blank strings and zero or null counts are skipped so they leave the stored value
            // unchanged, e.g. name "" and nBirds 0 update only the other columns. The four strings
            // must be non-null or !! throws.
            if(batch.batchOld!!.isNotEmpty()) put(BatchModel.COLUMN_BATCH_OLD, batch.batchOld)
            if(batch.name!!.isNotEmpty()) put(BatchModel.COLUMN_BATCH_NAME, batch.name)
            if(batch.breed!!.isNotEmpty()) put(BatchModel.COLUMN_BATCH_BREED, batch.breed)
            if(batch.nBirds != null && batch.nBirds != 0) put(BatchModel.COLUMN_BATCH_NUMBER_BIRDS, batch.nBirds)
            if(batch.costPerBird != null && batch.costPerBird != 0) put(BatchModel.COLUMN_BATCH_COST_PER_BIRD, batch.costPerBird)
            if(batch.supplier!!.isNotEmpty()) put(BatchModel.COLUMN_BATCH_SUPPLIER, batch.supplier)
            // Status is always written, so the values are never empty.
            put(BatchModel.COLUMN_STATUS,batch.status)
        }
        val selection = "${BatchModel.COLUMN_BATCH_ID} = ?"
        val selectionArgs = arrayOf(batch.batchId.toString())
        // Returns the number of rows changed: 1 for an existing id, 0 otherwise.
        val mRes = myDb.update(
            BatchModel.TABLE,
            contentValues,
            selection,
            selectionArgs)
        myDb.close()
        return mRes
    }

    //update batch status
    fun updateBatchStatus(batch: BatchModel): Int {
        // Writes only the status column and leaves every other column of the row untouched.
        val myDb = myDatabase.writableDatabase
        val contentValues = ContentValues().apply {
            put(BatchModel.COLUMN_STATUS,batch.status)
        }
        val selection = "${BatchModel.COLUMN_BATCH_ID} = ?"
        val selectionArgs = arrayOf(batch.batchId.toString())
        val mRes = myDb.update(
            BatchModel.TABLE,
            contentValues,
            selection,
            selectionArgs)
        myDb.close()
        return mRes
    }

    //update number of birds
    fun updateBirds(batch: BatchModel): Int {
        val myDb = myDatabase.writableDatabase
        val contentValues = ContentValues().apply {
            // Unlike updateBatch, a count of 0 is written here, so the number of birds can drop to
            // zero.
            if(batch.nBirds != null) put(BatchModel.COLUMN_BATCH_NUMBER_BIRDS, batch.nBirds)
        }
        val selection = "${BatchModel.COLUMN_BATCH_ID} = ?"
        val selectionArgs = arrayOf(batch.batchId.toString())
        val mRes = myDb.update(
            BatchModel.TABLE,
            contentValues,
            selection,
            selectionArgs)
        myDb.close()
        return mRes
    }

    //delete
    fun deleteBatch(batchId: String): Int {
        val myDb = myDatabase.writableDatabase
        val selection = "${BatchModel.COLUMN_BATCH_ID} = ?"
        val selectionArgs = arrayOf(batchId)
        // Returns the number of deleted rows, 0 when the id does not exist.
        val mRes = myDb.delete(BatchModel.TABLE,selection,selectionArgs)
        myDb.close()
        return mRes
    }

    //update total eggs
    fun updateEggs(batch: BatchModel): Int {
        val myDb = myDatabase.writableDatabase
        val contentValues = ContentValues().apply {
            // Stores batch.totalEggs as given, replacing the stored total rather than adding to
            // it; to keep a running total, a caller must first add to the value read by getBatch.
            if(batch.totalEggs != null) put(BatchModel.COLUMN_TOTAL_EGGS,batch.totalEggs)
        }
        val selection = "${BatchModel.COLUMN_BATCH_ID} = ?"
        val selectionArgs = arrayOf(batch.batchId.toString())
        val mRes = myDb.update(
            BatchModel.TABLE,
            contentValues,
            selection,
            selectionArgs)
        myDb.close()
        return mRes
    }
}
