/*
 * Stores and reads app accounts in the users table through a DatabaseHelper, using Android's
 * SQLite query, insert and update calls with bound ? arguments. Each method opens its own database
 * handle and closes it before returning, so the methods can be called in any order. createTable
 * supplies the schema these queries expect.
 */
package com.melrarix.mypoultry.account

import android.content.ContentValues
import android.content.Context

import com.melrarix.mypoultry.sqlite.DatabaseHelper

class UserRepo {
    private lateinit var myDatabase: DatabaseHelper

    constructor(context: Context) {
        myDatabase = DatabaseHelper(context)
    }

    /**
     * Returns the new row's user_id from insert, narrowed from Long to Int, or -1 if SQLite
     * rejected the row.
     */
    fun insertUser(user: UserModel): Int {
        val database = myDatabase.writableDatabase
        val contentValues = ContentValues()
        contentValues.put("user_name", user.name)
        contentValues.put("user_tel_number", user.telNumber)
        contentValues.put("user_email", user.email)
        contentValues.put("user_password", user.password)

        val newUser = database.insert("users", null, contentValues)
        database.close()

        return newUser.toInt()
    }

    /**
     * Returns a fresh UserModel with its defaults when no row has this id. If several rows
     * matched, the loop would leave the last one.
     */
    fun getUserDetails(userId: String): UserModel {
        var userModel = UserModel()
        val database = myDatabase.writableDatabase

        val selectUser = arrayOf("user_id", "user_name", "user_tel_number", "user_email")
        val whereUserId = "user_id = ?"
        val cursor = database.query("users", selectUser, whereUserId, arrayOf(userId), null, null, null)

        if (cursor.moveToFirst()) {
            do {
                userModel = UserModel()
                userModel.userId = cursor.getString(cursor.getColumnIndex("user_id")).toInt()
                userModel.name = cursor.getString(cursor.getColumnIndex("user_name"))
                userModel.telNumber = cursor.getString(cursor.getColumnIndex("user_tel_number"))
                userModel.email = cursor.getString(cursor.getColumnIndex("user_email"))
                // The password is never handed out with the user details
                userModel.password = null
            } while (cursor.moveToNext())
        }
        cursor.close()
        database.close()

        return userModel
    }

    /**
     * True when at least one row has this email. Only the row count is read, so no column values
     * are fetched.
     */
    fun checkUser(email: String): Boolean {

        val selectUser = arrayOf("user_id")
        val database = myDatabase.readableDatabase
        val whereUser = "user_email = ?"
        val cursor = database.query("users", selectUser, whereUser, arrayOf(email), null, null, null)

        val count = cursor.count

        cursor.close()
        database.close()

        if (count > 0) {
            return true
        } else {
            return false
        }
    }

    /**
     * Returns the user_id of the row that matches both email and password, or 0 when none matches,
     * so 0 signals no match.
     */
    fun checkUser(email: String, password: String): Int {
        var user = 0
        val selectUser = arrayOf("user_id")
        val database = myDatabase.readableDatabase
        val whereUser = "user_email = ? AND user_password = ?"
        val cursor = database.query("users", selectUser, whereUser, arrayOf(email, password), null, null, null)

        if (cursor.moveToFirst()) {
            do {
                user = cursor.getInt(cursor.getColumnIndex("user_id"))
            } while (cursor.moveToNext())
        }
        cursor.close()
        database.close()

        return user
    }

    /**
     * Every field of user must be non-null, or the !! checks throw. At least one field must be
     * non-empty, because SQLiteDatabase.update rejects an empty ContentValues. Returns the number
     * of rows changed, which is 0 if userId matches no row.
     */
    fun updateUser(user: UserModel): Int {

        val database = myDatabase.writableDatabase
        val contentValue = ContentValues()
        // Only non-empty fields are written back
        if (user.name!!.length > 0) {
            contentValue.put("user_name", user.name)
        }

        if (user.telNumber!!.length > 0) {
            contentValue.put("user_tel_number", user.telNumber)
        }

        if (user.email!!.length > 0) {
            contentValue.put("user_email", user.email)
        }

        if (user.password!!.length > 0) {
            contentValue.put("user_password", user.password)
        }

        val updatedUser = database.update("users", contentValue, "user_id = ?", arrayOf(user.userId.toString()))

        database.close()

        return updatedUser
    }

    companion object {
        /**
         * IF NOT EXISTS lets this statement run on a database that already has the table without
         * an error.
         */
        fun createTable(): String {
            return "CREATE TABLE IF NOT EXISTS users(user_id INTEGER PRIMARY KEY AUTOINCREMENT, user_name TEXT, user_tel_number TEXT, user_email TEXT, user_password TEXT)"
        }
    }
}
