/*
 * Creates a new account from the registration form and signs the user in. register() first sets an
 * error on each empty field. It then runs one else-if chain of format checks through Helper, in
 * which only the first failure is reported. When everything passes, it inserts a UserModel through
 * userRepo. A returned id above 0 is stored as the "logged" int in the "login" preferences, the
 * same key MyProfile reads, and then MainActivity is started in a cleared task.
 */
package com.melrarix.mypoultry.account

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.Button
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.textfield.TextInputEditText
import com.melrarix.mypoultry.Helper
import com.melrarix.mypoultry.MainActivity
import com.melrarix.mypoultry.R

class Register : AppCompatActivity() {

    /**
     * Only assigned after a successful insert.
     */
    private lateinit var sp : SharedPreferences
    /**
     * Assigned in onCreate, which must run before register() uses it.
     */
    private lateinit var userRepo: UserRepo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        userRepo = UserRepo(this)
        findViewById<Button>(R.id.btnRegister).setOnClickListener { register() }
    }

    private fun register() {
        val name = findViewById<TextInputEditText>(R.id.etRegisterName).text.toString().trim()
        val number = findViewById<TextInputEditText>(R.id.etRegisterNumber).text.toString().trim()
        val email = findViewById<TextInputEditText>(R.id.etRegisterEmail).text.toString().trim()
        val password = findViewById<TextInputEditText>(R.id.etRegisterPassword).text.toString().trim()
        val confirm = findViewById<TextInputEditText>(R.id.etRegisterConfirmPassword).text.toString().trim()

        var validate = true

        //name
        if (name.isNotEmpty() && name.length >= 3) {
            findViewById<TextInputEditText>(R.id.etRegisterName).error = null
        } else {
            findViewById<TextInputEditText>(R.id.etRegisterName).error = "Name should be at least 3 characters!"
            validate = false
        }

        if (number.isEmpty()) {
            findViewById<TextInputEditText>(R.id.etRegisterNumber).error = "Number can't be empty!"
            validate = false
        } else {
            findViewById<TextInputEditText>(R.id.etRegisterNumber).error = null
        }

        if (email.isEmpty()) {
            findViewById<TextInputEditText>(R.id.etRegisterEmail).error = "Email can't be empty!"
            validate = false
        } else {
            findViewById<TextInputEditText>(R.id.etRegisterEmail).error = null
        }

        if (password.isEmpty()) {
            findViewById<TextInputEditText>(R.id.etRegisterPassword).error = "Password can't be empty!"
            validate = false
        } else {
            findViewById<TextInputEditText>(R.id.etRegisterPassword).error = null
        }

        if (confirm.isEmpty()) {
            findViewById<TextInputEditText>(R.id.etRegisterConfirmPassword).error = "Please confirm password."
            validate = false
        } else {
            findViewById<TextInputEditText>(R.id.etRegisterConfirmPassword).error = null
        }

        // Runs regardless of the empty checks above, and its errors overwrite theirs on the same
        // field. The chain stops at the first failure, so at most one of these four messages is
        // shown per tap.
        if (!Helper.validNumber(number)) {
            findViewById<TextInputEditText>(R.id.etRegisterNumber).error = "Phone number not valid!"
            validate = false
        } else if (!Helper.validateEmail(email)) {
            findViewById<TextInputEditText>(R.id.etRegisterEmail).error = "Email address not valid!"
            validate = false
        } else if (!Helper.validatePassword(password)) {
            findViewById<TextInputEditText>(R.id.etRegisterPassword).error = "Must be alphanumeric with at least 5 characters " +
                    "in upper and lower cases!"
            validate = false
        } else if (password != confirm) {
            Toast.makeText(this, "Passwords do not match!", Toast.LENGTH_LONG).show()
            validate = false
        }

        if (validate) {
            val user = UserModel()
            user.name = name
            user.telNumber = number
            user.email = email
            user.password = password

            // A value above 0 is treated as the new user's id and saved as the logged-in user.
            val userId = userRepo.insertUser(user)
            if (userId > 0) {
                sp = getSharedPreferences("login", MODE_PRIVATE)
                sp.edit().putInt("logged", userId).apply()
                val intent = Intent(this, MainActivity::class.java)
                // NEW_TASK combined with CLEAR_TASK removes this screen and anything below it, so
                // Back from MainActivity does not return to registration.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(intent)
                finish()
                Toast.makeText(this, "Account created successfully!", Toast.LENGTH_LONG).show()
            } else {
                Toast.makeText(this, "Can't create account, try again", Toast.LENGTH_LONG).show()
            }
        }
    }
}
