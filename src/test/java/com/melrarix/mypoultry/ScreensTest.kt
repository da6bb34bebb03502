/*
 * One Robolectric test opens every activity the app declares. It checks that each view id the code
 * looks up resolves to a view of the class the code casts it to, whether in the screen, its list
 * rows or its add and edit dialogs. The table of S entries gives, per screen, the extras to pass,
 * the expected views and the dialogs to open with the fields each must hold. check compares one
 * list of views through a lookup function and also requires each TextInputEditText to sit inside a
 * TextInputLayout with a hint. Records are stored first, so every list has a group whose row and
 * child views can be found.
 */
package com.melrarix.mypoultry

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.*
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.gms.ads.AdView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.textfield.*
import com.melrarix.mypoultry.Farm.app
import com.melrarix.mypoultry.Farm.day
import com.melrarix.mypoultry.R.id.*
import com.melrarix.mypoultry.account.*
import com.melrarix.mypoultry.contact.*
import com.melrarix.mypoultry.myFarm.Report
import com.melrarix.mypoultry.myFarm.batches.*
import com.melrarix.mypoultry.myFarm.batches.archived.ArchivedBatches
import com.melrarix.mypoultry.myFarm.eggs.*
import com.melrarix.mypoultry.myFarm.expenses.*
import com.melrarix.mypoultry.myFarm.feeding.Feeding
import com.melrarix.mypoultry.myFarm.mortality.*
import com.melrarix.mypoultry.myFarm.sales.*
import com.melrarix.mypoultry.myFarm.vaccination.Vaccination
import com.melrarix.mypoultry.poultryTips.Tips
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import kotlin.reflect.KClass

/**
 * Pairs of a view id and the class that the view found under it must be an instance of.
 */
private typealias Views = List<Pair<Int, Class<*>>>
/**
 * Short names for classes the table below uses many times.
 */
private val T = TextView::class
private val E = TextInputEditText::class
private val IB = ImageButton::class
private val FAB = FloatingActionButton::class
private val AD = AdView::class
private val ELV = ExpandableListView::class
/**
 * Pairs each id with this class's Java class to build Views entries.
 */
private fun KClass<*>.of(vararg ids: Int) = ids.map { it to java }

/** extras: 0 none, 1 batch_id, 2 batch_id + batch_name; opens: dialog fields shown by a click or menu item. */
private class S(val cls: KClass<out Activity>, val extras: Int, val views: Views = emptyList(), val opens: Map<Int, Views> = emptyMap())

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    /**
     * isInstance is false for null, so a missing view fails as well. The message names the screen,
     * the id's resource entry name and the class actually found, or null.
     */
    private fun check(where: String?, views: Views, find: (Int) -> View?) = views.forEach { (id, c) ->
        val v = find(id)
        val name = "$where ${app.resources.getResourceEntryName(id)}"
        assertTrue("$name: ${v?.javaClass?.simpleName}", c.isInstance(v))
        // Walks up all ancestors, not only the direct parent, looking for a TextInputLayout with a
        // non-empty hint.
        if (v is TextInputEditText) assertTrue("$name hint", generateSequence(v.parent) { it.parent }.any { it is TextInputLayout && !it.hint.isNullOrEmpty() })
    }

    /** Each screen, its list rows and add/edit dialogs hold every view its code looks up, of the class it casts to. */
    @Test
    fun everyScreenHasTheViewsItsCodeCasts() {
        // Records for the batch give each list a group 0 to expand, so row and child views exist
        // to look up.
        val user = Farm.loggedInUser()
        val b = Farm.createBatch("A", "Layers")
        ExpensesRepo(app).insertExpense(ExpensesModel(null, user, b, day(), "Feed", 500))
        SalesRepo(app).insertSale(SalesModel().apply { batchId = b; dateEntered = day(); item = "Eggs"; quantity = 30; rate = 10 })
        EggsRepo(app).insertEggs(EggsModel(null, user, b, 65, 2, day()))
        MortalityRepo(app).insertMortalityRecord(MortalityModel().apply { batchId = b; dateEntered = day(); numberDied = 3; deathCause = "Cold" })

        // There is one entry per declared activity, and an entry with no views still opens and
        // closes its screen.
        val screens = listOf(
            S(Login::class, 0), // views: AppTest
            S(Register::class, 0),
            S(MainActivity::class, 0, DrawerLayout::class.of(drawer_layout) + Toolbar::class.of(toolbar) +
                BottomNavigationView::class.of(nav_view_bottom) + FAB.of(fab) +
                AD.of(adView) + NavigationView::class.of(nav_view) + RecyclerView::class.of(recycleBatchList) +
                T.of(message, batchName, batchTotal, batchBreed, batchNextEvent),
                mapOf(fab to E.of(newBatchDate, newBatchName, newBatchBreed, newBatchNumberOfBirds, newBatchCostPerBird, newBatchSupplier))),
            S(MyProfile::class, 0, T.of(detailsUserName, detailsUserNumber, detailsUserEmail),
                mapOf(menu_editProfile to E.of(editName, editNumber, editEmail, editPassword, editConfirmPassword))),
            S(AboutUs::class, 0),
            S(ContactUs::class, 0),
            S(Report::class, 0, T.of(stat_totalSales, stat_totalExpenses, stat_profit, stat_eggsCollected, stat_eggsDamaged,
                stat_eggsSold, stat_eggsAvailable, stat_mortalityRate, stat_deaths, stat_birdsSold, stat_birdsLive)),
            S(BatchActivity::class, 1, AD.of(adViewBatch) + RelativeLayout::class.of(lvBatchDetails) +
                T.of(tvBatchName, tvNextVaccination, tvStageFeeding, tvTotalExpenses, tvTotalSales, tvTrayEggs, tvMortalityRate, tvBatchOld) +
                LinearLayout::class.of(lvExpenses, lvSales, lvVaccination, lvFeeding, lvMortality, lvEggs)),
            S(BatchDetails::class, 1, T.of(detailsBatchName, detailsBatchDate, detailsBatchBreed, detailsNumberOfBirds, detailsCostPerBird, detailsSupplier)),
            S(EditBatch::class, 1, E.of(editBatchDate, editBatchName, editBatchBreed, editBatchNumberOfBirds,
                editBatchCostPerBird, editBatchSupplier) + Button::class.of(editBatchCancel, editBatchSave)),
            S(ArchivedBatches::class, 0, RecyclerView::class.of(recycler_archivedBatches)),
            S(Eggs::class, 1, FAB.of(fabEggs) + T.of(totalEggs, tvEggsDate, tvTraysAndEggs, tvDamagedEggs) +
                ELV.of(expandableLvEggs) + IB.of(editRecordEggs, deleteRecordEggs),
                mapOf(fabEggs to E.of(dateCollected, fullTrays, notFullTrays, numberOfDamagedEggs),
                    editRecordEggs to E.of(tvEditDateCollected, tvEditFullTrays, tvEditNotFullTrays, tvEditNumberOfDamagedEggs))),
            S(Expenses::class, 2, FAB.of(fabExpenses) + T.of(totalExpenses, tvExpenseDate, tvExpenseItemDescription, tvExpenseAmount) +
                ELV.of(expandableLvExpenses) + IB.of(editExpense, deleteExpense),
                mapOf(fabExpenses to E.of(expenseDate, expenseItemDescription, expenseAmount),
                    editExpense to E.of(tvEditExpenseDate, tvEditExpenseItemDesc, tvEditExpenseAmount))),
            S(Feeding::class, 2, AD.of(adViewFeeding) + ListView::class.of(lvFeeding) +
                T.of(batchNameFeeding, stageTitle, feedName, feedStartDate, feedEndDate)),
            S(Mortality::class, 1, FAB.of(fabMortality) + T.of(mortalityRate, tvDateMortality, tvNumberOfDeaths, tvCause) +
                ELV.of(expandableLvMortality) + IB.of(editRecordMortality, deleteRecordMortality),
                mapOf(fabMortality to E.of(dateMortality, numberDied, causeOfDeath),
                    editRecordMortality to E.of(tvEditDateMortality, tvEditNumberDied, tvEditCauseOfDeath))),
            S(Sales::class, 1, FAB.of(fabSales) + T.of(totalSales, saleDate, saleItem, saleAmount, saleQty, saleRate) +
                ELV.of(expandableLvSales) + IB.of(editSale, deleteSale),
                mapOf(fabSales to E.of(etSaleDate, etSaleItem, etSaleQuantity, etSaleRate) + EditText::class.of(etSaleItemName),
                    editSale to E.of(editSaleDate, editSaleItem, editSaleQuantity, editSaleRate))),
            S(Vaccination::class, 2, AD.of(adViewVaccination) + ListView::class.of(lvVaccination) +
                T.of(batchNameVaccination, eventTitle, eventVaccination, eventDate, eventDays)),
            S(Tips::class, 0, AD.of(adViewTips) + ViewPager::class.of(viewPager) + TabLayout::class.of(tabs) +
                ImageView::class.of(ivTip) + T.of(tvTip)),
        )
        // Flag 1 is PackageManager.GET_ACTIVITIES. Comparing the sorted names means every declared
        // activity has exactly one entry here and the table names no undeclared one.
        assertEquals(app.packageManager.getPackageInfo(app.packageName, 1).activities.map { it.name }.sorted(),
            screens.map { it.cls.java.name }.sorted())

        for (s in screens) {
            val intent = Intent(app, s.cls.java)
            // Every screen gets the same batch, the one holding the records above.
            if (s.extras > 0) intent.putExtra("batch_id", b)
            if (s.extras > 1) intent.putExtra("batch_name", "A")
            val ctl = Robolectric.buildActivity(s.cls.java, intent).setup()
            val a = ctl.get()
            // Expanding group 0 of each expandable list lays out its child row, where the edit and
            // delete buttons are found.
            s.views.filter { it.second == ELV.java }.forEach { a.findViewById<ExpandableListView>(it.first).expandGroup(0) }
            // Idling lets the expansion and any pending work settle before the lookups.
            Farm.idle()
            check(s.cls.simpleName, s.views) { a.findViewById(it) }
            for ((opener, fields) in s.opens) {
                // Resetting means the latest dialog can only be one this opener shows, which gives
                // the not-null check its meaning.
                ShadowDialog.reset()
                // An opener id with no view in the screen, such as menu_editProfile, is clicked as
                // an options menu item instead.
                a.findViewById<View>(opener)?.performClick() ?: shadowOf(a).clickMenuItem(opener)
                Farm.idle()
                val dialog = ShadowDialog.getLatestDialog()
                assertNotNull("${s.cls.simpleName} $opener", dialog)
                check("${s.cls.simpleName} dialog", fields) { dialog.findViewById(it) }
                dialog.dismiss()
            }
            ctl.pause().stop().destroy()
        }
    }
}
