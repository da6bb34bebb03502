/*
 * Shows the mortality records of one batch and lets the user add new ones. onCreate reads the
 * batch id from the launching intent and loads the batch and its records through the two repos. It
 * sums the deaths into a header text and hands the records to an expandable list adapter. The add
 * dialog checks the input, inserts a record, writes the reduced bird count back to the batch and
 * then recreates the activity, so onCreate reloads everything from storage.
 */
package com.melrarix.mypoultry.myFarm.mortality

import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ExpandableListView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.melrarix.mypoultry.Helper
import com.melrarix.mypoultry.R
import com.melrarix.mypoultry.myFarm.batches.BatchModel
import com.melrarix.mypoultry.myFarm.batches.BatchRepo

class Mortality : AppCompatActivity() {
    private lateinit var sp: SharedPreferences
    private lateinit var mortalityRepo: MortalityRepo
    private lateinit var batchRepo: BatchRepo
    private lateinit var mortalityList: ArrayList<MortalityModel>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mortality)
        sp = getSharedPreferences("login", Context.MODE_PRIVATE)
        mortalityRepo = MortalityRepo(this)
        batchRepo = BatchRepo(this)

        // The launching intent must carry extras, or the !! throws. A missing "batch_id" key gives
        // 0, which later stops any record from being saved.
        val batchId = intent.extras!!.getInt("batch_id")
        val batchModel = batchRepo.getBatch(batchId.toString())
        val batchName = batchModel.name
        // This is the batch's live bird count, captured once per onCreate and used as the upper
        // limit for a new entry; it stays current only because each successful add recreates the
        // activity.
        val availableBirds = batchModel.nBirds!!

        supportActionBar?.title = "Mortality - $batchName"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        findViewById<FloatingActionButton>(R.id.fabMortality).setOnClickListener {
            addMortalityRecord(batchId, availableBirds)
        }
        val mortalityRate = findViewById<TextView>(R.id.mortalityRate)
        mortalityList = mortalityRepo.getAllMortalityRecords(batchId.toString())
        // Totals numberDied over every record, for example records of 3 and 2 give 5; an empty
        // list shows 0.
        var deaths = 0
        for (i in mortalityList.indices) {
            deaths += mortalityList[i].numberDied!!
        }
        mortalityRate.text = getString(R.string.setMortalityRate, deaths)

        val lvExpMortality = findViewById<ExpandableListView>(R.id.expandableLvMortality)
        val mAdapter = MortalityAdapter(this, batchId, lvExpMortality, mortalityList)
        // Passing null removes the default expand arrow.
        lvExpMortality.setGroupIndicator(null)
        lvExpMortality.setAdapter(mAdapter)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The home arrow closes this screen and returns to the previous one.
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }

    private fun addMortalityRecord(batchId: Int, birds: Int) {
        val alertDialogBuilder =
            AlertDialog.Builder(this@Mortality)
        val dialogView = View.inflate(this@Mortality, R.layout.dialog_add_mortality, null)
        val dateOfDeath = dialogView.findViewById<TextInputEditText>(R.id.dateMortality)

        // With the key listener removed the field cannot be typed into, so the date can only come
        // from the picker.
        dateOfDeath.keyListener = null
        dateOfDeath.setOnClickListener {
            Helper.showDatePicker(this, dateOfDeath)
        }

        alertDialogBuilder.setCancelable(false)
        alertDialogBuilder.setView(dialogView)
        // The empty listener still creates the button, which getButton below can fetch only after
        // show() has run.
        alertDialogBuilder.setPositiveButton("Add") { _, _ ->

        }
        alertDialogBuilder.setNegativeButton(
            "Cancel"
        ) { dialog, _ ->
            dialog.dismiss() }
        val alertDialog = alertDialogBuilder.create()
        alertDialog.show()
        // Replaces the default handler so the dialog stays open until the input is valid
        val button: Button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
        button.setOnClickListener {
            val deathDate = dialogView.findViewById<TextInputEditText>(R.id.dateMortality)
            val nDead = dialogView.findViewById<TextInputEditText>(R.id.numberDied)
            val deathCause = dialogView.findViewById<TextInputEditText>(R.id.causeOfDeath)

            var isOK = true
            // The || chain short-circuits, so toInt runs only on a non-empty count. In this branch
            // each field gets its own error or has it cleared, and nothing is saved.
            if (deathDate.text!!.isEmpty() || nDead.text!!.isEmpty() || nDead.text.toString().toInt() == 0 || deathCause.text!!.isEmpty()) {
                deathDate.error = if (deathDate.text!!.isEmpty()) "Date can't be empty" else null
                if (nDead.text!!.isEmpty()) {
                    nDead.error = "How many died?"
                }else{
                    if (nDead.text.toString().toInt() == 0){
                        nDead.error = "Number of deaths can't be zero"
                    }else nDead.error = null
                }
                deathCause.error = if (deathCause.text!!.isEmpty()) "Cause of death can't be empty" else null

            } else {
                // For example, with 50 birds an entry of 60 sets the error and keeps the dialog
                // open.
                if (nDead.text.toString().toInt() > birds){
                    nDead.error = "Exceeded Birds limit, Only $birds Birds available"
                    isOK = false
                }else nDead.error = null

                // A batch id of 0, from a missing intent key, skips saving without any message.
                if (batchId != 0 && isOK) {
                    // This is the logged-in user id from the "login" preferences, or 0 if none is
                    // stored.
                    val userId = sp.getInt("logged", 0)
                    val mortalityRecord = MortalityModel()
                    mortalityRecord.userId = userId
                    mortalityRecord.batchId = batchId
                    mortalityRecord.dateEntered = deathDate.text.toString().trim()
                    mortalityRecord.numberDied = nDead.text.toString().trim().toInt()
                    mortalityRecord.deathCause = deathCause.text.toString().trim()

                    // The bird count is reduced only when the insert reports a positive result.
                    if (mortalityRepo.insertMortalityRecord(mortalityRecord) > 0) {
                        val batch = BatchModel()
                        batch.batchId = batchId
                        // For example, 50 birds minus 4 dead stores 46 on the batch.
                        val totalBirds = birds - nDead.text.toString().trim().toInt()
                        batch.nBirds = totalBirds
                        batchRepo.updateBirds(batch)
                        Toast.makeText(this, "Record Added", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(this, "Can't add record", Toast.LENGTH_SHORT).show()
                    }
                    // Runs after both success and failure. It rebuilds the activity, which drops
                    // the dialog and reloads the list, the death total and availableBirds.
                    recreate()
                }
            }
        }
    }
}
