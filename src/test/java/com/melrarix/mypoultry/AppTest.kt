/*
 * Runs the launcher path end to end. The launch intent opens the login screen, and its sign-up
 * text opens Register. A valid form there reaches the main screen. Logging in again with the same
 * account reaches a main screen that shows the empty-list placeholder.
 */
package com.melrarix.mypoultry

import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.melrarix.mypoultry.account.Register
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppTest {

    /** The launcher's activity: register, then log in with that account and reach the main screen. */
    @Test
    fun launchRegisterAndLogIn() {
        // The activity class is read from the launcher intent, so the test follows whatever the
        // manifest marks as the launcher.
        val launch = Farm.app.packageManager.getLaunchIntentForPackage(Farm.app.packageName)!!
        val loginClass = Class.forName(launch.component!!.className).asSubclass(android.app.Activity::class.java)
        val login = Robolectric.buildActivity(loginClass, launch).setup().get()
        // The sign-up text is a TextView with a click handler, not a button.
        login.findViewById<TextView>(R.id.tvLogintextsignup).performClick()
        val toRegister = shadowOf(login).nextStartedActivity
        assertEquals(Register::class.java.name, toRegister.component!!.className)

        val register = Robolectric.buildActivity(Register::class.java, toRegister).setup().get()
        fun type(id: Int, text: String) = register.findViewById<TextInputEditText>(id).setText(text)
        type(R.id.etRegisterName, "Jane Farmer"); type(R.id.etRegisterNumber, "+254700000001")
        type(R.id.etRegisterEmail, "jane@farm.test"); type(R.id.etRegisterPassword, "Secret12")
        type(R.id.etRegisterConfirmPassword, "Secret12")
        register.findViewById<android.view.View>(R.id.btnRegister).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(register).nextStartedActivity.component!!.className)

        // Zeroing the flag makes the second login screen stay on its form instead of skipping
        // straight to MainActivity.
        Farm.app.getSharedPreferences("login", 0).edit().putInt("logged", 0).commit()
        // The same launcher intent builds a fresh login screen.
        val again = Robolectric.buildActivity(loginClass, launch).setup().get()
        again.findViewById<TextInputEditText>(R.id.etLoginEmail).setText("jane@farm.test")
        again.findViewById<TextInputEditText>(R.id.etLoginPassword).setText("Secret12")
        again.findViewById<android.view.View>(R.id.btnLogin).performClick()
        val toMain = shadowOf(again).nextStartedActivity
        assertEquals(MainActivity::class.java.name, toMain.component!!.className)
        // Main is built from the intent Login started, as the app would do it, and this new user
        // owns no batch.
        val main = Robolectric.buildActivity(MainActivity::class.java, toMain).setup().get()
        // no batch yet: the placeholder is shown
        assertEquals(NoBatches::class.java, main.supportFragmentManager.findFragmentById(R.id.mainContainer)!!.javaClass)
    }
}
