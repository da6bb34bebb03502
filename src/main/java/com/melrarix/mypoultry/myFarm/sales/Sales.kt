/*
 * Shows the sales recorded for one batch, their summed value, and a dialog for adding a sale.
 * onCreate loads the batch named by the "batch_id" extra, reads its bird and egg counts, totals
 * the stored sales and hands the list to SalesAdapter for the expandable list. The floating button
 * opens addSale with those counts. There the item field is filled only through showSalesMenu, and
 * the Add button validates in stages before inserting through SalesRepo. A successful chicken or
 * egg sale also lowers the batch's stock, and the activity then calls recreate() so the list,
 * total and counts are reloaded.
 */
package com.melrarix.mypoultry.myFarm.sales

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.melrarix.mypoultry.Helper
import com.melrarix.mypoultry.R
import com.melrarix.mypoultry.myFarm.batches.BatchModel
import com.melrarix.mypoultry.myFarm.batches.BatchRepo
import com.melrarix.mypoultry.myFarm.eggs.EggsRepo

// The dialog's fields, read the way the removed kotlin-android-extensions synthetics gave them.
private val View.etSaleDate: EditText get() = findViewById(R.id.etSaleDate)
/**
 * Each access runs a fresh findViewById on the receiver, so these resolve only when called on a
 * view inflated from a layout holding these ids, here dialog_add_sale.
 */
private val View.etSaleItem: EditText get() = findViewById(R.id.etSaleItem)
private val View.etSaleItemName: EditText get() = findViewById(R.id.etSaleItemName)
private val View.etSaleQuantity: EditText get() = findViewById(R.id.etSaleQuantity)
private val View.etSaleRate: EditText get() = findViewById(R.id.etSaleRate)

class Sales : AppCompatActivity() {
    // Filled once in onCreate and handed to the adapter; it is reloaded only when the activity is
    // recreated.
    private lateinit var salesList : ArrayList<SalesModel>
    private lateinit var sp: SharedPreferences
    private lateinit var batchRepo: BatchRepo
    private lateinit var eggsRepo: EggsRepo
    private lateinit var salesRepo: SalesRepo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sales)
        sp = getSharedPreferences("login", Context.MODE_PRIVATE)
        batchRepo = BatchRepo(this)
        eggsRepo = EggsRepo(this)
        salesRepo = SalesRepo(this)
        // The activity must be started with extras, since a missing bundle makes the !! throw. A
        // missing "batch_id" gives 0, which addSale later refuses to save.
        val bundle: Bundle = intent.extras!!
        val batchId = bundle.getInt("batch_id", 0)
        val thisBatch = batchRepo.getBatch("$batchId")
        val batchName = thisBatch.name
        // These counts are read once here and passed by value to addSale, so they keep their
        // values from creation until the activity is recreated.
        val availableBirds = thisBatch.nBirds!!
        val availableEggs = thisBatch.totalEggs!!
        supportActionBar?.title = "Sales - $batchName"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        val fab: FloatingActionButton = findViewById(R.id.fabSales)
        fab.setOnClickListener {
            addSale(batchId, availableBirds, availableEggs)
        }

        val groupTotalSales : TextView = findViewById(R.id.totalSales)
        salesList = salesRepo.getAllSales("$batchId")
        // Sum of quantity × rate over every sale; e.g. 10 birds at 300 and 30 eggs at 15 give 3000
        // + 450 = 3450. An empty list leaves 0.
        var totalSales = 0
        for (i in 0 until salesList.size){
            totalSales += (salesList[i].quantity!! * salesList[i].rate!!)
        }
        groupTotalSales.text = getString(R.string.setTotalSales, totalSales)
        val elv : ExpandableListView = findViewById(R.id.expandableLvSales)
        val adapter = SalesAdapter(this, batchId, elv, salesList)
        // Passing null removes the default expand indicator from the groups.
        elv.setGroupIndicator(null)
        elv.setAdapter(adapter)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        // The up arrow closes this screen; the item still goes on to the superclass.
        if (id == android.R.id.home){
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun addSale(batchId: Int, availableBirds: Int, availableEggs: Int){
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        val dialogView: View = View.inflate(this, R.layout.dialog_add_sale, null)
        val date : EditText = dialogView.etSaleDate
        val item : EditText = dialogView.etSaleItem
        val etItemName : EditText = dialogView.etSaleItemName

        // Hidden until the "others" menu entry makes it visible.
        etItemName.visibility = View.GONE

        // Removing the key listener stops keyboard input, so the date can only come from the
        // picker.
        date.keyListener = null
        date.setOnClickListener {
            Helper.showDatePicker(this, date)
        }

        // Likewise, the item can only be set from the popup menu.
        item.keyListener = null
        item.setOnClickListener {
            showSalesMenu(dialogView, item)
        }

        // Back presses and outside touches don't close the dialog; only Cancel or recreate()
        // removes it.
        builder.setCancelable(false)
        builder.setView(dialogView)
        // Giving the button a label makes the dialog create it, which getButton below needs; its
        // real handler is attached there.
        builder.setPositiveButton("Add") { _, _ -> }
        builder.setNegativeButton("Cancel") { dialog, _ ->
            dialog.dismiss()
        }
        val dialog : AlertDialog = builder.create()
        dialog.show()
        // Listener set after show() so the dialog stays open when validation fails
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            val dateText = dialogView.etSaleDate.text!!
            val itemText = dialogView.etSaleItem.text!!
            val itemNameText = dialogView.etSaleItemName.text!!
            val quantityText = dialogView.etSaleQuantity.text!!
            val rateText = dialogView.etSaleRate.text!!
            var isValid = true

            // First stage: if any required field is empty, or quantity or rate is 0, each field
            // gets its own error or has it cleared, and nothing is saved. The later checks run
            // only when all of these pass.
            if(dateText.isEmpty()||itemText.isEmpty()||quantityText.isEmpty()||quantityText.toString().toInt()==0||rateText.isEmpty()||rateText.toString().toInt()==0){
                dialogView.etSaleDate.error = if (dateText.isEmpty()) "Date can't be empty" else null
                dialogView.etSaleItem.error = if (itemText.isEmpty()) "Item can't be empty" else null

                if (quantityText.isEmpty()){
                    dialogView.etSaleQuantity.error = "Quantity ca't be empty"
                }else if (quantityText.toString().toInt()==0){
                    dialogView.etSaleQuantity.error = "Quantity can't be 0"
                }else{
                    dialogView.etSaleQuantity.error = null
                }

                if (rateText.isEmpty()){
                    dialogView.etSaleRate.error = "Rate can't be empty"
                }else if (rateText.toString().toInt()==0){
                    dialogView.etSaleRate.error = "Rate can't be 0"
                }else{
                    dialogView.etSaleRate.error = null
                }
            }else{
                // Starts as the chosen item's text and is replaced with the typed name only for
                // "Others", so that name is what gets stored as the item.
                var otherItemName = dialogView.etSaleItem.text.toString().trim()
                if (dialogView.etSaleItem.text.toString() == "Others"){
                    if (itemNameText.isEmpty()){
                        dialogView.etSaleItemName.error = "Please enter Item name!"
                        isValid = false
                    }else{
                        dialogView.etSaleItemName.error = null
                        otherItemName = dialogView.etSaleItemName.text.toString().trim()
                    }
                }
                // These comparisons rely on the menu writing exactly "Chicken", "Eggs" or "Others"
                // into the field. Chicken sales are capped by availableBirds and egg sales by
                // availableEggs; e.g. with 50 birds, 60 is rejected with "Only 50 Birds available"
                // while 20 passes. Manure/litter and other items have no cap.
                if (dialogView.etSaleItem.text.toString() == "Chicken"){
                    if(dialogView.etSaleQuantity.text.toString().toInt() > availableBirds){
                        dialogView.etSaleQuantity.error = "Exceeded Birds limit, Only $availableBirds Birds available"
                        isValid = false
                    }else{
                        dialogView.etSaleQuantity.error = null
                    }
                }else{
                    if (dialogView.etSaleItem.text.toString() == "Eggs"){
                        if(dialogView.etSaleQuantity.text.toString().toInt() > availableEggs){
                            dialogView.etSaleQuantity.error = "Exceeded Eggs limit, Only $availableEggs Eggs available"
                            isValid = false
                        }else{
                            dialogView.etSaleQuantity.error = null
                        }
                    }
                }

                // When batchId is 0 or a check failed, nothing is saved and the dialog stays open
                // with its errors.
                if(batchId != 0 && isValid){
                    val currentUser = sp.getInt("logged", 0)
                    val sale = SalesModel()
                    sale.userId = currentUser
                    sale.batchId = batchId
                    sale.dateEntered = dateText.toString().trim()
                    sale.item = otherItemName
                    sale.quantity = quantityText.toString().trim().toInt()
                    sale.rate = rateText.toString().trim().toInt()
                    val saved = salesRepo.insertSale(sale)
                    // The insert counts as a success only when insertSale returns a value above 0.
                    if(saved > 0){
                        if (dialogView.etSaleItem.text.toString() == "Chicken"){
                            val update = BatchModel()
                            update.batchId = batchId
                            // Stock drops by the sold quantity, so 50 birds minus 20 sold stores
                            // 30.
                            update.nBirds = availableBirds - dialogView.etSaleQuantity.text.toString().trim().toInt()
                            batchRepo.updateBirds(update)
                        }else{
                            if (dialogView.etSaleItem.text.toString() == "Eggs"){
                                val update = BatchModel()
                                update.batchId = batchId
                                update.totalEggs = availableEggs - dialogView.etSaleQuantity.text.toString().trim().toInt()
                                batchRepo.updateEggs(update)
                            }
                        }
                        Toast.makeText(this, "Sale Added", Toast.LENGTH_SHORT).show()
                    }else{
                        Toast.makeText(this, "Can't add sale", Toast.LENGTH_SHORT).show()
                    }
                    // Runs after both outcomes. It rebuilds the activity so the list, the total
                    // and the counts captured in onCreate reflect the new sale, and the dialog
                    // goes away with the old instance.
                    recreate()
                }
            }
        }
    }

    private  fun showSalesMenu(dialogView: View, item: EditText){
        // Anchored to the item field so the menu opens beside it.
        val popup : PopupMenu = PopupMenu(this@Sales, item)
        popup.menuInflater.inflate(R.menu.menu_sales, popup.menu)
        popup.setOnMenuItemClickListener { menuItem ->
            when (menuItem!!.itemId) {
                R.id.chicken -> {
                    dialogView.etSaleItemName.visibility = View.GONE
                    item.setText(getString(R.string.chicken))
                }
                R.id.eggs -> {
                    dialogView.etSaleItemName.visibility = View.GONE
                    item.setText(getString(R.string.eggs))
                }
                R.id.manureLitter -> {
                    dialogView.etSaleItemName.visibility = View.GONE
                    item.setText(getString(R.string.manureLitter))
                }
                R.id.others -> {
                    // Only "others" shows the free-text name field, and every other choice hides
                    // it again.
                    dialogView.etSaleItemName.visibility = View.VISIBLE
                    item.setText(getString(R.string.others))
                }
            }
            // Returning true marks the click as handled for every entry.
            true
        }
        popup.show()
    }

}
