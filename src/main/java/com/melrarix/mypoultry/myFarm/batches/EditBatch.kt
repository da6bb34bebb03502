/*
 * Lets the user edit one stored batch. It reads "batch_id" from the launching intent, loads that
 * batch through BatchRepo and fills the six text fields with its values. On save it builds a fresh
 * BatchModel from the trimmed field text and hands it to updateBatch. The date is converted with
 * Helper.formatDateBack for display and with Helper.formatDate when saved. Cancel, save and the up
 * arrow each close the screen.
 */
package com.melrarix.mypoultry.myFarm.batches

import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.textfield.TextInputEditText
import com.melrarix.mypoultry.Helper
import com.melrarix.mypoultry.R

class EditBatch : AppCompatActivity() {

    private lateinit var batchRepo: BatchRepo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_batch)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        batchRepo = BatchRepo(this)

        val batchDate: TextInputEditText = findViewById(R.id.editBatchDate)
        val batchName: TextInputEditText = findViewById(R.id.editBatchName)
        val batchBreed: TextInputEditText = findViewById(R.id.editBatchBreed)
        val numberOfBirds: TextInputEditText = findViewById(R.id.editBatchNumberOfBirds)
        val costPerBird: TextInputEditText = findViewById(R.id.editBatchCostPerBird)
        val supplier: TextInputEditText = findViewById(R.id.editBatchSupplier)

        val bundle: Bundle? = intent.extras
        // The id falls back to 0 when the extra is absent, and it is passed to getBatch as text,
        // so 7 becomes "7".
        val batchId: Int = bundle!!.getInt("batch_id", 0)

        val batch = batchRepo.getBatch(batchId.toString())

        batchDate.setText(Helper.formatDateBack(batch.batchOld!!))
        batchName.setText(batch.name)
        batchBreed.setText(batch.breed)
        numberOfBirds.setText(batch.nBirds.toString())
        costPerBird.setText(batch.costPerBird.toString())
        supplier.setText(batch.supplier)

        findViewById<Button>(R.id.editBatchCancel).setOnClickListener { finish() }

        findViewById<Button>(R.id.editBatchSave).setOnClickListener {
            val bDate = batchDate.text.toString().trim()
            val bName = batchName.text.toString().trim()
            val bBreed = batchBreed.text.toString().trim()
            // Blank or decimal text such as "12.5" gives null, which leaves the stored value as it is.
            val nBirds = numberOfBirds.text.toString().trim().toIntOrNull()
            val cBird = costPerBird.text.toString().trim().toIntOrNull()
            val bSupplier = supplier.text.toString().trim()

            // A new model is filled rather than changing the loaded one; batchId ties it to the
            // same record, and status is copied over because the form has no field for it.
            val b = BatchModel()
            b.batchId = batchId
            b.batchOld = Helper.formatDate(bDate)
            b.name = bName
            b.breed = bBreed
            b.nBirds = nBirds
            b.costPerBird = cBird
            b.supplier =  bSupplier
            b.status = batch.status

            // A result above zero counts as success; any other value shows the retry message.
            val result = batchRepo.updateBatch(b)
            if (result > 0) Toast.makeText(this, "Batch updated successfully!", Toast.LENGTH_LONG).show()
            else Toast.makeText(this, "Batch not updated, try again!", Toast.LENGTH_LONG).show()
            // This runs after either message, so a failed update also returns to the previous
            // screen and the typed values are lost.
            finish()
        }
    }
    /**
     * The up arrow enabled in onCreate arrives as android.R.id.home; the call to super still runs
     * after finish.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
        }

        return super.onOptionsItemSelected(item)
    }
}
