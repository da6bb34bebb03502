package com.melrarix.mypoultry

import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.google.android.material.textfield.TextInputEditText

/**
 * The main screen's fab. A click opens the new-batch dialog; a created batch gets its pending,
 * vaccination and feeding rows and alarms, and the main screen is rebuilt so the list shows it.
 */
class NewBatchClickListener(private val activity: MainActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        val builder = AlertDialog.Builder(activity)
        val view = View.inflate(activity, R.layout.dialog_new_batch, null)

        val date = view.findViewById<TextInputEditText>(R.id.newBatchDate)
        val name = view.findViewById<TextInputEditText>(R.id.newBatchName)
        val breed = view.findViewById<TextInputEditText>(R.id.newBatchBreed)
        val nBirds = view.findViewById<TextInputEditText>(R.id.newBatchNumberOfBirds)
        val cost = view.findViewById<TextInputEditText>(R.id.newBatchCostPerBird)
        val supplier = view.findViewById<TextInputEditText>(R.id.newBatchSupplier)

        // With no key listener neither field can be typed in: the date only comes from the picker
        // and the breed only from the popup menu.
        date.keyListener = null
        date.setOnClickListener {
            Helper.showDatePicker(activity, date)
        }
        breed.keyListener = null
        breed.setOnClickListener {
            activity.showBreedMenu(breed)
        }

        builder.setTitle("New Batch")
        builder.setView(view)
        // Not cancelable, so only the buttons close the dialog.
        builder.setCancelable(false)
        // the real click handling is set on the button after the dialog is shown
        builder.setPositiveButton("Add") { _, _ -> }
        builder.setNegativeButton("Cancel") { dialog, _ ->
            dialog.dismiss()
        }

        val dialog = builder.create()
        dialog.show()
        // A listener set on the button after show() replaces the default handler that dismisses
        // the dialog, so it stays open while input is invalid.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            // This branch only sets or clears each field's error, so nothing is saved.
            if (date.text!!.isEmpty() || name.text!!.isEmpty() || breed.text!!.isEmpty() ||
                    nBirds.text!!.isEmpty() || cost.text!!.isEmpty() || supplier.text!!.isEmpty()) {
                date.error = if (date.text!!.isEmpty()) "Date can't be empty" else null
                name.error = if (name.text!!.isEmpty()) "Batch name can't be empty" else null
                breed.error = if (breed.text!!.isEmpty()) "Breed can't be empty" else null
                nBirds.error = if (nBirds.text!!.isEmpty()) "Number of birds can't be empty" else null
                cost.error = if (cost.text!!.isEmpty()) "Cost per bird can't be empty" else null
                supplier.error = if (supplier.text!!.isEmpty()) "Supplier can't be empty" else null
            } else {
                // The number fields take digits only, so createNewBatch can read them as Int.
                val id = activity.createNewBatch(date, name, breed, nBirds, cost, supplier)
                if (id > 0) {
                    activity.createRelatedData(id, date, name.text.toString().trim(), breed)
                    Toast.makeText(activity, "Batch Created", Toast.LENGTH_SHORT).show()
                    dialog.dismiss()
                    // The list fragment is chosen only in onCreate, so the activity is rebuilt to
                    // show the new batch.
                    activity.recreate()
                } else {
                    Toast.makeText(activity, "Can't create batch", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
