/*
 * Creates and upgrades the app's SQLite database through Android's SQLiteOpenHelper. On first
 * open, onCreate runs each repository's table-creation SQL. When the stored version is lower than
 * DATABASE_VERSION, onUpgrade drops all nine tables and rebuilds them through onCreate, so all
 * stored rows are lost.
 */
package com.melrarix.mypoultry.sqlite

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.melrarix.mypoultry.account.UserRepo
import com.melrarix.mypoultry.myFarm.batches.BatchRepo
import com.melrarix.mypoultry.myFarm.eggs.EggsRepo
import com.melrarix.mypoultry.myFarm.expenses.ExpensesRepo
import com.melrarix.mypoultry.myFarm.feeding.FeedingRepo
import com.melrarix.mypoultry.myFarm.mortality.MortalityRepo
import com.melrarix.mypoultry.myFarm.pending.PendingRepo
import com.melrarix.mypoultry.myFarm.sales.SalesRepo
import com.melrarix.mypoultry.myFarm.vaccination.VaccinationRepo

class DatabaseHelper(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    /**
     * These names must match the tables created by each repo's createTable statement; a mismatch
     * leaves that old table untouched by onUpgrade.
     */
    private val dropUsersTable = "DROP TABLE IF EXISTS users"
    private val dropBatchesTable = "DROP TABLE IF EXISTS batches"
    private val dropVaccinationsTable = "DROP TABLE IF EXISTS vaccination"
    private val dropFeedingsTable = "DROP TABLE IF EXISTS feeding"
    private val dropPendingTable = "DROP TABLE IF EXISTS pending"
    private val dropSalesTable = "DROP TABLE IF EXISTS sales"
    private val dropExpensesTable = "DROP TABLE IF EXISTS expenses"
    private val dropEggsTable = "DROP TABLE IF EXISTS eggs"
    private val dropMortalityTable = "DROP TABLE IF EXISTS mortality"

    companion object {
        private val TAG: String = DatabaseHelper::class.java.simpleName

        // Database Version
        private const val DATABASE_VERSION = 1

        // Database Name
        private const val DATABASE_NAME = "PoultryManager.db"
    }

    override fun onCreate(db: SQLiteDatabase) {
        // SQLiteOpenHelper wraps onCreate in a transaction, so a failing statement rolls back
        // every table created before it.
        db.execSQL(UserRepo.createTable())
        db.execSQL(BatchRepo.createTable())
        db.execSQL(VaccinationRepo.createTable())
        db.execSQL(FeedingRepo.createTable())
        db.execSQL(PendingRepo.createTable())
        db.execSQL(SalesRepo.createTable())
        db.execSQL(ExpensesRepo.createTable())
        db.execSQL(EggsRepo.createTable())
        db.execSQL(MortalityRepo.createTable())
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // IF EXISTS lets a drop succeed when a table is absent; oldVersion and newVersion are
        // ignored, so every upgrade wipes all data.
        db.execSQL(dropUsersTable)
        db.execSQL(dropBatchesTable)
        db.execSQL(dropVaccinationsTable)
        db.execSQL(dropFeedingsTable)
        db.execSQL(dropPendingTable)
        db.execSQL(dropSalesTable)
        db.execSQL(dropExpensesTable)
        db.execSQL(dropEggsTable)
        db.execSQL(dropMortalityTable)

        // Create tables again
        onCreate(db)
    }

}
