/*
 * Shows egg-collection records in an expandable list. Each record is a group row with its date and
 * its eggs split into full trays and loose eggs, and has one child row with the damaged count plus
 * edit and delete buttons. A save or delete is written through EggsRepo. When the egg count
 * changes, the batch's total in BatchRepo is adjusted by the difference so the two stay in step.
 * After either action the hosting Activity is recreated to reload the data, since eggsList itself
 * is never changed here, so the context must be an Activity.
 */
package com.melrarix.mypoultry.myFarm.eggs

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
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

/**
 * Group positions follow the order of eggsList, and batchId picks the batch whose egg total is
 * adjusted after an edit or delete.
 */
class EggsAdapter(
    private var context: Context,
    private var batchId: Int,
    private var expandableListView: ExpandableListView,
    private var eggsList: ArrayList<EggsModel>
) : BaseExpandableListAdapter(){

    /**
     * Every group has exactly one child, the details row with the damaged count and the edit and
     * delete buttons.
     */
    private val childrenCount = 1
    private val eggsRepo = EggsRepo(context)
    private val batchRepo = BatchRepo(context)

    override fun getGroup(position: Int): Any {
        return eggsList[position]
    }

    override fun getGroupView(
        position: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View? {
        // The list passes a recycled row in convertView when it has one, so inflation only happens
        // when there is none to reuse.
        var rowView = convertView

        if (rowView == null) {
            rowView = LayoutInflater.from(context).inflate(R.layout.eggs_ticket,
                parent, false)
        }

        val e = eggsList[position]

        // a full tray holds 30 eggs
        val tray = e.numberOfEggs?.div(30)
        // Example: 95 eggs gives 3 trays and 5 loose eggs; a null count leaves both null.
        val eggs = e.numberOfEggs?.rem(30)

        val tvEggsDate = rowView?.findViewById<TextView>(R.id.tvEggsDate)
        val tvTraysAndEggs = rowView?.findViewById<TextView>(R.id.tvTraysAndEggs)

        tvEggsDate!!.text = e.dateEntered

        tvTraysAndEggs!!.text = rowView!!.context.getString(R.string.setEggsAndTrays, tray, eggs)


        return rowView

    }

    override fun getChildrenCount(position: Int): Int {
        return childrenCount
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        return childrenCount
    }

    override fun getChildView(
        position: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View? {
        var rowView = convertView

        if (rowView == null) {
            rowView = LayoutInflater.from(context).inflate(R.layout.eggs_child_ticket,
                parent, false)
        }

        // The child position is ignored, because the single child shows the same record as its
        // group.
        val e = eggsList[position]

        // a full tray holds 30 eggs
        val tray = e.numberOfEggs?.div(30)
        val eggs = e.numberOfEggs?.rem(30)

        val tvDamagedEggs = rowView?.findViewById<TextView>(R.id.tvDamagedEggs)
        tvDamagedEggs!!.text = rowView!!.context.getString(R.string.setDamaged, e.damagedEggs)

        val editEggsRecord = rowView.findViewById<ImageButton>(R.id.editRecordEggs)
        editEggsRecord?.setOnClickListener {
            val builder = AlertDialog.Builder(context)
            val dialogView = View.inflate(context, R.layout.dialog_edit_eggs, null)
            val tvEditDateCollected =
                dialogView.findViewById<TextInputEditText>(R.id.tvEditDateCollected)
            val tvEditFullTrays =
                dialogView.findViewById<TextInputEditText>(R.id.tvEditFullTrays)
            val tvEditNotFullTrays =
                dialogView.findViewById<TextInputEditText>(R.id.tvEditNotFullTrays)
            val tvEditNumberOfDamagedEggs =
                dialogView.findViewById<TextInputEditText>(R.id.tvEditNumberOfDamagedEggs)

            tvEditDateCollected.setText(e.dateEntered)
            // The dialog is prefilled with the tray split, so saving unchanged fields rebuilds the
            // same egg count.
            tvEditFullTrays.setText(tray.toString())
            tvEditNotFullTrays.setText(eggs.toString())
            tvEditNumberOfDamagedEggs.setText(e.damagedEggs.toString())

            // With no key listener the field cannot be typed into, so the date can only be set
            // through the picker.
            tvEditDateCollected.keyListener = null
            tvEditDateCollected.setOnClickListener {
                Helper.showDatePicker(context, tvEditDateCollected)
            }

            builder.setCancelable(false)
            builder.setView(dialogView)
            // This handler does nothing; the working save handler is attached to the button after
            // the dialog is shown.
            builder.setPositiveButton("Save") { _, _ -> }
            builder.setNegativeButton("Cancel") { dialogInterface: DialogInterface, _ -> dialogInterface.dismiss() }

            val dialog = builder.create()
            dialog.show()

            // getButton only returns the button once show() has run. Replacing its listener also
            // stops the dialog from closing on its own, so it stays open until dismiss is called
            // below.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                // Trays are turned back into eggs, for example 4 full trays and 2 loose eggs give
                // 4 * 30 + 2 = 122.
                val fullTrays = tvEditFullTrays.text.toString().trim().toInt() * 30
                val partialTrays = tvEditNotFullTrays.text.toString().trim().toInt()
                val newEggs = fullTrays + partialTrays
                val eggsModel = EggsModel()
                eggsModel.eggsId = e.eggsId
                eggsModel.dateEntered = tvEditDateCollected.text.toString().trim()
                eggsModel.numberOfEggs = newEggs
                eggsModel.damagedEggs = tvEditNumberOfDamagedEggs.text.toString().trim().toInt()
                val oldEggs = e.numberOfEggs
                // The batch total is only touched when the update reports at least one changed
                // row.
                if(eggsRepo.updateEggsRecord(eggsModel) > 0){
                    if(newEggs != oldEggs){
                        // Example: old 95 and new 122 give a diff of 27, which is added to the
                        // batch total; a lower new count gives a negative diff that reduces it.
                        val diff = newEggs - oldEggs!!
                        val batchEggs = batchRepo.getBatch(batchId.toString()).totalEggs
                        val batchModel = BatchModel()
                        batchModel.batchId = batchId
                        batchModel.totalEggs = batchEggs!! + diff
                        batchRepo.updateEggs(batchModel)
                    }
                    Toast.makeText(context, "Record Updated", Toast.LENGTH_SHORT).show()
                }else{
                    Toast.makeText(context, "Can't update record, try again", Toast.LENGTH_SHORT).show()
                }
                dialog.dismiss()
                notifyDataSetChanged()
                expandableListView.collapseGroup(position)
                (context as Activity).recreate()
            }
        }

        val deleteEggsRecord = rowView.findViewById<ImageButton>(R.id.deleteRecordEggs)
        deleteEggsRecord?.setOnClickListener {
            val builder = AlertDialog.Builder(context)
            builder.setCancelable(false)
            builder.setTitle("Delete Eggs Record")
            builder.setMessage("Are you sure you want to permanently delete this record?")
            builder.setPositiveButton("YES") { _, _ ->

                val eggsToDelete = e.numberOfEggs
                if(eggsRepo.deleteEggsRecord(e) > 0) {
                    val batchEggs = batchRepo.getBatch(batchId.toString()).totalEggs
                    val batchModel = BatchModel()
                    batchModel.batchId = batchId
                    // Example: a batch total of 500 minus a deleted record of 95 leaves 405.
                    batchModel.totalEggs = batchEggs!! - eggsToDelete!!
                    batchRepo.updateEggs(batchModel)
                    Toast.makeText(context, "Record deleted", Toast.LENGTH_SHORT).show()
                }else{
                    Toast.makeText(
                        context,
                        "Can't delete record, try again",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                notifyDataSetChanged()
                (context as Activity).recreate()

            }
            builder.setNegativeButton("CANCEL") { dialogInterface, _ -> dialogInterface.dismiss() }
            val dialog = builder.create()
            dialog.show()
        }

        return rowView

    }

    override fun getGroupCount(): Int {
        return eggsList.size
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    /**
     * Ids are list positions rather than record ids and shift when records change, which is why
     * hasStableIds reports false.
     */
    override fun getGroupId(position: Int): Long {
        return position.toLong()
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }
}
