/*
 * Runs a sign-in screen that checks an email and password through UserRepo. A successful sign-in
 * is stored under LOGGED_IN in the LOG_IN preferences. onStart reads that value; when it is not
 * zero, it opens MainActivity and closes this screen, so a signed-in user never sees the form.
 * login writes the value, so both methods must use the same file and key. The sign-up link opens
 * Register.
 */
package com.melrarix.mypoultry.account

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.textfield.TextInputEditText
import com.melrarix.mypoultry.LOGGED_IN
import com.melrarix.mypoultry.LOG_IN
import com.melrarix.mypoultry.MainActivity
import com.melrarix.mypoultry.R

class Login : AppCompatActivity() {
    private lateinit var sp: SharedPreferences
    private lateinit var userRepo: UserRepo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        userRepo = UserRepo(this)

        findViewById<Button>(R.id.btnLogin).setOnClickListener {
            login()
        }

        findViewById<TextView>(R.id.tvLogintextsignup).setOnClickListener {
            val intent = Intent(this, Register::class.java)
            startActivity(intent)
        }
    }

    override fun onStart() {
        super.onStart()
        sp = getSharedPreferences(LOG_IN, MODE_PRIVATE)
        // A missing key reads as 0, which means nobody is signed in.
        if (sp.getInt(LOGGED_IN, 0) != 0) {
            val i = Intent(this, MainActivity::class.java)
            startActivity(i)
            finish()
        }
    }

    /**
     * Sets an error on each empty field and clears the error on each filled one, so both messages
     * can show at once. UserRepo.checkUser is called only when both fields are filled.
     */
    private fun login() {
        val email = findViewById<TextInputEditText>(R.id.etLoginEmail).text.toString()
        val password = findViewById<TextInputEditText>(R.id.etLoginPassword).text.toString()
        var validate = true
        if (email.isEmpty()) {
            findViewById<TextInputEditText>(R.id.etLoginEmail).error = "Email can't be empty!"
            validate = false
        } else {
            findViewById<TextInputEditText>(R.id.etLoginEmail).error = null
        }

        if (password.isEmpty()) {
            findViewById<TextInputEditText>(R.id.etLoginPassword).error = "Password can't be empty!"
            validate = false
        } else {
            findViewById<TextInputEditText>(R.id.etLoginPassword).error = null
        }

        if (validate) {
            val loggedIn = userRepo.checkUser(email, password)
            // Any result above zero counts as success. It is stored as LOGGED_IN, which onStart
            // later sees as non-zero.
            if (loggedIn > 0) {
                val i = Intent(this, MainActivity::class.java)
                sp = getSharedPreferences(LOG_IN, MODE_PRIVATE)
                sp.edit().putInt(LOGGED_IN, loggedIn).apply()
                startActivity(i)
                finish()
                Toast.makeText(this, "Logged in successfully!", Toast.LENGTH_LONG).show()
            } else {
                Toast.makeText(this, "Incorrect email or password!", Toast.LENGTH_LONG).show()
            }
        }

    }
}
