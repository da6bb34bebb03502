/*
 * Reads and writes rows of the sales SQLite table through a DatabaseHelper, converting between
 * SalesModel objects and either ContentValues or cursor rows. Every instance method takes its own
 * readable or writable database handle and closes it before returning, so no connection is kept
 * between calls. Reads filter by batch id or user id, and the two item queries match the item text
 * "Chicken" or "Eggs" exactly. The companion's createTable builds the table statement from the
 * same SalesModel column constants that the queries use.
 */
package com.melrarix.mypoultry.myFarm.sales

import android.content.ContentValues
import android.content.Context

import com.melrarix.mypoultry.sqlite.DatabaseHelper

class SalesRepo (context: Context) {

    /**
     * One helper per repo; each method asks it for a fresh database handle.
     */
    private val myDatabase = DatabaseHelper(context)

    /**
     * saleId is not put, so the AUTOINCREMENT key assigns it; returns the new row id narrowed to
     * Int, or -1 when SQLiteDatabase.insert fails.
     */
    fun insertSale(sale: SalesModel) : Int {

        // writableDatabase from myDatabase class
        val db = myDatabase.writableDatabase
        // object content values to store sale details
        val contentValues = ContentValues()
        // field user id
        contentValues.put(SalesModel.COLUMN_USER_ID, sale.userId)
        // field batch id
        contentValues.put(SalesModel.COLUMN_BATCH_ID, sale.batchId)
        // field date entered
        contentValues.put(SalesModel.COLUMN_DATE_ENTERED, sale.dateEntered)
        // field item sold
        contentValues.put(SalesModel.COLUMN_ITEM, sale.item)
        // field quantity sold
        contentValues.put(SalesModel.COLUMN_QUANTITY, sale.quantity)
        // field rate
        contentValues.put(SalesModel.COLUMN_RATE, sale.rate)
        // store in database
        val registered = db.insert(SalesModel.TABLE, null, contentValues).toInt()

        // Closing here is fine because the row id is already held in registered.
        db.close()

        return registered

    }

    /**
     * bid is bound to the ? placeholder, and rows come newest first by descending sale_id; user_id
     * is not selected, so userId stays null in the results.
     */
    fun getAllSales(bid : String): ArrayList<SalesModel> {
        // columns to include in retrieval
        val cols : Array<String> = arrayOf(SalesModel.COLUMN_SALE_ID, SalesModel.COLUMN_BATCH_ID, SalesModel.COLUMN_DATE_ENTERED,
            SalesModel.COLUMN_ITEM, SalesModel.COLUMN_QUANTITY, SalesModel.COLUMN_RATE)

        val selectArgs : Array<String> = arrayOf(bid)

        val db = myDatabase.readableDatabase
        val list = arrayListOf<SalesModel>()
        // run query
        val c =
            db.query(SalesModel.TABLE, cols,SalesModel.COLUMN_BATCH_ID + " = ?",selectArgs, null, null, SalesModel.COLUMN_SALE_ID + " DESC")
        // retrieve info and store in a list
        if (c.moveToFirst()) {
            do {
                val sale = SalesModel()
                // Numeric columns are read as text and converted with toInt, so each row is
                // expected to hold integer values in these columns.
                sale.saleId = c.getString(c.getColumnIndex(SalesModel.COLUMN_SALE_ID)).toInt()
                sale.batchId = c.getString(c.getColumnIndex(SalesModel.COLUMN_BATCH_ID)).toInt()
                sale.dateEntered = c.getString(c.getColumnIndex(SalesModel.COLUMN_DATE_ENTERED))
                sale.item = c.getString(c.getColumnIndex(SalesModel.COLUMN_ITEM))
                sale.quantity = c.getString(c.getColumnIndex(SalesModel.COLUMN_QUANTITY)).toInt()
                sale.rate = c.getString(c.getColumnIndex(SalesModel.COLUMN_RATE)).toInt()
                list.add(sale)
            } while (c.moveToNext())
        }

        c.close()
        db.close()
        return list
    }

    /**
     * Covers all of a user's sales across every batch, but each returned model carries only
     * quantity and rate, and its other fields stay null.
     */
    fun getAllSaleRecords(uid: Int) : ArrayList<SalesModel>{
        // fields to be included
        val cols : Array<String> = arrayOf(SalesModel.COLUMN_QUANTITY, SalesModel.COLUMN_RATE)
        // read from database
        val db = myDatabase.readableDatabase
        // selection arguments
        val selectArgs : Array<String>  = arrayOf("$uid")
        // array list to hold the my return values
        val list = arrayListOf<SalesModel>()
        // run query
        val c =
            db.query(SalesModel.TABLE, cols,SalesModel.COLUMN_USER_ID +" = ?", selectArgs, null, null, null)
        // retrieve info and store in a list
        if (c.moveToFirst()) {
            do {
                val sale = SalesModel()
                sale.quantity = c.getString(c.getColumnIndex(SalesModel.COLUMN_QUANTITY)).toInt()
                sale.rate = c.getString(c.getColumnIndex(SalesModel.COLUMN_RATE)).toInt()
                list.add(sale)
            } while (c.moveToNext())
        }
        c.close()
        db.close()
        return list
    }

    /**
     * Returns one quantity per matching row, not a total; for example, two Chicken sales of 10 and
     * 5 give [10, 5].
     */
    fun getBirdsSold(uid : Int) : ArrayList<Int>{
        val cols : Array<String> = arrayOf(SalesModel.COLUMN_QUANTITY)

        // The item is compared with SQL "=" under SQLite's default binary collation, so only the
        // exact text "Chicken" matches.
        val selectArgs : Array<String> = arrayOf(uid.toString(), "Chicken")

        val db = myDatabase.readableDatabase
        val list = arrayListOf<Int>()
        // run query
        val c =
            db.query(
                SalesModel.TABLE,
                cols,
                SalesModel.COLUMN_USER_ID + " = ? AND " + SalesModel.COLUMN_ITEM + " = ?",
                selectArgs,
                null,
                null,
                null
            )
        // retrieve info and store in a list
        if (c.moveToFirst()) {
            do {
                val q = c.getString(c.getColumnIndex(SalesModel.COLUMN_QUANTITY)).toInt()
                list.add(q)
            } while (c.moveToNext())
        }

        c.close()
        db.close()

        return list
    }

    /**
     * Same query as getBirdsSold, except that it matches the item text "Eggs" and returns one
     * quantity per row.
     */
    fun getEggsSold(uid : Int) : ArrayList<Int>{
        val cols : Array<String> = arrayOf(SalesModel.COLUMN_QUANTITY)

        val selectArgs : Array<String> = arrayOf(uid.toString(), "Eggs")

        val db = myDatabase.readableDatabase
        val list = arrayListOf<Int>()
        // run query
        val c =
            db.query(
                SalesModel.TABLE,
                cols,
                SalesModel.COLUMN_USER_ID + " = ? AND " + SalesModel.COLUMN_ITEM + " = ?",
                selectArgs,
                null,
                null,
                null
            )
        // retrieve info and store in a list
        if (c.moveToFirst()) {
            do {
                val q = c.getString(c.getColumnIndex(SalesModel.COLUMN_QUANTITY)).toInt()
                list.add(q)
            } while (c.moveToNext())
        }

        c.close()
        db.close()

        return list
    }

    //updateSale
    fun updateSale (sale: SalesModel): Int {
        // obtain reference to my db
        val db = myDatabase.writableDatabase

        // object values container
        val values = ContentValues()

        // date entered
        if (sale.dateEntered!!.isNotEmpty()) { values.put(SalesModel.COLUMN_DATE_ENTERED, sale.dateEntered) }

        // item sold
        if ( sale.item!!.isNotEmpty() ) { values.put(SalesModel.COLUMN_ITEM, sale.item) }

        // quantity sold
        if ( sale.quantity != null ) {
            // A quantity or rate that is null or 0 is skipped, so this method cannot set either
            // column to 0. For example, quantity 0 with rate 50 updates only the rate.
            if (sale.quantity != 0) { values.put(SalesModel.COLUMN_QUANTITY, sale.quantity) }
        }

        // rate
        if ( sale.rate != null ) {
            if (sale.rate != 0) { values.put(SalesModel.COLUMN_RATE, sale.rate) }
        }

        // Only saleId selects the row; userId and batchId are never changed here.
        val whereArgs = arrayOf(sale.saleId.toString())
        // Perform update
        val res = db.update(SalesModel.TABLE, values, SalesModel.COLUMN_SALE_ID + " = ?", whereArgs)
        db.close()
        // Number of rows updated, which is 0 when no row has that sale id.
        return res
    }

    //deleteSale
    fun deleteSale (sale: SalesModel): Int {
        // Only the model's saleId is used; returns the number of deleted rows.
        val db = myDatabase.writableDatabase

        val whereArgs = arrayOf(sale.saleId.toString())
        val res = db.delete(SalesModel.TABLE, SalesModel.COLUMN_SALE_ID + " = ?", whereArgs)
        db.close()
        return res
    }

    //deleteSalesWithReferenceToBatchID
    fun deleteWithReferenceToBatch (batchId: String): Int {
        val db = myDatabase.writableDatabase

        // Removes every sale of the batch and returns how many rows were deleted.
        val res = db.delete(SalesModel.TABLE, SalesModel.COLUMN_BATCH_ID + " = ?", arrayOf(batchId))
        db.close()
        return res
    }

    companion object {
        fun createTable() : String {
            // IF NOT EXISTS makes a repeated call do nothing once the table exists.
            return "CREATE TABLE IF NOT EXISTS ${SalesModel.TABLE}(${SalesModel.COLUMN_SALE_ID} INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "${SalesModel.COLUMN_USER_ID} INTEGER, "+
                    "${SalesModel.COLUMN_BATCH_ID} INTEGER, "+
                    "${SalesModel.COLUMN_DATE_ENTERED} DATE, "+
                    "${SalesModel.COLUMN_ITEM} TEXT, "+
                    "${SalesModel.COLUMN_QUANTITY} INTEGER, "+
                    "${SalesModel.COLUMN_RATE} INTEGER"+
                    ")"
        }
    }

}//SalesRepo class
