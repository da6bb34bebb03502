/*
 * Drives the batch screens under Robolectric. It covers creating batches through the + dialog, the
 * main and archived lists, and the batch summary with its tiles and menu. It also covers details
 * and edit, archive, unarchive and delete, and the date picker's past-only rule. Records are
 * written straight through the repositories; screens are then opened with a "batch_id" extra and
 * their texts compared with sums worked out from those records. Each test first logs a user in
 * through Farm, because the main screen and the lists read that user's id.
 */
package com.melrarix.mypoultry

import android.app.Activity
import android.app.AlarmManager
import android.app.DatePickerDialog
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.melrarix.mypoultry.Farm.field
import com.melrarix.mypoultry.Farm.fill
import com.melrarix.mypoultry.Farm.positive
import com.melrarix.mypoultry.myFarm.batches.*
import com.melrarix.mypoultry.myFarm.batches.archived.ArchivedBatches
import com.melrarix.mypoultry.myFarm.eggs.*
import com.melrarix.mypoultry.myFarm.expenses.*
import com.melrarix.mypoultry.myFarm.feeding.*
import com.melrarix.mypoultry.myFarm.mortality.*
import com.melrarix.mypoultry.myFarm.sales.*
import com.melrarix.mypoultry.myFarm.vaccination.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class BatchTest {
    /**
     * These are getters, so each use takes the current test's application and a new repository
     * over it.
     */
    private val app get() = Farm.app
    private val batches get() = BatchRepo(app)

    /**
     * Every batch screen reads its batch from the "batch_id" extra, so this is how tests open
     * those screens directly.
     */
    private fun <T : Activity> open(cls: Class<T>, id: Int) =
        Robolectric.buildActivity(cls, Intent(app, cls).putExtra("batch_id", id)).setup()

    /**
     * Measuring and laying out the list makes it bind its rows; without that pass it has no
     * children. Each row becomes its texts joined by "|" in the order of the ids given, for
     * example "Alpha|100|Broilers|...".
     */
    private fun rows(rv: RecyclerView, vararg ids: Int): List<String> {
        rv.measure(0, 0); rv.layout(0, 0, 1000, 2000)
        return (0 until rv.childCount).map { r -> ids.joinToString("|") { rv.getChildAt(r).findViewById<TextView>(it).text } }
    }

    private fun texts(a: Activity, vararg ids: Int) = ids.map { a.findViewById<TextView>(it).text.toString() }

    /**
     * Takes the next started intent, checks its class and batch id, and returns it so the next
     * screen can be built from it.
     */
    private fun started(a: Activity, cls: Class<*>, id: Int): Intent = shadowOf(a).nextStartedActivity.also {
        assertEquals(cls.name, it.component!!.className); assertEquals(id, it.getIntExtra("batch_id", 0))
    }

    /**
     * Presses OK on the latest confirm dialog, then runs the main looper so posted work finishes
     * before the assertions.
     */
    private fun confirm() { (Farm.latestDialog() as AlertDialog).getButton(BUTTON_POSITIVE).performClick(); Farm.idle() }

    /**
     * The helpers below write straight to the repositories with a fixed user id. The screens under
     * test find these records by batch id.
     */
    private fun sell(id: Int, qty: Int, rate: Int) = SalesRepo(app).insertSale(SalesModel().apply {
        userId = 1; batchId = id; dateEntered = "2026-01-02"; item = "Chicken"; quantity = qty; this.rate = rate })

    private fun spend(id: Int, amount: Int) =
        ExpensesRepo(app).insertExpense(ExpensesModel(userId = 1, batchId = id, dateEntered = "2026-01-02", itemDesc = "Feed", amount = amount))

    private fun die(id: Int, n: Int) = MortalityRepo(app).insertMortalityRecord(MortalityModel().apply {
        userId = 1; batchId = id; dateEntered = "2026-01-02"; numberDied = n; deathCause = "Cold" })

    /**
     * Status 0 means archived and 1 means active, as the assertions on new and archived batches
     * show.
     */
    private fun archive(id: Int) = batches.updateBatchStatus(BatchModel().apply { batchId = id; status = 0 })

    /**
     * DatePickerDialog is a platform dialog, not the androidx one that Farm.positive casts to, so
     * its OK button is pressed here.
     */
    private fun pickDate(c: Calendar) = (Farm.latestDialog() as DatePickerDialog).run {
        updateDate(c[Calendar.YEAR], c[Calendar.MONTH], c[Calendar.DAY_OF_MONTH]); getButton(BUTTON_POSITIVE).performClick(); Farm.idle()
    }

    /**
     * Only the user's active batches (status 1) are searched, so an archived batch is not found by
     * name.
     */
    private fun batchOf(user: Int, name: String) = batches.getAllBatches("$user", 1).first { it.name == name }.batchId!!

    /** Job 5: the + dialog; an empty field keeps it open; Broilers and Layers get their schedules and alarms. */
    @Test
    fun createBatch() {
        val user = Farm.loggedInUser()
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        val main = Farm.main()
        main.get().findViewById<View>(R.id.fab).performClick()
        val dialog = Farm.latestDialog()
        // Every field except the name is filled.
        dialog.fill(R.id.newBatchDate to Farm.day(-3), R.id.newBatchBreed to "Broilers", R.id.newBatchNumberOfBirds to "100",
            R.id.newBatchCostPerBird to "50", R.id.newBatchSupplier to "Kenchic")
        dialog.positive()
        // The dialog stays open, only the empty field gets an error, and a filled field has none.
        assertTrue(dialog.isShowing)
        assertEquals("Batch name can't be empty", dialog.field(R.id.newBatchName).error)
        assertNull(dialog.field(R.id.newBatchSupplier).error)
        // Nothing was saved.
        assertTrue(batches.getAllBatches("$user", 1).isEmpty())

        dialog.fill(R.id.newBatchName to "Alpha")
        dialog.positive()
        assertFalse(dialog.isShowing)
        assertEquals("Batch Created", ShadowToast.getTextOfLatestToast())
        // The batch has status 1 and no eggs, and batchOld holds the date as converted by
        // Helper.formatDate rather than as typed.
        val alpha = batches.getBatch("${batchOf(user, "Alpha")}")
        assertEquals(listOf(1, 0, Helper.formatDate(Farm.day(-3)), "Broilers", 100, 50, "Kenchic"),
            listOf(alpha.status, alpha.totalEggs, alpha.batchOld, alpha.breed, alpha.nBirds, alpha.costPerBird, alpha.supplier))
        // Broilers get 5 vaccinations and 3 feeding stages, and the 5 alarms match the vaccination
        // count.
        assertEquals(5, VaccinationRepo(app).getAllVaccines("${alpha.batchId}").size)
        assertEquals(3, FeedingRepo(app).getAllFeeds("${alpha.batchId}").size)
        assertEquals(5, alarms.scheduledAlarms.size)

        // the rebuilt main screen lists it; the Layers batch is made with the picker and the popup
        val again = main.get()
        assertEquals(listOf("Alpha"), rows(again.findViewById(R.id.recycleBatchList), R.id.batchName))
        again.findViewById<View>(R.id.fab).performClick()
        val layers = Farm.latestDialog()
        layers.field(R.id.newBatchDate).performClick()
        // Picking a date three days back fills the field in the same "dd-MM-yyyy" form that
        // Farm.day produces.
        pickDate(Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -3) })
        assertEquals(Farm.day(-3), layers.field(R.id.newBatchDate).text.toString())
        layers.field(R.id.newBatchBreed).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        assertEquals("[Broilers, Layers]", (0 until popup.menu.size()).map { popup.menu.getItem(it).title }.toString())
        // The popup's listener is called directly with the Layers item, as a tap on it would.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.layers))
        layers.fill(R.id.newBatchName to "Beta", R.id.newBatchNumberOfBirds to "200", R.id.newBatchCostPerBird to "80",
            R.id.newBatchSupplier to "Kenchic")
        layers.positive()
        val beta = batchOf(user, "Beta")
        assertEquals("Layers", batches.getBatch("$beta").breed)
        // Layers get 11 vaccinations and 5 feeding stages. The 5 Broilers alarms plus 11 more make
        // 16.
        assertEquals(11, VaccinationRepo(app).getAllVaccines("$beta").size)
        assertEquals(5, FeedingRepo(app).getAllFeeds("$beta").size)
        // the Layers' alarms leave the Broilers' in place
        assertEquals(16, alarms.scheduledAlarms.size)
    }

    /** Job 6: only the logged-in user's active batches; a tap opens the batch. */
    @Test
    fun mainListShowsOwnActiveBatches() {
        // Another user's batch is made first. Logging the second user in rewrites the flag, so
        // that batch must not appear.
        Farm.loggedInUser("bob@farm.test")
        Farm.createBatch("Bob's")
        val user = Farm.loggedInUser()
        Farm.createBatch("Alpha", date = Farm.day(-10))
        Farm.createBatch("Beta", "Layers", 200, date = Farm.day(-3))
        // The archived batch is left out of the list as well.
        archive(Farm.createBatch("Gamma"))
        val main = Farm.main().get()
        val rv = main.findViewById<RecyclerView>(R.id.recycleBatchList)
        // Beta, 3 days old, is listed before Alpha, 10 days old, and the next event differs by
        // breed and age.
        assertEquals(listOf("Beta|200|Layers|Next: Vaccinating New castle 1", "Alpha|100|Broilers|Next: Vaccinating Gumburo disease"),
            rows(rv, R.id.batchName, R.id.batchTotal, R.id.batchBreed, R.id.batchNextEvent))
        // Child 1 is Alpha, so its tap opens Alpha's summary.
        rv.getChildAt(1).performClick()
        started(main, BatchActivity::class.java, batchOf(user, "Alpha"))
    }

    /** Job 7: the summary's figures and the screens its tiles and menu open. */
    @Test
    fun batchSummary() {
        Farm.loggedInUser()
        // A batch 17 days old shows as 2 weeks and 3 days, since 2 × 7 + 3 = 17.
        val id = Farm.createBatch("Alpha", date = Farm.day(-17))
        // Expenses total 700 + 300 = 1000, sales total 10 × 300 + 2 × 15 = 3030, and deaths total
        // 3 + 2 = 5.
        spend(id, 700); spend(id, 300); sell(id, 10, 300); sell(id, 2, 15); die(id, 3); die(id, 2)
        // 95 eggs show as 3 trays and 5 eggs, since 3 × 30 + 5 = 95.
        batches.updateEggs(BatchModel().apply { batchId = id; totalEggs = 95 })
        val a = open(BatchActivity::class.java, id).get()
        assertEquals(listOf("Alpha", "2 Week(s) : 3 Day(s)", "Next: Vaccinating Infectious disease",
            "Current Stage: Grower Mash/Broiler Starter", "Total: 1000", "Total: 3030", "3 Trays : 5 Eggs", "5 Deaths"),
            texts(a, R.id.tvBatchName, R.id.tvBatchOld, R.id.tvNextVaccination, R.id.tvStageFeeding, R.id.tvTotalExpenses,
                R.id.tvTotalSales, R.id.tvTrayEggs, R.id.tvMortalityRate))
        // Each tile opens its screen with the batch id. Only the expenses, vaccination and feeding
        // tiles also pass the batch name; the rest pass none.
        for ((tile, cls, name) in listOf(Triple(R.id.lvBatchDetails, BatchDetails::class.java, null),
                Triple(R.id.lvExpenses, Expenses::class.java, "Alpha"), Triple(R.id.lvSales, Sales::class.java, null),
                Triple(R.id.lvVaccination, Vaccination::class.java, "Alpha"), Triple(R.id.lvFeeding, Feeding::class.java, "Alpha"),
                Triple(R.id.lvMortality, Mortality::class.java, null), Triple(R.id.lvEggs, Eggs::class.java, null))) {
            a.findViewById<View>(tile).performClick()
            assertEquals(name, started(a, cls, id).getStringExtra("batch_name"))
        }
        // The menu reaches the details and edit screens as well.
        shadowOf(a).clickMenuItem(R.id.menu_batchDetails)
        started(a, BatchDetails::class.java, id)
        shadowOf(a).clickMenuItem(R.id.menu_editBatch)
        started(a, EditBatch::class.java, id)
    }

    /** Jobs 8 and 9: the details screen, and its Edit saves the batch. */
    @Test
    fun detailsAndEdit() {
        Farm.loggedInUser()
        val id = Farm.createBatch("Alpha", date = Farm.day(-10))
        val details = open(BatchDetails::class.java, id)
        val ids = intArrayOf(R.id.detailsBatchName, R.id.detailsBatchDate, R.id.detailsBatchBreed,
            R.id.detailsNumberOfBirds, R.id.detailsCostPerBird, R.id.detailsSupplier)
        // Details show the date as typed and the numbers as plain integers.
        assertEquals(listOf("Alpha", Farm.day(-10), "Broilers", "100", "50", "Kenchic"), texts(details.get(), *ids))
        shadowOf(details.get()).clickMenuItem(R.id.menu_edit)
        // Edit is built from the intent that the details screen started.
        val edit = Robolectric.buildActivity(EditBatch::class.java, started(details.get(), EditBatch::class.java, id)).setup().get()
        fun field(f: Int) = edit.findViewById<TextInputEditText>(f)
        assertEquals(Farm.day(-10), field(R.id.editBatchDate).text.toString())
        // Date, name, count and supplier change, while breed and cost keep their values.
        field(R.id.editBatchDate).setText(Farm.day(-12)); field(R.id.editBatchName).setText("Alpha Two")
        field(R.id.editBatchNumberOfBirds).setText("120"); field(R.id.editBatchSupplier).setText("Kuku")
        edit.findViewById<View>(R.id.editBatchSave).performClick()
        assertEquals("Batch updated successfully!", ShadowToast.getTextOfLatestToast())
        // Saving finishes the edit screen.
        assertTrue(edit.isFinishing)
        // After a pause and resume, details show the saved values, so the screen rereads the batch
        // on resume.
        details.pause().resume()
        assertEquals(listOf("Alpha Two", Farm.day(-12), "Broilers", "120", "50", "Kuku"), texts(details.get(), *ids))
        // Editing leaves the batch active.
        assertEquals(1, batches.getBatch("$id").status)
        // a blank count or a decimal cost leaves that value as it was
        val again = open(EditBatch::class.java, id).get()
        again.findViewById<TextInputEditText>(R.id.editBatchNumberOfBirds).setText("")
        again.findViewById<TextInputEditText>(R.id.editBatchCostPerBird).setText("12.5")
        again.findViewById<View>(R.id.editBatchSave).performClick()
        // The name stays as the first edit left it.
        assertEquals(listOf("Alpha Two", 120, 50), batches.getBatch("$id").run { listOf(name, nBirds, costPerBird) })
    }

    /** Job 10: archive, then unarchive, each confirmed and back to the main screen. */
    @Test
    fun archiveAndUnarchive() {
        val user = Farm.loggedInUser()
        val id = Farm.createBatch("Alpha")
        // The same menu item archives an active batch and unarchives an archived one, and each
        // pass opens details afresh.
        for ((status, toast) in listOf(0 to "Batch archived", 1 to "Batch unarchived")) {
            val d = open(BatchDetails::class.java, id).get()
            shadowOf(d).clickMenuItem(R.id.menu_archive)
            confirm()
            assertEquals(status, batches.getBatch("$id").status)
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
            val back = shadowOf(d).nextStartedActivity
            assertEquals(MainActivity::class.java.name, back.component!!.className)
            // The way back clears the stack above the main screen and closes details.
            assertTrue(back.flags and Intent.FLAG_ACTIVITY_CLEAR_TOP != 0 && d.isFinishing)
            // This user has only this batch, so the active count equals its status: 0 after
            // archiving and 1 after unarchiving.
            assertEquals(status, batches.getAllBatches("$user", 1).size)
        }
    }

    /** Job 12: the archived list with each batch's profit; a tap opens the batch. */
    @Test
    fun archivedListShowsProfit() {
        Farm.loggedInUser()
        val a = Farm.createBatch("Alpha"); val b = Farm.createBatch("Beta", "Layers"); Farm.createBatch("Gamma")
        // Alpha: sales 3000 + 200 = 3200 and expenses 1200 + 200 = 1400, so profit is 1800. Beta:
        // 200 − 500 = −300. Gamma stays active and is not listed.
        sell(a, 10, 300); sell(a, 4, 50); spend(a, 1200); spend(a, 200); sell(b, 2, 100); spend(b, 500)
        archive(a); archive(b)
        val main = Farm.main().get()
        // The archived list opens from the main screen's menu.
        shadowOf(main).clickMenuItem(R.id.menu_archived)
        val list = Robolectric.buildActivity(ArchivedBatches::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val rv = list.findViewById<RecyclerView>(R.id.recycler_archivedBatches)
        // Beta is listed first, and a negative profit shows with its minus sign.
        assertEquals(listOf("Beta|Layers|Profit: -300", "Alpha|Broilers|Profit: 1800"),
            rows(rv, R.id.archived_name, R.id.archived_breed, R.id.archived_profit))
        // Child 1 is Alpha.
        rv.getChildAt(1).performClick()
        started(list, BatchActivity::class.java, a)
    }

    /** Job 11: delete removes the batch and all its records, and no other batch's. */
    @Test
    fun deleteBatchAndRecords() {
        Farm.loggedInUser()
        // Both batches get one record of each kind. If deleting Alpha removed any of Beta's rows,
        // Beta's counts would show it.
        val a = Farm.createBatch("Alpha"); val b = Farm.createBatch("Beta")
        for (id in listOf(a, b)) {
            spend(id, 100); sell(id, 1, 100); die(id, 1)
            EggsRepo(app).insertEggs(EggsModel(userId = 1, batchId = id, numberOfEggs = 30, damagedEggs = 0, dateEntered = "2026-01-02"))
        }
        // A missing batch comes back with a null id, which is counted here as 0.
        fun counts(id: Int) = listOf(if (batches.getBatch("$id").batchId == null) 0 else 1,
            VaccinationRepo(app).getAllVaccines("$id").size, FeedingRepo(app).getAllFeeds("$id").size,
            ExpensesRepo(app).getAllExpenses("$id").size, SalesRepo(app).getAllSales("$id").size,
            EggsRepo(app).getAllEggsRecords("$id").size, MortalityRepo(app).getAllMortalityRecords("$id").size)
        val d = open(BatchDetails::class.java, a).get()
        shadowOf(d).clickMenuItem(R.id.menu_delete)
        confirm()
        assertEquals("Batch deleted", ShadowToast.getTextOfLatestToast())
        assertEquals(MainActivity::class.java.name, shadowOf(d).nextStartedActivity.component!!.className)
        assertEquals(listOf(0, 0, 0, 0, 0, 0, 0), counts(a))
        // Beta keeps the 5 vaccinations and 3 feeding stages from its creation, plus one of each
        // other record.
        assertEquals(listOf(1, 5, 3, 1, 1, 1, 1), counts(b))
    }

    /** An earlier month with a later day is taken; a later month with an earlier day is refused. */
    @Test
    fun datePickerTakesPastRefusesFuture() {
        Farm.loggedInUser()
        Farm.main().get().findViewById<View>(R.id.fab).performClick()
        val date = Farm.latestDialog().field(R.id.newBatchDate)
        // Today's day of the month.
        val day = Calendar.getInstance()[Calendar.DAY_OF_MONTH]
        // Setting day 1 first keeps the month step from spilling into the next month, as the 31st
        // would in a 30-day month. The day is then capped at that month's last day.
        fun month(by: Int, d: Int) = Calendar.getInstance().apply {
            set(Calendar.DAY_OF_MONTH, 1); add(Calendar.MONTH, by); set(Calendar.DAY_OF_MONTH, minOf(d, getActualMaximum(Calendar.DAY_OF_MONTH)))
        }
        // This is last month, one day later than today. For example, on the 15th it gives the 16th
        // of last month, which is still in the past.
        val past = month(-1, day + 1)
        date.performClick(); pickDate(past)
        // The field shows the picked date as "dd-MM-yyyy".
        val shown = SimpleDateFormat("dd-MM-yyyy").format(past.time)
        assertEquals(shown, date.text.toString())
        // This is next month, one day earlier than today but no earlier than the 1st. It is still
        // in the future and is refused, so the field keeps the earlier date.
        date.performClick(); pickDate(month(1, maxOf(day - 1, 1)))
        assertEquals("Wrong date input, try again", ShadowToast.getTextOfLatestToast())
        assertEquals(shown, date.text.toString())
    }

    /** Archived list → batch → Edit keeps the batch archived. */
    @Test
    fun editingArchivedBatchKeepsItArchived() {
        Farm.loggedInUser()
        val id = Farm.createBatch("Alpha")
        archive(id)
        // The archived list needs no intent.
        val list = Robolectric.buildActivity(ArchivedBatches::class.java).setup().get()
        val rv = list.findViewById<RecyclerView>(R.id.recycler_archivedBatches)
        // rows is called only to lay out the list so its first row exists, and this user has one
        // archived batch.
        rows(rv); rv.getChildAt(0).performClick()
        val batch = Robolectric.buildActivity(BatchActivity::class.java, started(list, BatchActivity::class.java, id)).setup().get()
        shadowOf(batch).clickMenuItem(R.id.menu_editBatch)
        val edit = Robolectric.buildActivity(EditBatch::class.java, started(batch, EditBatch::class.java, id)).setup().get()
        edit.findViewById<TextInputEditText>(R.id.editBatchName).setText("Alpha Two")
        edit.findViewById<View>(R.id.editBatchSave).performClick()
        assertEquals("Alpha Two", batches.getBatch("$id").name)
        // Saving from this path keeps status 0.
        assertEquals(0, batches.getBatch("$id").status)
    }

    /** Resuming the archived list does not pile up dividers. */
    @Test
    fun archivedListKeepsOneDivider() {
        Farm.loggedInUser()
        val list = Robolectric.buildActivity(ArchivedBatches::class.java).setup()
        // Runs two pause and resume cycles, and the divider count stays 1.
        list.pause().resume().pause().resume()
        assertEquals(1, list.get().findViewById<RecyclerView>(R.id.recycler_archivedBatches).itemDecorationCount)
    }
}
