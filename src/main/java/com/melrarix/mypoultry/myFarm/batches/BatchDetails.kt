/*
 * Shows the details of one poultry batch and offers edit, archive/unarchive and delete actions
 * from the options menu. The batch is chosen by the "batch_id" int extra of the launching intent.
 * Each method reads that id again and fetches the batch fresh from BatchRepo, so what the screen
 * and menu show follows the stored data rather than a cached copy. The repos must be created in
 * onCreate before loadData, onPrepareOptionsMenu or any dialog uses them. Status 0 is handled as
 * archived and 1 as active; the archive and delete actions end by returning to MainActivity with
 * FLAG_ACTIVITY_CLEAR_TOP and finishing this screen.
 */
package com.melrarix.mypoultry.myFarm.batches

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.melrarix.mypoultry.Helper
import com.melrarix.mypoultry.MainActivity
import com.melrarix.mypoultry.R
import com.melrarix.mypoultry.myFarm.eggs.EggsRepo
import com.melrarix.mypoultry.myFarm.expenses.ExpensesRepo
import com.melrarix.mypoultry.myFarm.feeding.FeedingRepo
import com.melrarix.mypoultry.myFarm.mortality.MortalityRepo
import com.melrarix.mypoultry.myFarm.sales.SalesRepo
import com.melrarix.mypoultry.myFarm.vaccination.VaccinationRepo

class BatchDetails : AppCompatActivity() {

    /**
     * BatchRepo reads the batch and writes its status; the other six repos are used only to remove
     * records tied to the batch after it has been deleted.
     */
    private lateinit var batchRepo: BatchRepo
    private lateinit var vaccinationRepo: VaccinationRepo
    private lateinit var feedingRepo: FeedingRepo
    private lateinit var expensesRepo: ExpensesRepo
    private lateinit var salesRepo: SalesRepo
    private lateinit var mortalityRepo: MortalityRepo
    private lateinit var eggsRepo: EggsRepo

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_batch_details)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // These are assigned before loadData runs because reading a lateinit property before it is
        // assigned throws.
        batchRepo = BatchRepo(this)
        vaccinationRepo = VaccinationRepo(this)
        feedingRepo = FeedingRepo(this)
        expensesRepo = ExpensesRepo(this)
        salesRepo = SalesRepo(this)
        mortalityRepo = MortalityRepo(this)
        eggsRepo = EggsRepo(this)

        loadData()
    }

    @SuppressLint("SetTextI18n")
    override fun onResume() {
        super.onResume()
        // Reloading here shows edits made in EditBatch when the user comes back; on first start
        // loadData runs twice, once from onCreate and once here.
        loadData()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_batch_details, menu)
        return  true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId){
            android.R.id.home ->{
                finish()
            }
            R.id.menu_edit ->{
                // The !! throws if the activity was started without extras; if the key is missing,
                // getInt falls back to 0.
                val bundle = intent.extras!!
                val batchId = bundle.getInt("batch_id", 0)

                val intent = Intent(this, EditBatch::class.java)
                intent.putExtra("batch_id", batchId)

                startActivity(intent)
            }
            R.id.menu_archive ->{
                loadArchiveBatch()
            }
            R.id.menu_delete ->{
                loadDeleteBatchDialog()
            }
        }
        // Passing every item to super, even after handling it here, keeps the default menu
        // handling.
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val item = menu?.findItem(R.id.menu_archive)

        val bundle = intent.extras!!
        val batchId = bundle.getInt("batch_id", 0)
        val batch = batchRepo.getBatch(batchId.toString())

        // Only status 0 relabels the archive item; any other status keeps the title from the
        // inflated menu resource.
        if (batch.status == 0){
            if (item != null) {
                item.title = "UnArchive"
            }
        }
        return super.onPrepareOptionsMenu(menu)
    }

    @SuppressLint("SetTextI18n")
    private fun loadData(){
        val tvBatchName = findViewById<TextView>(R.id.detailsBatchName)
        val tvBatchDate = findViewById<TextView>(R.id.detailsBatchDate)
        val tvBreed = findViewById<TextView>(R.id.detailsBatchBreed)
        val tvNumberOfBirds = findViewById<TextView>(R.id.detailsNumberOfBirds)
        val tvCostPerBird = findViewById<TextView>(R.id.detailsCostPerBird)
        val tvSupplierName = findViewById<TextView>(R.id.detailsSupplier)

        val bundle = intent.extras!!
        val batchId = bundle.getInt("batch_id", 0)

        // Any exception from the lookup or from the !! on batchOld is swallowed, so the views keep
        // their previous text, or the layout defaults on first load.
        try {
            val batch = batchRepo.getBatch(batchId.toString())
            // The date is converted before any view is set, so a null batchOld fills none of the
            // fields.
            val batchDate = Helper.formatDateBack(batch.batchOld!!)
            tvBatchName.text = batch.name
            tvBatchDate.text = batchDate
            tvBreed.text = batch.breed
            tvNumberOfBirds.text = batch.nBirds.toString()
            tvCostPerBird.text = batch.costPerBird.toString()
            tvSupplierName.text = batch.supplier

        }catch (e:Exception){ }
    }

    private fun loadArchiveBatch(){
        val bundle = intent.extras!!
        val batchId = bundle.getInt("batch_id", 0)
        val batch = batchRepo.getBatch(batchId.toString())
        val status = batch.status

        // Status 0 offers to unarchive, which sets 1, and status 1 offers to archive, which sets
        // 0; any other status shows no dialog.
        if (status == 0){
            val alert =  AlertDialog.Builder(this)
            alert.setCancelable(false)
            alert.setTitle("UnArchive Batch")
            alert.setMessage("You are about to unarchive this batch. Are you sure?")
            alert.setPositiveButton("YES"){dialogInterface: DialogInterface, i: Int ->
                val modelBatch  = BatchModel()
                modelBatch.batchId = batchId
                modelBatch.status = 1

                if (batchRepo.updateBatchStatus(modelBatch) > 0){
                    Toast.makeText(this, "Batch unarchived", Toast.LENGTH_SHORT).show()
                }else{
                    Toast.makeText(this, "Can't unarchive batch, try again!", Toast.LENGTH_SHORT).show()
                }
                // Navigation runs whether or not the update succeeded; CLEAR_TOP brings an
                // existing MainActivity forward and removes the activities above it, so the user
                // does not return to this screen.
                val intent = Intent(this, MainActivity::class.java).setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
                finish()
            }
            alert.setNegativeButton("CANCEL"){dialogInterface: DialogInterface, i: Int ->
                dialogInterface.dismiss()
            }
            alert.create().show()

        }else if (status == 1){
            val alert =  AlertDialog.Builder(this)
            alert.setCancelable(false)
            alert.setTitle("Archive Batch")
            alert.setMessage("This batch is about to be moved out to achieve section but will be available for future reference." +
                    " Are you sure to continue?")
            alert.setPositiveButton("YES"){dialogInterface: DialogInterface, i: Int ->
                val modelBatch  = BatchModel()
                modelBatch.batchId = batchId
                modelBatch.status = 0

                if (batchRepo.updateBatchStatus(modelBatch) > 0){
                    Toast.makeText(this, "Batch archived", Toast.LENGTH_SHORT).show()
                }else{
                    Toast.makeText(this, "Can't archive batch, try again!", Toast.LENGTH_SHORT).show()
                }

                val intent = Intent(this, MainActivity::class.java).setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP)
                startActivity(intent)
                finish()

            }
            alert.setNegativeButton("CANCEL"){dialogInterface: DialogInterface, i: Int ->
                dialogInterface.dismiss()
            }
            alert.create().show()
        }
    }

    private fun loadDeleteBatchDialog(){
        val bundle = intent.extras!!
        val batchId = bundle.getInt("batch_id", 0)

        val alert =  AlertDialog.Builder(this)
        alert.setCancelable(false)
        alert.setTitle("Delete Batch")
        alert.setMessage("Are you sure you want to permanently delete this Batch?")
        alert.setPositiveButton("YES"){dialogInterface: DialogInterface, i: Int ->
            if (batchRepo.deleteBatch(batchId.toString()) > 0){

                vaccinationRepo.deleteWithReferenceToBatch(batchId.toString())
                feedingRepo.deleteWithReferenceToBatch(batchId.toString())
                expensesRepo.deleteWithReferenceToBatch(batchId.toString())
                salesRepo.deleteWithReferenceToBatch(batchId.toString())
                eggsRepo.deleteWithReferenceToBatch(batchId.toString())
                mortalityRepo.deleteWithReferenceToBatch(batchId.toString())

                Toast.makeText(this, "Batch deleted", Toast.LENGTH_SHORT).show()
            }else{
                Toast.makeText(this, "Can't delete batch, try again!", Toast.LENGTH_SHORT).show()
            }

            // As with archiving, the user is sent back to MainActivity after either outcome, and
            // finish() keeps this screen off the back stack.
            val intent = Intent(this, MainActivity::class.java).setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            finish()

        }
        // Cancel only closes the dialog and makes no repo call.
        alert.setNegativeButton("CANCEL"){dialogInterface: DialogInterface, it:Int ->
            dialogInterface.dismiss()
        }
        alert.create().show()
    }


}
