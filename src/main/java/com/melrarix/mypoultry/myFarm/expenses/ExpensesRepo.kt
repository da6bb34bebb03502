/*
 * Stores and reads expense rows in an SQLite table named expenses, reached through the app's
 * DatabaseHelper, whose schema string comes from the companion's createTable. Each method opens a
 * database from the helper, runs one insert, query, update or delete, and closes it before
 * returning. The methods share only the helper, so they can be called in any order. Reads turn
 * each cursor row into a new ExpensesModel, and writes return the new row id or the number of rows
 * affected.
 */
package com.melrarix.mypoultry.myFarm.expenses

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

import com.melrarix.mypoultry.sqlite.DatabaseHelper

class ExpensesRepo(context: Context) {
    private val myDatabase: DatabaseHelper

    companion object {
        /**
         * Only builds the statement and runs nothing itself. IF NOT EXISTS makes a repeated run do
         * nothing to an existing table, and AUTOINCREMENT gives each new row a larger expense_id
         * than any used before.
         */
        fun createTable(): String {
            return "CREATE TABLE IF NOT EXISTS expenses(expense_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id INTEGER, batch_id INTEGER, date_entered DATE, item_desc TEXT, amount INTEGER)"
        }
    }

    init {
        myDatabase = DatabaseHelper(context)
    }

    /**
     * expense_id is left out so SQLite assigns it. The returned value is SQLiteDatabase.insert's
     * row id narrowed to Int, which is -1 when the insert fails.
     */
    fun insertExpense(expense: ExpensesModel): Int {
        val db: SQLiteDatabase = myDatabase.writableDatabase
        val values = ContentValues()

        values.put("user_id", expense.userId)
        values.put(ExpensesModel.COLUMN_BATCH_ID, expense.batchId)
        values.put("date_entered", expense.dateEntered)
        values.put("item_desc", expense.itemDesc)
        values.put(ExpensesModel.COLUMN_AMOUNT, expense.amount)

        val id: Int = (db.insert("expenses", null, values)).toInt()

        db.close()
        return id
    }

    /**
     * Returns the expenses of one batch with the newest first, because a higher expense_id means a
     * later insert. The three integer columns are read as text and parsed with toInt, so they must
     * hold numbers.
     */
    fun getAllExpenses(batchId: String): ArrayList<ExpensesModel> {
        val columns = arrayOf(ExpensesModel.COLUMN_EXPENSE_ID, ExpensesModel.COLUMN_BATCH_ID, "date_entered", "item_desc", ExpensesModel.COLUMN_AMOUNT)
        val selectionArgs = arrayOf(batchId)
        val db: SQLiteDatabase = myDatabase.readableDatabase
        val expensesList: ArrayList<ExpensesModel> = arrayListOf()

        val cursor: Cursor = db.query(
                "expenses",
                columns,
                "${ExpensesModel.COLUMN_BATCH_ID} = ?",
                selectionArgs,
                null,
                null,
                "${ExpensesModel.COLUMN_EXPENSE_ID} DESC"
        )

        // An empty result makes moveToFirst return false, so the method returns an empty list.
        if (cursor.moveToFirst()) {
            do {
                val expenses = ExpensesModel()

                expenses.expenseId = (cursor.getString(cursor.getColumnIndex(ExpensesModel.COLUMN_EXPENSE_ID))).toInt()
                expenses.batchId = (cursor.getString(cursor.getColumnIndex(ExpensesModel.COLUMN_BATCH_ID))).toInt()
                expenses.dateEntered = cursor.getString(cursor.getColumnIndex("date_entered"))
                expenses.itemDesc = cursor.getString(cursor.getColumnIndex("item_desc"))
                expenses.amount = (cursor.getString(cursor.getColumnIndex(ExpensesModel.COLUMN_AMOUNT))).toInt()

                expensesList.add(expenses)
            } while (cursor.moveToNext())
        }

        cursor.close()
        db.close()
        return expensesList
    }

    /**
     * Selects only the amount column, across every batch of the user. The returned models
     * therefore have only amount set, and all their other fields stay null.
     */
    fun getAllExpenseRecords(userId: Int): ArrayList<ExpensesModel> {
        val db: SQLiteDatabase = myDatabase.readableDatabase
        val columns = arrayOf(ExpensesModel.COLUMN_AMOUNT)
        val selectionArgs = arrayOf(userId.toString())
        val expensesList: ArrayList<ExpensesModel> = arrayListOf()

        val cursor: Cursor = db.query(
                "expenses",
                columns,
                "user_id = ?",
                selectionArgs,
                null,
                null,
                null
        )

        if (cursor.moveToFirst()) {
            do {
                val expenses = ExpensesModel()

                expenses.amount = (cursor.getString(cursor.getColumnIndex(ExpensesModel.COLUMN_AMOUNT))).toInt()

                expensesList.add(expenses)
            } while (cursor.moveToNext())
        }

        cursor.close()
        db.close()
        return expensesList
    }

    /**
     * Writes a partial update: an empty date or description, or an amount of null or 0, is left
     * out, so the stored value stays. For example, date "", description "Vaccine" and amount 0
     * update only item_desc. dateEntered and itemDesc must not be null, because the !! operator
     * throws. The method returns the number of matched rows, which is 0 or 1 since expense_id is
     * the key.
     */
    fun updateExpense(expense: ExpensesModel): Int {
        val db: SQLiteDatabase = myDatabase.writableDatabase
        val values = ContentValues()

        if (expense.dateEntered!!.isNotEmpty())
            values.put("date_entered", expense.dateEntered)

        if (expense.itemDesc!!.isNotEmpty())
            values.put("item_desc", expense.itemDesc)

        if (expense.amount != null && (expense.amount != 0))
            values.put(ExpensesModel.COLUMN_AMOUNT, expense.amount)

        val id: Int = db.update("expenses", values, "${ExpensesModel.COLUMN_EXPENSE_ID} = ?", arrayOf(expense.expenseId.toString()))

        db.close()
        return id
    }

    /**
     * Only expenseId is used, and the returned count is 0 when no row has that id.
     */
    fun deleteExpense(expense: ExpensesModel): Int {
        val db: SQLiteDatabase = myDatabase.writableDatabase
        val id: Int = db.delete("expenses", "${ExpensesModel.COLUMN_EXPENSE_ID} = ?", arrayOf(expense.expenseId.toString()))

        db.close()
        return id
    }

    /**
     * Removes every expense of the batch and returns how many rows were deleted, which is 0 when
     * there were none.
     */
    fun deleteWithReferenceToBatch(batchId: String): Int {
        val db: SQLiteDatabase = myDatabase.writableDatabase
        val id: Int = db.delete("expenses", "${ExpensesModel.COLUMN_BATCH_ID} = ?", arrayOf(batchId))

        db.close()
        return id
    }
}
