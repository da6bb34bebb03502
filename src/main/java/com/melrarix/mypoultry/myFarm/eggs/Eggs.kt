/*
 * Shows and adds egg collection records for one batch, whose id arrives in the "batch_id" intent
 * extra. onCreate loads the batch and its egg records through BatchRepo and EggsRepo, sums the
 * counts into trays and loose eggs, and gives the list to EggsAdapter for the expandable list. The
 * floating button opens a dialog whose Add handler inserts a record, adds its egg count to the
 * batch's stored total, and then recreates the activity so the summary and list reload.
 */
package com.melrarix.mypoultry.myFarm.eggs

import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.os.Bundle
import android.view.MenuItem
import android.view.View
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

class Eggs : AppCompatActivity() {
    private lateinit var eggsList: ArrayList<EggsModel>
    private lateinit var eggsRepo: EggsRepo
    private lateinit var sp: SharedPreferences
    private lateinit var batchRepo: BatchRepo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_eggs)
        sp = getSharedPreferences("login", Context.MODE_PRIVATE)
        batchRepo = BatchRepo(this)
        eggsRepo = EggsRepo(this)
        // The extras bundle must exist or the !! throws; a missing key yields 0, which
        // addEggsRecord treats as no batch.
        val batchId = intent.extras!!.getInt("batch_id", 0)
        val batch = batchRepo.getBatch(batchId.toString())
        val batchName = batch.name
        // The stored total is captured once here and the dialog adds to this snapshot; recreate()
        // after each insert reloads it before the next add.
        val availableEggs = batch.totalEggs!!
        supportActionBar?.title = ("Eggs - $batchName")
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        val fabEggs = findViewById<FloatingActionButton>(R.id.fabEggs)
        fabEggs.setOnClickListener { addEggsRecord(batchId, availableEggs) }
        val totalEggs = findViewById<TextView>(R.id.totalEggs)
        eggsList = eggsRepo.getAllEggsRecords(batchId.toString())
        var eggs = 0
        for (i in eggsList.indices) {
            eggs += eggsList[i].numberOfEggs!!
        }
        // 30 eggs per tray
        val trays = eggs / 30
        // For example, 95 eggs show as 3 trays and 5 loose eggs.
        val looseEggs = eggs % 30
        totalEggs.text = getString(R.string.setEggsAndTrays, trays, looseEggs)
        val expandableListView = findViewById<ExpandableListView>(R.id.expandableLvEggs)
        //CREATE CUSTOM ADAPTER
        val adapter = EggsAdapter(this@Eggs, batchId, expandableListView, eggsList)
        expandableListView.setGroupIndicator(null)
        expandableListView.setAdapter(adapter)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The action bar's up arrow closes this screen and goes back.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun addEggsRecord(batchId: Int, totalEggs: Int) {
        val alertBuilder = AlertDialog.Builder(this)
        val dialogView = View.inflate(this, R.layout.dialog_add_eggs, null)
        val tfDateCollected = dialogView.findViewById<TextInputEditText>(R.id.dateCollected)
        tfDateCollected.keyListener = null
        tfDateCollected.setOnClickListener { Helper.showDatePicker(this, tfDateCollected) }
        alertBuilder.setCancelable(false)
        alertBuilder.setView(dialogView)
        // The builder's listener is empty because AlertDialog dismisses on builder buttons; the
        // real handler is attached after show() so invalid input keeps the dialog open.
        alertBuilder.setPositiveButton("Add") { dialog, which -> }
        alertBuilder.setNegativeButton("Cancel") { dialog, which -> dialog.dismiss() }
        val alertDialog = alertBuilder.create()
        alertDialog.show()
        // getButton only returns the button once the dialog has been shown.
        val buttonPos = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE)
        buttonPos.setOnClickListener {
            val tfFullTrays = dialogView.findViewById<TextInputEditText>(R.id.fullTrays)
            val tfNotFullTrays = dialogView.findViewById<TextInputEditText>(R.id.notFullTrays)
            val tfDamagedEggs = dialogView.findViewById<TextInputEditText>(R.id.numberOfDamagedEggs)
            if (tfDateCollected.text!!.length > 0 && tfFullTrays.text!!.length > 0 && tfNotFullTrays.text!!.length > 0 && tfDamagedEggs.text!!.length > 0) {
                if (batchId != 0) {
                    val fullTrays = tfFullTrays.text.toString().trim().toInt()
                    // Eggs from partial trays are added as a raw count, so 2 full trays and 7
                    // loose give 2*30+7 = 67; damaged eggs are stored separately, not subtracted.
                    val eggs = fullTrays * 30 + tfNotFullTrays.text.toString().trim().toInt()
                    // Falls back to user id 0 when nobody is recorded as logged in.
                    val userId = sp.getInt("logged", 0)
                    val eggsModel = EggsModel()
                    eggsModel.batchId = batchId
                    eggsModel.userId = userId
                    eggsModel.dateEntered = tfDateCollected.text.toString().trim()
                    eggsModel.numberOfEggs = eggs
                    eggsModel.damagedEggs = tfDamagedEggs.text.toString().trim().toInt()
                    val rowId = eggsRepo.insertEggs(eggsModel)
                    if (rowId > 0) {
                        val batchModel = BatchModel()
                        batchModel.batchId = batchId
                        // The batch total changes only after the insert returns a positive row id,
                        // e.g. a stored 120 plus 67 becomes 187.
                        batchModel.totalEggs = totalEggs + eggs
                        batchRepo.updateEggs(batchModel)
                        Toast.makeText(this, "Record Added", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(this, "Can't add record", Toast.LENGTH_SHORT).show()
                    }
                    // The activity is rebuilt whether or not the insert succeeded; with batch id 0
                    // nothing happens and the dialog stays open.
                    recreate()
                }
            } else {
                // Each field gets an error only if it is empty, and a filled field has any earlier
                // error cleared with null.
                tfDateCollected.error = if (tfDateCollected.text!!.length == 0) "Date can't be empty" else null
                tfFullTrays.error = if (tfFullTrays.text!!.length == 0) "Can't be empty, either put 0" else null
                tfNotFullTrays.error = if (tfNotFullTrays.text!!.length == 0) "Can't be empty, either put 0" else null
                tfDamagedEggs.error = if (tfDamagedEggs.text!!.length == 0) "Can't be empty, either put 0" else null
            }
        }
    }
}
