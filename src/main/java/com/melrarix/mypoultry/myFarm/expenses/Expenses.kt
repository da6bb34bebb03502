/*
 * Shows the expenses recorded for one batch with their total, and lets the user add a new expense
 * through a dialog. onCreate reads the batch id and name from the launching Intent. It loads that
 * batch's rows through ExpensesRepo, sums their amounts for the total label and hands the same
 * list to an ExpensesAdapter on an expandable list. The add dialog checks its fields and inserts
 * through the repository, using the user id stored in the login preferences. It then recreates the
 * activity, so onCreate runs again and the list and total include the new row.
 */
package com.melrarix.mypoultry.myFarm.expenses

import android.content.Context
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

class Expenses : AppCompatActivity() {
    /**
     * Login preferences; the key logged holds the user id that is attached to each new expense.
     */
    private lateinit var sp: SharedPreferences
    private lateinit var expensesRepo: ExpensesRepo
    private lateinit var expensesList: ArrayList<ExpensesModel>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_expenses)


        sp = getSharedPreferences("login", Context.MODE_PRIVATE)
        expensesRepo = ExpensesRepo(this)

        // The !! throws if the activity starts without extras; a missing batch_id falls back to 0,
        // and with that value nothing can be saved.
        val bundle = intent.extras!!
        val batchId = bundle.getInt("batch_id", 0)
        val batchName = bundle.getString("batch_name", "Batch")

        supportActionBar?.title = "Expenses - $batchName"
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        val fabExpenses = findViewById<FloatingActionButton>(R.id.fabExpenses)

        fabExpenses.setOnClickListener {
            // show add expenses form
            addExpense(batchId)
        }

        val tvTotalExpenses = findViewById<TextView>(R.id.totalExpenses)

        // The repository takes the batch id as a string.
        expensesList = expensesRepo.getAllExpenses(batchId.toString())

        // Amounts are summed as Int, so expenses of 120 and 80 show a total of 200; an empty list
        // shows 0.
        var amount = 0
        for (expense in expensesList) {
            amount += expense.amount!!
        }
        tvTotalExpenses.text = getString(R.string.setExpenseAmount, amount)

        // expandable list view
        val expensesLv = findViewById<ExpandableListView>(R.id.expandableLvExpenses)
        val expensesAdapter = ExpensesAdapter(
                this,
                expensesLv,
                expensesList
        )
        // hide indicator icon
        expensesLv.setGroupIndicator(null)
        expensesLv.setAdapter(expensesAdapter)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The action bar's Up arrow closes this screen and returns to the activity that
            // started it.
            android.R.id.home -> {
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }


    private fun addExpense(batchId: Int) {
        val builder = AlertDialog.Builder(this)
        val view = View.inflate(this, R.layout.dialog_add_expense, null)

        val tiExpenseDate = view.findViewById<TextInputEditText>(R.id.expenseDate)
        // Clearing the key listener stops typing in the date field, so the date can only be set
        // through the picker that opens on click.
        tiExpenseDate.keyListener = null

        tiExpenseDate.setOnClickListener {
            Helper.showDatePicker(this, tiExpenseDate)
        }
        // Touching outside the dialog or pressing back does not close it; only Cancel or a
        // successful add, which recreates the activity, leaves it.
        builder.setCancelable(false)
        builder.setView(view)
        // the real click handling is set on the button after the dialog is shown
        builder.setPositiveButton("Add") { _, _ -> }
        builder.setNegativeButton("Cancel") { dialogInterface, _ ->
            dialogInterface.dismiss()
        }

        val dialog = builder.create()
        dialog.show()
        // getButton returns the button only after show. Replacing its listener here keeps the
        // dialog open when the check fails, where the builder's listener would close it after any
        // click.
        val dialogAddBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        dialogAddBtn.setOnClickListener {
            // The fields are looked up in the inflated view at click time, so they hold what the
            // user has typed.
            val expenseDate = view.findViewById<TextInputEditText>(R.id.expenseDate)
            val expenseItemDesc = view.findViewById<TextInputEditText>(R.id.expenseItemDescription)
            val expenseAmount = view.findViewById<TextInputEditText>(R.id.expenseAmount)


            // An empty field or an amount of 0 takes this branch. Every field has its error set or
            // cleared, so messages from an earlier attempt disappear: a filled date and
            // description with amount 0 marks only the amount.
            if (expenseDate.text!!.length <= 0 || expenseItemDesc.text!!.length <= 0 ||
                    expenseAmount.text!!.length <= 0 || expenseAmount.text.toString().toInt() == 0) {

                // verify date
                if (expenseDate.text!!.length == 0) {
                    expenseDate.error = "Date can't be empty"
                } else {
                    expenseDate.error = null
                }

                // verify item description
                if (expenseItemDesc.text!!.length == 0) {
                    expenseItemDesc.error = "Item Description can't be empty"
                } else {
                    expenseItemDesc.error = null
                }

                // verify quantity
                if (expenseAmount.text!!.length == 0) {
                    expenseAmount.error = "Quantity ca't be empty"
                } else if (expenseAmount.text.toString().toInt() == 0) {
                    expenseAmount.error = "Quantity can't be 0"
                } else {
                    expenseAmount.error = null
                }
            } else {
                // With batchId 0, from a missing extra, the click does nothing and the dialog
                // stays open.
                if (batchId != 0) {
                    // proceed
                    val userId = sp.getInt("logged", 0)

                    val expenses = ExpensesModel(
                            userId = userId,
                            batchId = batchId,
                            dateEntered = expenseDate.text.toString().trim(),
                            itemDesc = expenseItemDesc.text.toString().trim(),
                            amount = expenseAmount.text.toString().toInt()
                    )

                    // A result above zero counts as success. Either way, the activity is then
                    // recreated, which rebuilds the list and total from the database and closes
                    // this dialog.
                    val result = expensesRepo.insertExpense(expenses)

                    // verify the result of the process
                    if (result > 0) {
                        // success
                        Toast.makeText(this, "Expense Added", Toast.LENGTH_SHORT).show()
                    } else {
                        // failed
                        Toast.makeText(this, "Can't add expense", Toast.LENGTH_SHORT).show()
                    }

                    // reload the activity to show data in the list
                    recreate()
                }
            }
        }
    }
}
