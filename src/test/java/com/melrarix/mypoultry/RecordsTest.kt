/*
 * Robolectric tests for a batch's four record screens, each started with the extras BatchActivity
 * passes. Records are added through the floating button's dialog, and refused input must leave
 * that dialog open with a field error and nothing stored. Rows are edited and deleted through the
 * buttons in each list group's child row. After each step, the screen's total text and the batch's
 * stored bird and egg counts, read back through BatchRepo, are compared with hand-worked numbers.
 * In every list the record added last is group 0, and groups are addressed by that order.
 */
package com.melrarix.mypoultry

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.melrarix.mypoultry.Farm.field
import com.melrarix.mypoultry.Farm.fill
import com.melrarix.mypoultry.Farm.positive
import com.melrarix.mypoultry.myFarm.batches.BatchModel
import com.melrarix.mypoultry.myFarm.batches.BatchRepo
import com.melrarix.mypoultry.myFarm.eggs.Eggs
import com.melrarix.mypoultry.myFarm.expenses.Expenses
import com.melrarix.mypoultry.myFarm.expenses.ExpensesRepo
import com.melrarix.mypoultry.myFarm.mortality.Mortality
import com.melrarix.mypoultry.myFarm.mortality.MortalityModel
import com.melrarix.mypoultry.myFarm.mortality.MortalityRepo
import com.melrarix.mypoultry.myFarm.sales.Sales
import com.melrarix.mypoultry.myFarm.sales.SalesRepo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

/** The records of a batch: expenses, sales, eggs and mortality, each added, listed, edited and deleted. */
@RunWith(RobolectricTestRunner::class)
class RecordsTest {
    /**
     * setUp sets this before each test to a fresh batch of 100 birds.
     */
    private var batch = 0

    @Before
    fun setUp() {
        Farm.loggedInUser()
        batch = Farm.createBatch("Flock A", birds = 100)
    }

    /** Starts a screen as BatchActivity does: "batch_id", plus "batch_name" for Expenses. */
    private fun <T : Activity> open(cls: Class<T>): ActivityController<T> {
        val intent = Intent(Farm.app, cls).putExtra("batch_id", batch)
        if (cls == Expenses::class.java) intent.putExtra("batch_name", "Flock A")
        // setup() takes the activity through create, start and resume, so its list and total are
        // loaded before the test looks.
        return Robolectric.buildActivity(cls, intent).setup()
    }

    /**
     * Reads the batch row back from storage, so stock checks see what the screens saved rather
     * than what they show.
     */
    private fun stock(): BatchModel = BatchRepo(Farm.app).getBatch("$batch")

    private fun ActivityController<*>.text(id: Int) = get().findViewById<TextView>(id).text.toString()

    private fun ActivityController<*>.fab(id: Int): Dialog {
        get().findViewById<View>(id).performClick()
        return Farm.latestDialog()
    }

    private fun ActivityController<*>.list(id: Int) = get().findViewById<ExpandableListView>(id)

    /** The text of a view in group row [group] of list [listId]. */
    private fun ActivityController<*>.row(listId: Int, group: Int, id: Int): String {
        val lv = list(listId)
        // A null convertView makes the adapter build a fresh row from its current data, whatever
        // the list has laid out.
        return lv.expandableListAdapter.getGroupView(group, false, null, lv).findViewById<TextView>(id).text.toString()
    }

    /** The child row under group [group], expanded as a tap on the group does. */
    private fun ActivityController<*>.childRow(listId: Int, group: Int): View {
        val lv = list(listId)
        lv.expandGroup(group)
        // Each group has one child, index 0, which holds the edit and delete buttons.
        return lv.expandableListAdapter.getChildView(group, 0, true, null, lv)
    }

    /** Clicks a button of the child row under group [group] and returns the dialog it opens. */
    private fun ActivityController<*>.child(listId: Int, group: Int, button: Int): Dialog {
        childRow(listId, group).findViewById<View>(button).performClick()
        return Farm.latestDialog()
    }

    /** Picks today in the date field's picker. */
    private fun pick(field: View) {
        // The click opens a DatePickerDialog. Its positive button accepts the default date, which
        // the expenses test expects to be today.
        field.performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(Dialog.BUTTON_POSITIVE).performClick()
        // Idling lets the picker's callback write the chosen date into the field.
        Farm.idle()
    }

    /** Taps Add on input the dialog must refuse: it stays open; returns the field's error, then taps Cancel. */
    private fun Dialog.refused(id: Int): CharSequence? {
        (this as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The dialog still showing proves the positive handler checked the input and kept the
        // dialog open instead of saving.
        assertTrue(isShowing)
        // The error is read before Cancel, because Cancel dismisses the dialog.
        val error = findViewById<EditText>(id)!!.error
        getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        Farm.idle()
        return error
    }

    /**
     * Fills the add dialog with yesterday's date but does not confirm it, leaving the caller to
     * call positive or refused. At 30 eggs a tray, as the totals below bear out, 2 full trays and
     * 5 loose eggs make 65 eggs.
     */
    private fun addEggs(c: ActivityController<Eggs>, full: String, loose: String, damaged: String) =
        c.fab(R.id.fabEggs).apply {
            fill(R.id.dateCollected to Farm.day(-1), R.id.fullTrays to full, R.id.notFullTrays to loose,
                R.id.numberOfDamagedEggs to damaged)
        }

    @Test
    fun expenses() {
        val c = open(Expenses::class.java)
        val empty = c.fab(R.id.fabExpenses)
        empty.fill(R.id.expenseItemDescription to "Feed", R.id.expenseAmount to "150")
        assertEquals("Date can't be empty", empty.refused(R.id.expenseDate))
        assertEquals(0, ExpensesRepo(Farm.app).getAllExpenses("$batch").size)
        c.fab(R.id.fabExpenses).apply {
            fill(R.id.expenseItemDescription to "Feed", R.id.expenseAmount to "150")
            // Sets the date through the picker rather than typing it, so that path is covered too.
            pick(field(R.id.expenseDate))
            positive()
        }
        c.fab(R.id.fabExpenses).apply {
            fill(R.id.expenseDate to Farm.day(-2), R.id.expenseItemDescription to "Drugs", R.id.expenseAmount to "200")
            positive()
        }
        // 150 + 200 = 350.
        assertEquals("350", c.text(R.id.totalExpenses))
        val lv = R.id.expandableLvExpenses
        assertEquals(listOf(Farm.day(0), "Feed", "150"),
            listOf(R.id.tvExpenseDate, R.id.tvExpenseItemDescription, R.id.tvExpenseAmount).map { c.row(lv, 1, it) })
        // Drugs was added last, so it is group 0 even though its date is two days earlier than
        // Feed's.
        assertEquals("Drugs", c.row(lv, 0, R.id.tvExpenseItemDescription))

        // Editing Feed from 150 to 250 raises the total to 200 + 250 = 450.
        c.child(lv, 1, R.id.editExpense).apply { fill(R.id.tvEditExpenseAmount to "250"); positive() }
        assertEquals("450", c.text(R.id.totalExpenses))
        assertEquals("250", c.row(lv, 1, R.id.tvExpenseAmount))
        // a cleared amount keeps the stored one
        c.child(lv, 1, R.id.editExpense).apply { fill(R.id.tvEditExpenseAmount to ""); positive() }
        assertEquals("450", c.text(R.id.totalExpenses))

        // Deleting group 0, Drugs, leaves 450 − 200 = 250, and only Feed remains stored.
        c.child(lv, 0, R.id.deleteExpense).positive()
        assertEquals("250", c.text(R.id.totalExpenses))
        assertEquals(listOf("Feed"), ExpensesRepo(Farm.app).getAllExpenses("$batch").map { it.itemDesc })
    }

    @Test
    fun sales() {
        // Stocks the batch with 2 × 30 + 5 = 65 eggs, the limit the egg sale below is refused
        // against.
        addEggs(open(Eggs::class.java), "2", "5", "0").positive()
        val c = open(Sales::class.java)
        // Opens the add dialog, taps the item field to show its popup menu and runs menuItem as a
        // tap would. The name argument fills the extra field that Others uses.
        fun sell(menuItem: Int, qty: String, rate: String, name: String? = null): Dialog {
            val d = c.fab(R.id.fabSales)
            d.field(R.id.etSaleItem).performClick()
            val popup = ShadowPopupMenu.getLatestPopupMenu()
            popup.menu.performIdentifierAction(menuItem, 0)
            popup.dismiss() // a tap on the item closes the menu
            d.fill(R.id.etSaleDate to Farm.day(-1), R.id.etSaleQuantity to qty, R.id.etSaleRate to rate)
            if (name != null) d.findViewById<EditText>(R.id.etSaleItemName).setText(name)
            return d
        }
        // more birds or eggs than the batch holds, or Others without a name: refused, nothing saved
        assertEquals("Exceeded Birds limit, Only 100 Birds available",
            sell(R.id.chicken, "101", "300").refused(R.id.etSaleQuantity))
        assertEquals("Exceeded Eggs limit, Only 65 Eggs available",
            sell(R.id.eggs, "66", "15").refused(R.id.etSaleQuantity))
        // Picking Others reveals the name field, and an empty name is refused there.
        val noName = sell(R.id.others, "2", "50", "")
        assertEquals(View.VISIBLE, noName.findViewById<View>(R.id.etSaleItemName).visibility)
        assertEquals("Please enter Item name!", noName.refused(R.id.etSaleItemName))
        // None of the three refused adds stored a sale.
        assertEquals(0, SalesRepo(Farm.app).getAllSales("$batch").size)

        sell(R.id.chicken, "20", "300").positive()
        sell(R.id.eggs, "60", "15").positive()
        sell(R.id.manureLitter, "3", "100").positive()
        sell(R.id.others, "2", "50", "Feathers").positive()
        // Birds are 100 − 20 = 80 and eggs 65 − 60 = 5. The manure and Others sales touch neither.
        assertEquals(80 to 5, stock().nBirds to stock().totalEggs)
        // 20×300 + 60×15 + 3×100 + 2×50 = 6000 + 900 + 300 + 100 = 7300.
        assertEquals("Total Sales: 7300", c.text(R.id.totalSales))
        val lv = R.id.expandableLvSales
        assertEquals(listOf("Feathers", "Manure/Litter", "Eggs", "Chicken"), (0..3).map { c.row(lv, it, R.id.saleItem) })
        // A sale row's amount is quantity times rate, here 20 × 300.
        assertEquals("Total: 6000", c.row(lv, 3, R.id.saleAmount))

        // edit: the stock moves by the difference
        c.child(lv, 3, R.id.editSale).apply { fill(R.id.editSaleQuantity to "25"); positive() }
        c.child(lv, 2, R.id.editSale).apply { fill(R.id.editSaleQuantity to "50"); positive() }
        // Changing chicken from 20 to 25 takes 5 more birds, so 80 − 5 = 75. Changing eggs from 60
        // to 50 returns 10, so 5 + 10 = 15. The total becomes 7500 + 750 + 300 + 100 = 8650.
        assertEquals(75 to 15, stock().nBirds to stock().totalEggs)
        assertEquals("Total Sales: 8650", c.text(R.id.totalSales))
        // a chicken sale changed to eggs gives its birds back and takes the eggs
        c.child(lv, 3, R.id.editSale).apply { fill(R.id.editSaleItem to "Eggs", R.id.editSaleQuantity to "10"); positive() }
        // The 25 birds come back (75 + 25 = 100), and 10 eggs are taken (15 − 10 = 5).
        assertEquals(100 to 5, stock().nBirds to stock().totalEggs)

        // delete: the stock comes back
        c.child(lv, 3, R.id.deleteSale).positive()
        c.child(lv, 2, R.id.deleteSale).positive()
        // Deleting the 10-egg and 50-egg sales returns 60 eggs, so 5 + 60 = 65. The remaining
        // Manure/Litter 300 and Others 100 total 400.
        assertEquals(100 to 65, stock().nBirds to stock().totalEggs)
        assertEquals("Total Sales: 400", c.text(R.id.totalSales))
    }

    @Test
    fun eggs() {
        val c = open(Eggs::class.java)
        // A blank damaged count is refused rather than read as zero, and the batch stays without
        // eggs.
        assertEquals("Can't be empty, either put 0", addEggs(c, "2", "5", "").refused(R.id.numberOfDamagedEggs))
        assertEquals(0, stock().totalEggs)
        addEggs(c, "2", "5", "3").positive()
        addEggs(c, "1", "10", "0").positive()
        // 65 + (1 × 30 + 10) = 105 eggs, shown as 3 trays of 30 and 15 loose. The 3 damaged eggs
        // are not subtracted from stock.
        assertEquals("3 Trays : 15 Eggs", c.text(R.id.totalEggs))
        assertEquals(105, stock().totalEggs)
        val lv = R.id.expandableLvEggs
        assertEquals("2 Trays : 5 Eggs", c.row(lv, 1, R.id.tvTraysAndEggs))
        assertEquals("Damaged Eggs: 3", c.childRow(lv, 1).findViewById<TextView>(R.id.tvDamagedEggs).text.toString())

        // Editing the first record from 2 trays and 5 eggs to 3 trays and 0 changes 65 to 90. That
        // gives 90 + 40 = 130, or 4 trays and 10.
        c.child(lv, 1, R.id.editRecordEggs).apply { fill(R.id.tvEditFullTrays to "3", R.id.tvEditNotFullTrays to "0"); positive() }
        assertEquals("4 Trays : 10 Eggs", c.text(R.id.totalEggs))
        assertEquals(130, stock().totalEggs)

        // Deleting the newest record, 40 eggs, leaves 130 − 40 = 90, exactly 3 trays.
        c.child(lv, 0, R.id.deleteRecordEggs).positive()
        assertEquals("3 Trays : 0 Eggs", c.text(R.id.totalEggs))
        assertEquals(90, stock().totalEggs)
    }

    @Test
    fun mortality() {
        val c = open(Mortality::class.java)
        fun die(n: String, cause: String) = c.fab(R.id.fabMortality).apply {
            fill(R.id.dateMortality to Farm.day(-1), R.id.numberDied to n, R.id.causeOfDeath to cause)
        }
        // A death count above the 100 live birds is refused with the same limit message that sales
        // use.
        assertEquals("Exceeded Birds limit, Only 100 Birds available", die("101", "Disease").refused(R.id.numberDied))
        assertEquals(100, stock().nBirds)

        die("7", "Disease").positive()
        die("3", "Cold").positive()
        // 100 − 7 − 3 = 90.
        assertEquals(90, stock().nBirds)
        assertEquals("Total Deaths: 10", c.text(R.id.mortalityRate))
        val lv = R.id.expandableLvMortality
        // The first record, 7 deaths, is group 1.
        assertEquals("7 Died", c.row(lv, 1, R.id.tvNumberOfDeaths))

        // Raising 7 to 9 takes 2 more birds (90 − 2 = 88) and brings total deaths to 12.
        c.child(lv, 1, R.id.editRecordMortality).apply { fill(R.id.tvEditNumberDied to "9"); positive() }
        assertEquals(88, stock().nBirds)
        assertEquals("Total Deaths: 12", c.text(R.id.mortalityRate))
        // an update with no date or count changes the cause alone
        val records = MortalityRepo(Farm.app)
        // The model is built with only the id and the new cause set, then sent straight to the
        // repository. Index 1 is the 9-death record.
        records.updateMortalityRecord(MortalityModel().apply { mortalityId = records.getAllMortalityRecords("$batch")[1].mortalityId; deathCause = "Heat" })
        assertEquals(listOf(9, Farm.day(-1), "Heat"), records.getAllMortalityRecords("$batch")[1].run { listOf(numberDied, dateEntered, deathCause) })

        // Deleting the 3-death record returns those birds (88 + 3 = 91), leaving total deaths at
        // 9.
        c.child(lv, 0, R.id.deleteRecordMortality).positive()
        assertEquals(91, stock().nBirds)
        assertEquals("Total Deaths: 9", c.text(R.id.mortalityRate))
    }
}
