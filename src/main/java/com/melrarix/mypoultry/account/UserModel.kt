/*
 * Holds one user's fields as nullable properties, each null until set, and names the users table
 * and its columns as constants.
 */
package com.melrarix.mypoultry.account

class UserModel {
    var userId : Int? = null
    var name : String? = null
    var telNumber : String? = null
    var email : String? = null
    var password : String? = null

    companion object {
        const val TABLE = "users"
        const val COLUMN_USER_ID = "user_id"
        const val COLUMN_USER_NAME = "user_name"
        const val COLUMN_USER_NUMBER = "user_tel_number"
        const val COLUMN_USER_EMAIL = "user_email"
        const val COLUMN_USER_PASSWORD = "user_password"
    }
}
