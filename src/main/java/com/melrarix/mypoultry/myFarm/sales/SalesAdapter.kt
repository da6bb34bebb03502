/*
 * Shows a batch's sales in an ExpandableListView, with one group row per sale (date, item, total)
 * and exactly one child row holding the quantity, the rate and the edit and delete buttons. Edits
 * and deletes go through SalesRepo. For the items "Chicken" and "Eggs", the batch's bird count or
 * egg total in BatchRepo is then adjusted so stock follows what was sold. After either action the
 * adapter notifies, and the hosting context is cast to Activity and recreated to reload, so that
 * cast fails for any other Context.
 */
package com.melrarix.mypoultry.myFarm.sales

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ExpandableListView
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.google.android.material.textfield.TextInputEditText
import com.melrarix.mypoultry.Helper
import com.melrarix.mypoultry.R
import com.melrarix.mypoultry.myFarm.batches.BatchModel
import com.melrarix.mypoultry.myFarm.batches.BatchRepo
import java.util.ArrayList

/**
 * batchId picks the batch whose stock is adjusted, and expandableListView is used only to collapse
 * a group after an edit.
 */
class SalesAdapter(var context : Context, var batchId : Int, var expandableListView: ExpandableListView, private var salesList : ArrayList<SalesModel>) : BaseExpandableListAdapter(){

    /**
     * Every sale has this single child, and getChild returns this count rather than a data object.
     */
    private val childrenCount = 1
    val salesRepo = SalesRepo(context)
    val batchRepo = BatchRepo(context)

    override fun getGroup(position: Int): Any {
        return salesList[position]
    }

    @SuppressLint("InflateParams", "CutPasteId")
    override fun getGroupView(
        position: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View? {
        var convertedView = convertView
        if (convertedView == null)
            convertedView = LayoutInflater.from(context).inflate(R.layout.sales_ticket, parent, false)

        val currentSale = salesList[position]

        // Total is quantity times rate, for example 12 × 50 = 600, and stays null when quantity is
        // null; rate is force-unwrapped, so a sale with a quantity must also have a rate.
        val totalSale = if (currentSale.quantity != null){
            (currentSale.quantity!! * currentSale.rate!!)
        }else{
            null
        }
        convertedView?.findViewById<TextView>(R.id.saleDate)!!.text = currentSale.dateEntered
        convertedView?.findViewById<TextView>(R.id.saleItem)!!.text = currentSale.item
        convertedView?.findViewById<TextView>(R.id.saleAmount)!!.text = convertedView?.context!!.getString(R.string.setSalePrice, totalSale)

        return convertedView
    }

    override fun getChildrenCount(position: Int): Int {
        return childrenCount
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        return childrenCount
    }

    @SuppressLint("CutPasteId", "InflateParams")
    override fun getChildView(
        position: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View? {
        var convertedView = convertView
        if (convertedView == null)
            convertedView = LayoutInflater.from(context).inflate(R.layout.sales_child_ticket, parent, false)

        // The child uses the group position to find its sale, since each group has only one child.
        val currentSale = salesList[position]

        convertedView?.findViewById<TextView>(R.id.saleQty)!!.text = convertedView?.context?.getString(R.string.setSaleQuantity, currentSale.quantity)
        convertedView?.findViewById<TextView>(R.id.saleRate)!!.text = convertedView?.context?.getString(R.string.setSaleRate, currentSale.rate)

        val editSale = convertedView?.findViewById<ImageButton>(R.id.editSale)
        editSale?.setOnClickListener{
            val builder = AlertDialog.Builder(context)
            val view = View.inflate(context, R.layout.dialog_edit_sale, null)

            val date = view.findViewById<TextInputEditText>(R.id.editSaleDate)
            val item = view.findViewById<TextInputEditText>(R.id.editSaleItem)
            val quantity = view.findViewById<TextInputEditText>(R.id.editSaleQuantity)
            val rate = view.findViewById<TextInputEditText>(R.id.editSaleRate)

            date.setText(currentSale.dateEntered)
            item.setText(currentSale.item)
            quantity.setText(currentSale.quantity.toString())
            rate.setText(currentSale.rate.toString())

            // With no key listener the date field cannot be typed into, so a date is set only
            // through the picker.
            date.keyListener = null
            date.setOnClickListener{
                Helper.showDatePicker(context, date)
            }

            builder.setCancelable(false)
            builder.setView(view)

            // This empty handler only creates the button; its real click listener is attached
            // after show().
            builder.setPositiveButton("Save") { _, _ ->
            }
            builder.setNegativeButton("Cancel") { dialog, _ -> dialog.dismiss() }
            val alertDialog = builder.create()
            alertDialog.show()
            // getButton returns the button only once the dialog is shown. Replacing its listener
            // skips the builder's automatic dismissal, so the dialog is dismissed explicitly
            // below.
            val button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
            button.setOnClickListener {
                // The fields are read again from the dialog view, so the values are those the user
                // edited.
                val editDate = view.findViewById<TextInputEditText>(R.id.editSaleDate).text.toString().trim()
                val editItem = view.findViewById<TextInputEditText>(R.id.editSaleItem).text.toString().trim()
                val editQuantity = view.findViewById<TextInputEditText>(R.id.editSaleQuantity).text.toString().trim()
                val editRate = view.findViewById<TextInputEditText>(R.id.editSaleRate).text.toString().trim()

                // A blank field becomes 0, which keeps the stored value.
                val qty = if (editQuantity.isNotEmpty()) editQuantity.toInt() else 0
                // toInt throws on text that is not a whole number, such as "2.5".
                val rate = if (editRate.isNotEmpty()) editRate.toInt() else 0

                // The new model reuses the existing saleId, so updateSale targets the same stored
                // row.
                val sale = SalesModel()
                sale.saleId = currentSale.saleId
                sale.dateEntered = editDate
                sale.item = editItem
                sale.quantity = qty
                sale.rate = rate

                // currentSale is never changed by this edit, so it still holds the item and
                // quantity saved before the update. A sale moved to another item counts as 0 sold
                // of the new item, after the old item's stock gets its quantity back.
                val itemChanged = editItem.isNotEmpty() && editItem != currentSale.item
                // For example, an unchanged "Chicken" sale of 10 gives oldQty 10, while a sale
                // moved to "Eggs" gives oldQty 0.
                val oldQty = if (itemChanged) 0 else currentSale.quantity ?: 0
                val res = salesRepo.updateSale(sale)
                if (res > 0) {
                    // When the item changed, the old item's stock gets the full old quantity back
                    // before the new item is charged below. For example, 10 Chicken changed to 30
                    // Eggs adds 10 birds, then removes 30 eggs.
                    if (itemChanged && currentSale.item == "Chicken") {
                        val batchModel = BatchModel()
                        batchModel.batchId = batchId
                        batchModel.nBirds = batchRepo.getBatch(batchId.toString()).nBirds!! + (currentSale.quantity ?: 0)
                        batchRepo.updateBirds(batchModel)
                    } else if (itemChanged && currentSale.item == "Eggs") {
                        val batchModel = BatchModel()
                        batchModel.batchId = batchId
                        batchModel.totalEggs = batchRepo.getBatch(batchId.toString()).totalEggs!! + (currentSale.quantity ?: 0)
                        batchRepo.updateEggs(batchModel)
                    }
                    // The quantity now stored: 0 kept the old one
                    val newQty = if (qty != 0) qty else currentSale.quantity ?: 0
                    // Adjust the batch stock by the change in the sold quantity
                    if (editItem == "Chicken" && newQty != oldQty) {
                        // A positive difference takes more birds from stock and a negative one
                        // returns them. Old 10 and new 15 removes 5; old 10 and new 6 adds 4.
                        val difference = (newQty - oldQty)
                        val oldVal = batchRepo.getBatch(batchId.toString()).nBirds
                        val batchModel = BatchModel()
                        batchModel.batchId = batchId
                        batchModel.nBirds = oldVal!! - difference
                        batchRepo.updateBirds(batchModel)
                    } else if (editItem == "Eggs" && newQty != oldQty) {
                        // The egg total is adjusted the same way as the bird count, for example
                        // old 24 and new 36 removes 12 eggs.
                        val difference = (newQty - oldQty)
                        val oldVal = batchRepo.getBatch(batchId.toString()).totalEggs
                        val batchModel = BatchModel()
                        batchModel.batchId = batchId
                        batchModel.totalEggs = oldVal!! - difference
                        batchRepo.updateEggs(batchModel)
                    }
                    Toast.makeText(context, "Sale Updated", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(context, "Can't update sale, try again", Toast.LENGTH_SHORT).show()
                }
                // These steps run whether or not the update succeeded. The Activity is recreated
                // last, so the screen reloads from stored data.
                alertDialog.dismiss()
                notifyDataSetChanged()
                expandableListView.collapseGroup(position)
                (context as Activity).recreate()
            }
        }

        val deleteSale = convertedView?.findViewById<ImageButton>(R.id.deleteSale)
        // Deleting a sale returns its sold quantity to the batch's stock, but only for "Chicken"
        // or "Eggs" sales.
        deleteSale?.setOnClickListener {
            val builder = AlertDialog.Builder(context)
            builder.setCancelable(false)
            builder.setTitle("Delete Sale")
            builder.setMessage("Are you sure you want to permanently delete this Sale?")
            builder.setPositiveButton("YES"){
                _,_ ->
                val item = currentSale.item
                // A null quantity counts as 0, so such a deletion leaves stock unchanged.
                val nDeleted = currentSale.quantity ?: 0
                // The stock is restored only when the repository reports a positive result.
                val result = salesRepo.deleteSale(currentSale)
                if (result > 0) {
                    if (item == "Chicken"){
                        val oldVal = batchRepo.getBatch(batchId.toString()).nBirds
                        val batchModel = BatchModel()
                        batchModel.batchId = batchId
                        // For example, 90 birds plus 10 from the deleted sale gives 100.
                        batchModel.nBirds = oldVal!! + nDeleted
                        batchRepo.updateBirds(batchModel)
                    } else if (item == "Eggs"){
                        val oldVal = batchRepo.getBatch(batchId.toString()).totalEggs
                        val batchModel = BatchModel()
                        batchModel.batchId = batchId
                        batchModel.totalEggs = oldVal!! + nDeleted
                        batchRepo.updateEggs(batchModel)
                    }
                    Toast.makeText(context, "Sale deleted", Toast.LENGTH_SHORT).show()
                }
                else{
                    Toast.makeText(context, "Can't delete sale, try again", Toast.LENGTH_SHORT).show()
                }
                // Recreating the Activity reloads the list, and the stock values are changed again
                // only by the next edit or delete.
                notifyDataSetChanged()
                (context as Activity).recreate()
            }
            builder.setNegativeButton("CANCEL") {dialog, _ -> dialog.dismiss() }
            val alertDialog = builder.create()
            alertDialog.show()
        }
        return convertedView
    }

    override fun getGroupCount(): Int {
        return salesList.size
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    /**
     * Group ids are list positions rather than saleIds, which is why hasStableIds returns false.
     */
    override fun getGroupId(position: Int): Long {
        return position.toLong()
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    /**
     * Children are selectable, so the edit and delete buttons in the child row stay usable.
     */
    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }
}
