/*
 * Shows the signed-in user's name, phone number and email, and lets the user edit them in a
 * dialog. The user id comes from the "logged" int in the private "login" preferences and is passed
 * as a string to userRepo.getUserDetails. This happens both when the screen is built and when the
 * dialog opens. The menu's edit item opens the dialog, and its Save button runs updateUser. When
 * updateUser returns true, the activity is recreated, so onCreate fills the text views again from
 * the repository.
 */
package com.melrarix.mypoultry.account

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.textfield.TextInputEditText
import com.melrarix.mypoultry.Helper
import com.melrarix.mypoultry.R

class MyProfile : AppCompatActivity() {

    private lateinit var sp: SharedPreferences
    /**
     * Built during construction with the activity as its argument, before onCreate runs, and
     * shared by the display, the dialog prefill and the save.
     */
    private val userRepo = UserRepo(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_myprofile)
        sp = getSharedPreferences("login", Context.MODE_PRIVATE)
        // Falls back to 0 when no "logged" key is stored, so the repository is then asked for id
        // "0".
        val userId = sp.getInt("logged", 0)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        val userNameDetails = findViewById<TextView>(R.id.detailsUserName)
        val userNumberDetails = findViewById<TextView>(R.id.detailsUserNumber)
        val userEmailDetails = findViewById<TextView>(R.id.detailsUserEmail)

        val userDetails = userRepo.getUserDetails(userId.toString())
        userNameDetails.text = userDetails.name
        userNumberDetails.text = userDetails.telNumber
        userEmailDetails.text = userDetails.email
    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_profile, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.menu_editProfile -> loadEditUserDialog()
        }
        // Both handled ids still fall through to the superclass call, and its result is what gets
        // returned.
        return super.onOptionsItemSelected(item)
    }

    private fun loadEditUserDialog() {
        val builder = AlertDialog.Builder(this)
        val view = View.inflate(this, R.layout.dialog_edit_profile, null)

        val userName = view.findViewById<TextInputEditText>(R.id.editName)
        val userNumber = view.findViewById<TextInputEditText>(R.id.editNumber)
        val userEmail = view.findViewById<TextInputEditText>(R.id.editEmail)
        val userPassword = view.findViewById<TextInputEditText>(R.id.editPassword)
        val userConfirmPassword = view.findViewById<TextInputEditText>(R.id.editConfirmPassword)

        // Reads the id again rather than reusing onCreate's local, so the dialog uses whatever id
        // the preferences hold when it opens.
        sp = getSharedPreferences("login", Context.MODE_PRIVATE)
        val userId = sp.getInt("logged", 0)
        val userDetails = userRepo.getUserDetails(userId.toString())
        userName.setText(userDetails.name)
        userNumber.setText(userDetails.telNumber)
        userEmail.setText(userDetails.email)

        // Back presses and outside taps do not close the dialog; Cancel dismisses it explicitly.
        builder.setCancelable(false)
        builder.setView(view)
        // The empty listener only makes the button exist; the handler that does the work is
        // attached after show().
        builder.setPositiveButton("Save") { _, _ -> }
        builder.setNegativeButton("Cancel") { dialog, _ ->
            dialog.dismiss()
        }
        val dialog = builder.create()
        dialog.show()

        // Overridden after show() so the dialog stays open when validation fails
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            // Only a true result, meaning the inputs passed validation, triggers recreate(); if
            // the repository update fails, updateUser still returns true after its toast.
            if (updateUser(userId, userName, userNumber, userEmail, userPassword, userConfirmPassword)) recreate()
        }
    }

    /**
     * Validates the edited fields and shows errors on the inputs. When they pass, it writes a
     * UserModel with the given id through userRepo.updateUser and toasts success if that returns a
     * value above 0. The return value reports validity, not whether the update succeeded.
     */
    private fun updateUser(
        userId: Int,
        userName: TextInputEditText,
        userNumber: TextInputEditText,
        userEmail: TextInputEditText,
        userPassword: TextInputEditText,
        userConfirmPassword: TextInputEditText
    ): Boolean {

        val name = userName.text.toString().trim()
        val number = userNumber.text.toString().trim()
        val email = userEmail.text.toString().trim()
        val password = userPassword.text.toString().trim()
        val confirmPassword = userConfirmPassword.text.toString().trim()

        var isValid = true

        // Blank fields skip their checks here, so a name of "" passes while "Al" (2 characters)
        // fails.
        if (name.isNotEmpty() && name.length < 3) {
            userName.error = "Name should be at least 3 characters!"
            isValid = false
        } else {
            userName.error = null
            isValid = true
        }

        // Only the first failing check in this chain sets an error, so a bad number hides a bad
        // email until the number is corrected. If none of these fail, isValid keeps the value the
        // name check left.
        if (number.isNotEmpty() && !Helper.validNumber(number)) {
            userNumber.error = "Phone number not valid!"
            isValid = false
        } else if (email.isNotEmpty() && !Helper.validateEmail(email)) {
            userEmail.error = "Email address not valid!"
            isValid = false
        } else if (password.isNotEmpty() && !Helper.validatePassword(password)) {
            userPassword.error = "Must be alphanumeric with at least 5 characters " +
                    "in upper and lower cases!"
            isValid = false
        } else if (password.isNotEmpty() && confirmPassword.isEmpty()) {
            userConfirmPassword.error = "Please confirm password!"
            isValid = false
        } else if (password.isNotEmpty() && confirmPassword.isNotEmpty() && password != confirmPassword) {
            Toast.makeText(this, "Passwords do not match!", Toast.LENGTH_LONG).show()
            isValid = false
        }
        if (isValid) {
            val userModel = UserModel()
            userModel.userId = userId
            userModel.name = name
            userModel.telNumber = number
            userModel.email = email
            // Every field is copied even when blank, so an empty password reaches updateUser as an
            // empty string.
            userModel.password = password
            if (userRepo.updateUser(userModel) > 0) {
                Toast.makeText(this, "Account updated successfully!", Toast.LENGTH_LONG).show()
            } else {
                Toast.makeText(this, "Account not updated, try again!", Toast.LENGTH_LONG).show()
            }
        }
        return isValid
    }
}
