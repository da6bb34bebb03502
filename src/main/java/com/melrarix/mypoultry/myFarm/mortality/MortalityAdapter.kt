/*
 * Backs an ExpandableListView of one batch's mortality records: each group row shows a record's
 * date and death count, and its single child row shows the cause with edit and delete buttons.
 * Editing opens a dialog prefilled from the record, checks the new count against the birds the
 * batch can still lose, saves the record through MortalityRepo and shifts the batch's bird count
 * by the change through BatchRepo. Deleting removes the record and adds its deaths back to the
 * batch. Both paths end by recreating the host Activity, so the context passed in must be an
 * Activity.
 */
package com.melrarix.mypoultry.myFarm.mortality

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.Button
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

class MortalityAdapter(
    var context: Context,
    var batchId: Int,
    var expandableListView: ExpandableListView,
    private var mortalityList: ArrayList<MortalityModel>
) : BaseExpandableListAdapter() {

    /**
     * Every group has exactly this one child, the row holding the cause and the edit and delete
     * buttons.
     */
    private val childrenCount = 1
    val mortalityRepo = MortalityRepo(context)
    val batchRepo = BatchRepo(context)

    override fun getGroupCount(): Int {
        return mortalityList.size
    }

    override fun getChildrenCount(groupPosition: Int): Int {
        return childrenCount
    }

    override fun getGroup(groupPosition: Int): Any {
        return mortalityList[groupPosition]
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        // The child carries no data of its own; getChildView reads the group's record from
        // mortalityList instead.
        return childrenCount
    }

    override fun getGroupId(groupPosition: Int): Long {
        // Ids are plain list positions, which is why hasStableIds reports false.
        return groupPosition.toLong()
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    @SuppressLint("InflateParams")
    override fun getGroupView(
        position: Int,
        isExpanded: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View? {

        var convertView = convertView

        // Rows handed back by the list are reused, and a fresh one is inflated only when none is
        // offered.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mortality_ticket, parent, false)
        }

        val model = mortalityList[position]

        val tvDate: TextView? = convertView?.findViewById(R.id.tvDateMortality)
        val tvNumberDied: TextView? = convertView?.findViewById(R.id.tvNumberOfDeaths)

        // A layout lacking either view fails at once here rather than showing a blank row.
        if (tvDate == null){
            throw NullPointerException()
        } else{
            tvDate.text = model.dateEntered
        }

        if (tvNumberDied == null){
            throw NullPointerException()
        } else{
            tvNumberDied.text = convertView?.context!!.getString(R.string.setDeaths, model.numberDied)
        }

        return convertView
    }

    @SuppressLint("InflateParams")
    override fun getChildView(
        position: Int,
        childPosition: Int,
        isLastChild: Boolean,
        convertView: View?,
        parent: ViewGroup?
    ): View? {

        var convertView = convertView
        if (convertView == null) {
            convertView =
                LayoutInflater.from(context).inflate(R.layout.mortality_child_ticket, parent, false)
        }

        // position is the group index, so the child row shows the same record as the group row
        // above it.
        val model = mortalityList[position]

        val tvCause: TextView? = convertView?.findViewById(R.id.tvCause)

        tvCause!!.let {

            it.text = convertView?.context!!.getString(R.string.setCause, model.deathCause)

            val editButton: ImageButton? = convertView.findViewById(R.id.editRecordMortality)
            editButton?.setOnClickListener {

                val builder: AlertDialog.Builder = AlertDialog.Builder(context)
                val dialogView = View.inflate(context,R.layout.dialog_edit_mortality, null)

                val tvEditDate: TextInputEditText = dialogView.findViewById(R.id.tvEditDateMortality)
                val tvEditNumberDied: TextInputEditText = dialogView.findViewById(R.id.tvEditNumberDied)
                val tvEditCauseOfDeath: TextInputEditText = dialogView.findViewById(R.id.tvEditCauseOfDeath)

                tvEditDate.setText(model.dateEntered)
                tvEditNumberDied.setText(model.numberDied.toString())
                tvEditCauseOfDeath.setText(model.deathCause)

                // With no key listener the date field can't be typed into, so the date changes
                // only through the picker.
                tvEditDate.keyListener = null
                tvEditDate.setOnClickListener {

                    Helper.showDatePicker(context,tvEditDate)
                }

                builder.setCancelable(false)
                builder.setView(dialogView)
                // The empty listener only makes the button appear; its real handler is attached
                // after show().
                builder.setPositiveButton("Save",
                    DialogInterface.OnClickListener { dialogInterface, i -> })

                builder.setNegativeButton("Cancel",
                    DialogInterface.OnClickListener { dialogInterface, i ->
                        dialogInterface.dismiss()
                    })

                val alertDialog = builder.create()
                alertDialog.show()

                // getButton returns the button only once the dialog is shown, and replacing its
                // listener keeps the dialog open when the count check fails.
                val positiveButton: Button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)

                positiveButton.setOnClickListener(View.OnClickListener {

                    val newDateEntered = tvEditDate.text.toString().trim()
                    val newNumberDied = tvEditNumberDied.text.toString().trim()
                    val newCauseOfDeath = tvEditCauseOfDeath.text.toString().trim()

                    // An empty or oversized count field is stored as 0.
                    val numberDied: Int = if (newNumberDied.isNotEmpty()){

                        newNumberDied.toIntOrNull() ?: 0
                    } else{
                        0
                    }
                    // As when adding, deaths can't exceed the birds left plus this record's deaths
                    val birdsLeft = batchRepo.getBatch(batchId.toString()).nBirds!! + (model.numberDied ?: 0)
                    // For example, a batch now holding 100 birds and a record of 5 deaths allows
                    // up to 105; entering 110 shows the error and leaves the dialog open.
                    if (numberDied > birdsLeft) {
                        tvEditNumberDied.error = "Exceeded Birds limit, Only $birdsLeft Birds available"
                        return@OnClickListener
                    }

                    // The record passed to the update carries only the id and the edited fields,
                    // with batchId and userId left null.
                    val newMortalityRecord = MortalityModel().also {
                        it.mortalityId = model.mortalityId
                        it.dateEntered = newDateEntered
                        it.numberDied = numberDied
                        it.deathCause = newCauseOfDeath
                    }

                    val oldNumberDied = model.numberDied

                    if (mortalityRepo.updateMortalityRecord(newMortalityRecord) > 0){

                        // The batch count is adjusted only when the new count is nonzero and
                        // differs from the stored one.
                        if (numberDied != 0 && (oldNumberDied == null || numberDied != oldNumberDied)){

                            // diff is the change in deaths: old 5 and new 8 gives 3, so the batch
                            // loses 3 more birds, while new 3 gives -2 and returns 2 birds.
                            val diff = numberDied - oldNumberDied!!

                            // The batch is read again after the record is saved, so diff is
                            // applied to the count currently stored.
                            val birds: Int? = batchRepo.getBatch(batchId.toString()).nBirds

                            BatchModel().also { batch ->

                                batch.batchId = batchId
                                batch.nBirds = birds!! - diff

                                batchRepo.updateBirds(batch)
                            }
                        }

                        Toast.makeText(context,"Record Updated", Toast.LENGTH_SHORT).show()
                    }
                    else{
                        Toast.makeText(context,"Can't update record, try again", Toast.LENGTH_SHORT).show()
                    }

                    // The dialog is closed whether or not the update succeeded.
                    alertDialog.dismiss()
                    // mortalityList is not changed in this adapter, so the Activity recreation
                    // that follows is what reloads the stored values into the list.
                    notifyDataSetChanged()
                    expandableListView.collapseGroup(position)

                    (context as Activity).recreate()
                })
            }

            val deleteButton: ImageButton? = convertView.findViewById(R.id.deleteRecordMortality)
            deleteButton?.setOnClickListener {

                val builder : AlertDialog.Builder = AlertDialog.Builder(context)

                builder.setCancelable(false)
                builder.setTitle("Delete Mortality Record")
                builder.setMessage("Are you sure you want to permanently delete this record?")

                builder.setPositiveButton("YES", DialogInterface.OnClickListener { di, i ->

                    val numberDied = model.numberDied

                    // Birds are returned to the batch only when a row was actually deleted: a
                    // batch at 95 with a 5-death record goes back to 100.
                    if (mortalityRepo.deleteMortalityRecord(model) > 0){

                        val birds: Int? = batchRepo.getBatch(batchId.toString()).nBirds

                        BatchModel().also { batch ->

                            batch.batchId = batchId
                            batch.nBirds = birds!! + numberDied!!

                            batchRepo.updateBirds(batch)
                        }

                        Toast.makeText(context,"Record deleted", Toast.LENGTH_SHORT).show()
                    }
                    else{

                        Toast.makeText(context,"Can't delete record, try again", Toast.LENGTH_SHORT).show()
                    }

                    // As after an edit, recreating the Activity reloads the list from storage.
                    notifyDataSetChanged()
                    (context as Activity).recreate()
                })

                builder.setNegativeButton("CANCEL", DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                })

                val dialog = builder.create()
                dialog.show()

            }
        }
        return convertView
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }
}
