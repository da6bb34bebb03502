/*
 * Drives the account screens under Robolectric: Register's form checks, Login's refusal, Login's
 * skip for a logged-in user, log-out from two menus, and viewing and editing the profile. Every
 * test reads the same "login" preference that Farm.loggedInUser writes, where a stored user id
 * means logged in and 0 means nobody is. Each screen is built from the intent the previous screen
 * started, so each step also checks where a button leads.
 */
package com.melrarix.mypoultry

import android.app.Activity
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.navigation.NavigationView
import com.google.android.material.textfield.TextInputEditText
import com.melrarix.mypoultry.Farm.field
import com.melrarix.mypoultry.Farm.fill
import com.melrarix.mypoultry.Farm.positive
import com.melrarix.mypoultry.account.Login
import com.melrarix.mypoultry.account.MyProfile
import com.melrarix.mypoultry.account.Register
import com.melrarix.mypoultry.account.UserRepo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * Sets a field's text as typing would, so Register and Login read it on their next click.
     */
    private fun Activity.type(id: Int, text: String) = findViewById<TextInputEditText>(id).setText(text)
    /**
     * Gives the field's error as a String, or null when the field shows none.
     */
    private fun Activity.error(id: Int) = findViewById<TextInputEditText>(id).error?.toString()
    /**
     * Reads the flag with 0 as the default, so a missing key and a logged-out user both give 0.
     */
    private fun logged() = Farm.app.getSharedPreferences("login", 0).getInt("logged", 0)

    /** Each rule Register checks refuses the form: no user is stored and nothing opens. */
    @Test
    fun registerRefusesBadInput() {
        val r = Robolectric.buildActivity(Register::class.java).setup().get()
        // Fills all five fields before each click. Confirm defaults to the password, so only the
        // mismatch case passes a different one. Fields keep their text between calls, so each call
        // sets every field again.
        fun send(name: String, number: String, email: String, pw: String, confirm: String = pw) {
            r.type(R.id.etRegisterName, name); r.type(R.id.etRegisterNumber, number)
            r.type(R.id.etRegisterEmail, email); r.type(R.id.etRegisterPassword, pw)
            r.type(R.id.etRegisterConfirmPassword, confirm)
            r.findViewById<android.view.View>(R.id.btnRegister).performClick()
        }
        // Each call below breaks one rule and keeps the others valid. Here the number starts with
        // 0; the plus-prefixed form used afterwards gets past this check.
        send("Jane", "0700000001", "jane@farm.test", "Secret12")
        assertEquals("Phone number not valid!", r.error(R.id.etRegisterNumber))
        send("Jo", "+254700000001", "jane@farm.test", "Secret12")
        assertEquals("Name should be at least 3 characters!", r.error(R.id.etRegisterName))
        send("Jane", "+254700000001", "jane@farm", "Secret12")
        assertEquals("Email address not valid!", r.error(R.id.etRegisterEmail))
        // Six lowercase letters with no digit or capital are refused, and only the start of the
        // message is checked.
        send("Jane", "+254700000001", "jane@farm.test", "secret")
        assertTrue(r.error(R.id.etRegisterPassword)!!.startsWith("Must be alphanumeric"))
        // A mismatch shows a toast rather than a field error.
        send("Jane", "+254700000001", "jane@farm.test", "Secret12", "Secret13")
        assertEquals("Passwords do not match!", ShadowToast.getTextOfLatestToast())
        // With every field blank, only the email error is asserted.
        send("", "", "", "")
        assertEquals("Email can't be empty!", r.error(R.id.etRegisterEmail))
        // After all six refusals, no account exists for that email and the flag is still 0.
        assertFalse(UserRepo(Farm.app).checkUser("jane@farm.test"))
        assertNull(shadowOf(r).nextStartedActivity)
        assertEquals(0, logged())
    }

    @Test
    fun loginWithWrongPasswordIsRefused() {
        Farm.loggedInUser()
        // Zeroing the flag after storing the user keeps Login on its form. With the flag set,
        // Login would jump to the main screen, as the next test shows.
        Farm.app.getSharedPreferences("login", 0).edit().putInt("logged", 0).commit()
        val login = Robolectric.buildActivity(Login::class.java).setup().get()
        // The password differs from the stored one only in its last digit.
        login.type(R.id.etLoginEmail, "jane@farm.test"); login.type(R.id.etLoginPassword, "Secret13")
        login.findViewById<android.view.View>(R.id.btnLogin).performClick()
        assertEquals("Incorrect email or password!", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(login).nextStartedActivity)
        assertEquals(0, logged())
    }

    @Test
    fun loggedInUserSkipsLogin() {
        Farm.loggedInUser()
        val login = Robolectric.buildActivity(Login::class.java).setup().get()
        // Login checks the flag during setup, then starts MainActivity and finishes itself without
        // any click.
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        assertTrue(login.isFinishing)
    }

    /** Log out from the toolbar menu and from the drawer: confirm, back at Login, flag cleared. */
    @Test
    fun logOutFromMenuAndDrawer() {
        for (fromDrawer in listOf(false, true)) {
            // A different email each pass gives each loop its own stored user.
            Farm.loggedInUser("u$fromDrawer@farm.test")
            val main = Farm.main().get()
            // performIdentifierAction runs the item's handler as a tap would, and both items lead
            // to the same confirm dialog.
            if (fromDrawer) main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_logout, 0)
            else main.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menu_logout, 0)
            Farm.latestDialog().positive()
            // Confirming starts Login, zeroes the flag and finishes the main screen.
            assertEquals(Login::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
            assertEquals(0, logged())
            assertTrue(main.isFinishing)
        }
    }

    /** Drawer → MyProfile shows the user; Edit Profile refuses a bad number, then saves a new name. */
    @Test
    fun viewAndEditProfile() {
        Farm.loggedInUser()
        val main = Farm.main().get()
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_myprofile, 0)
        // Building MyProfile from the intent MainActivity started keeps whatever extras it
        // carries.
        val profile = Robolectric.buildActivity(MyProfile::class.java, shadowOf(main).nextStartedActivity).setup()
        // Reads the profile screen's current text, so later calls see any refresh done in place.
        fun shown(id: Int) = profile.get().findViewById<TextView>(id).text.toString()
        assertEquals("Jane Farmer", shown(R.id.detailsUserName))
        assertEquals("+254700000001", shown(R.id.detailsUserNumber))
        assertEquals("jane@farm.test", shown(R.id.detailsUserEmail))

        shadowOf(profile.get()).clickMenuItem(R.id.menu_editProfile)
        val dialog = Farm.latestDialog()
        // The name is valid but the four-digit number is not.
        dialog.fill(R.id.editName to "Jane Kamau", R.id.editNumber to "0712")
        dialog.positive()
        assertEquals("Phone number not valid!", dialog.field(R.id.editNumber).error?.toString())
        // The stored name is unchanged, so a bad number saves neither field. The user id comes
        // from the flag as a string.
        assertEquals("Jane Farmer", UserRepo(Farm.app).getUserDetails("${logged()}").name)
        // The dialog stayed open, so the new name is still in its field and only the number needs
        // changing.
        dialog.fill(R.id.editNumber to "+254711111111")
        dialog.positive()
        // The profile screen shows the saved values without being rebuilt, and the email field was
        // never edited.
        assertEquals("Jane Kamau", shown(R.id.detailsUserName))
        assertEquals("+254711111111", shown(R.id.detailsUserNumber))
        assertEquals("jane@farm.test", shown(R.id.detailsUserEmail))
    }
}
