/*
 * Shared helpers for the tests. They log a user in by writing the same "login" preference the app
 * reads, and make batches by clicking through the main screen's + dialog. They also find, fill and
 * confirm the latest dialog. Helpers that click also run the main looper, so the click's effects
 * are in place when they return.
 */
package com.melrarix.mypoultry

import android.app.Dialog
import android.content.Context
import android.os.Looper
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputEditText
import com.melrarix.mypoultry.account.UserModel
import com.melrarix.mypoultry.account.UserRepo
import com.melrarix.mypoultry.myFarm.batches.BatchRepo
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** Test helpers: a logged-in user, batches made through the main screen, dialogs and dates. */
object Farm {
    /**
     * A getter, so each call returns the current test's application.
     */
    val app: Context get() = RuntimeEnvironment.getApplication()

    /** Stores a user as Register does and logs them in the way Login does ("login"/"logged"). */
    fun loggedInUser(email: String = "jane@farm.test"): Int {
        val user = UserModel().apply {
            name = "Jane Farmer"; telNumber = "+254700000001"; this.email = email; password = "Secret12"
        }
        val id = UserRepo(app).insertUser(user)
        // commit writes synchronously, so an activity built right afterwards reads the new id.
        app.getSharedPreferences("login", Context.MODE_PRIVATE).edit().putInt("logged", id).commit()
        return id
    }

    /** "dd-MM-yyyy" of today moved by [days]. */
    fun day(days: Int = 0): String {
        val c = Calendar.getInstance()
        c.add(Calendar.DAY_OF_MONTH, days)
        return SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(c.time)
    }

    /**
     * Runs every task waiting on the main looper.
     */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Returns the most recently shown dialog.
     */
    fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

    fun Dialog.field(id: Int): TextInputEditText = findViewById(id)

    /**
     * Sets text on the listed fields only, and the others keep their text. setText still works on
     * the date and breed fields whose key listeners were removed.
     */
    fun Dialog.fill(vararg values: Pair<Int, String>) = values.forEach { (id, text) -> findViewById<EditText>(id).setText(text) }

    /**
     * Works only on the androidx AlertDialog; any other dialog type throws ClassCastException
     * here.
     */
    fun Dialog.positive() {
        (this as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    fun main(): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()

    /** Creates a batch through the main screen's + button and its dialog; returns the batch id. */
    fun createBatch(name: String, breed: String = "Broilers", birds: Int = 100, cost: Int = 50,
                    date: String = day(-10), supplier: String = "Kenchic"): Int {
        // Creating the batch through the + dialog gives it its vaccinations, feedings and alarms
        // just as the app does.
        val main = main()
        main.get().findViewById<android.view.View>(R.id.fab).performClick()
        latestDialog().apply {
            fill(R.id.newBatchDate to date, R.id.newBatchName to name, R.id.newBatchBreed to breed,
                R.id.newBatchNumberOfBirds to "$birds", R.id.newBatchCostPerBird to "$cost",
                R.id.newBatchSupplier to supplier)
            positive()
        }
        // The batch is found by name among the logged-in user's active batches. If the dialog
        // refused the input, first throws NoSuchElementException.
        val logged = app.getSharedPreferences("login", Context.MODE_PRIVATE).getInt("logged", 0)
        return BatchRepo(app).getAllBatches("$logged", 1).first { it.name == name }.batchId!!
    }
}
