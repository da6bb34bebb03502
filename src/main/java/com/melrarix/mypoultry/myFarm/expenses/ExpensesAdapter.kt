/*
 * Backs an ExpandableListView of expenses. Each group row shows one ExpensesModel's date,
 * description and amount, and its single child row holds edit and delete buttons. Both buttons
 * open AlertDialogs that write through ExpensesRepo and report the result with a Toast. Each then
 * calls notifyDataSetChanged and recreates the hosting Activity, so the context passed in must be
 * an Activity. The adapter reads expensesList by position and never changes it.
 */
package com.melrarix.mypoultry.myFarm.expenses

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

class ExpensesAdapter(
        private var context: Context,
        private var expandableListView: ExpandableListView,
        private var expensesList: ArrayList<ExpensesModel>
) : BaseExpandableListAdapter() {

    /**
     * Every group has exactly one child, the action row, and getChildrenCount returns this value
     * for all groups.
     */
    private val childrenCount = 1
    private val expensesRepo = ExpensesRepo(context)

    override fun getGroup(position: Int): Any = expensesList[position]


    override fun getGroupView(position: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View? {

        var convertView: View? = convertView
        // A view is inflated only when the list offers no recycled one; a reused view is rebound
        // below with the expense at this position.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.expenses_ticket, parent, false)
        }

        val expense = expensesList[position]

        val tvDate: TextView? = convertView?.findViewById(R.id.tvExpenseDate)
        val tvItemDesc: TextView? = convertView?.findViewById(R.id.tvExpenseItemDescription)
        val tvExpenseAmount: TextView? = convertView?.findViewById(R.id.tvExpenseAmount)

        // The !! calls throw if the expenses_ticket layout lacks these ids.
        tvDate!!.text = expense.dateEntered
        tvItemDesc!!.text = expense.itemDesc
        tvExpenseAmount!!.text =
                convertView?.context!!.getString(R.string.setExpenseAmount, expense.amount)

        return convertView
    }

    override fun getChildrenCount(position: Int): Int {
        return childrenCount
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any = childrenCount

    override fun getChildView(position: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View? {
        var convertView: View? = convertView
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.expenses_child_ticket, parent, false)
        }
        // Both click listeners below capture this expense, so they act on the row that was shown
        // when the view was bound.
        val expense = expensesList[position]

        val editExpense: ImageButton? = convertView?.findViewById(R.id.editExpense)

        editExpense?.setOnClickListener {
            //All dialog control
            val builder = AlertDialog.Builder(context)
            val view = View.inflate(context, R.layout.dialog_edit_expense, null)

            val tvEditDate = view.findViewById<TextInputEditText>(R.id.tvEditExpenseDate)
            val tvEditItemDesc = view.findViewById<TextInputEditText>(R.id.tvEditExpenseItemDesc)
            val tvEditAmount = view.findViewById<TextInputEditText>(R.id.tvEditExpenseAmount)

            tvEditDate.setText(expense.dateEntered)
            tvEditItemDesc.setText(expense.itemDesc)
            tvEditAmount.setText(expense.amount.toString())

            // With the key listener removed, the date field can't be typed into, so the date
            // picker opened on click is the way to change it.
            tvEditDate.keyListener = null
            tvEditDate.setOnClickListener {
                Helper.showDatePicker(context, tvEditDate)
            }

            builder.setCancelable(false)
            builder.setView(view)
            // The empty listener only makes the button appear. The real handler is set after
            // show(), because getButton returns null before the dialog is shown, and a handler set
            // that way does not dismiss the dialog by itself.
            builder.setPositiveButton("Save") { _, _ -> }
            builder.setNegativeButton("Cancel") {
                    dialogInterface, _ -> dialogInterface.dismiss()
            }

            val dialog = builder.create()
            dialog.show()

            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                //Data to be updated in database
                val editedExpense = ExpensesModel()
                // The id is copied from the bound expense so the repository update targets that
                // row; userId and batchId stay null.
                editedExpense.expenseId = expense.expenseId
                editedExpense.dateEntered = tvEditDate.text.toString().trim()
                editedExpense.itemDesc = tvEditItemDesc.text.toString().trim()
                // Empty or non-digit text gives null, which keeps the stored amount.
                editedExpense.amount = tvEditAmount.text.toString().trim().toIntOrNull()

                // A result above zero from updateExpense counts as success, as with deleteExpense
                // below.
                if (expensesRepo.updateExpense(editedExpense) > 0) {
                    Toast.makeText(context, "Expense Updated", Toast.LENGTH_SHORT).show()
                }else{
                    Toast.makeText(context, "Can't update expense, try again", Toast.LENGTH_SHORT).show()
                }

                dialog.dismiss()

                // expensesList is not edited here, so this redraw still shows the old values until
                // the Activity is recreated; the cast fails if context is not an Activity.
                notifyDataSetChanged()
                expandableListView.collapseGroup(position)
                (context as Activity).recreate()
            }

        }

        val deleteExpense: ImageButton? = convertView?.findViewById(R.id.deleteExpense)

        deleteExpense?.setOnClickListener {
            val builder = AlertDialog.Builder(context)
            builder.setCancelable(false)
            builder.setTitle("Delete Expense")
            builder.setMessage("Are you sure you want to permanently delete this expense?")
            builder.setPositiveButton("YES") { _, _ ->
                if (expensesRepo.deleteExpense(expense) > 0) {
                    Toast.makeText(context, "Expense deleted", Toast.LENGTH_SHORT).show()
                }else{
                    Toast.makeText(context, "Can't delete expense, try again", Toast.LENGTH_SHORT).show()
                }
                // The list still holds the deleted expense, so the redraw is followed by
                // recreating the Activity.
                notifyDataSetChanged()
                (context as Activity).recreate()
            }

            builder.setNegativeButton("CANCEL") { dialogInterface, _ -> dialogInterface.dismiss() }

            val alertDialog = builder.create()
            alertDialog.show()
        }

        return convertView
    }

    /**
     * Ids are plain positions, which matches hasStableIds reporting false.
     */
    override fun getGroupId(position: Int): Long {
        return position.toLong()
    }

    override fun getGroupCount(): Int {
        return expensesList.size
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun hasStableIds(): Boolean {
        return false
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        return true
    }
}
