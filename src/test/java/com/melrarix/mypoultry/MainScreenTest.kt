/*
 * Robolectric tests that drive the main screen through its navigation drawer and bottom
 * navigation, checking the screen each item starts, the share and rate intents, how the back
 * button handles the drawer and the exit dialog, and the report's totals. The field main holds the
 * main activity, which drawer builds on first use. opened then takes the next intent main started,
 * so it must run straight after the action that starts a screen. Report records are written
 * through the repositories, and the main activity is rebuilt afterwards so the report started from
 * it reads them.
 */
package com.melrarix.mypoultry

import android.content.Intent
import android.content.pm.*
import android.net.Uri
import android.os.SystemClock
import android.widget.*
import androidx.appcompat.app.*
import androidx.core.view.GravityCompat.START
import androidx.drawerlayout.widget.DrawerLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.melrarix.mypoultry.Farm.app
import com.melrarix.mypoultry.Farm.day
import com.melrarix.mypoultry.Farm.positive
import com.melrarix.mypoultry.R.id.*
import com.melrarix.mypoultry.contact.*
import com.melrarix.mypoultry.myFarm.Report
import com.melrarix.mypoultry.myFarm.batches.*
import com.melrarix.mypoultry.myFarm.eggs.*
import com.melrarix.mypoultry.myFarm.expenses.*
import com.melrarix.mypoultry.myFarm.mortality.*
import com.melrarix.mypoultry.myFarm.sales.*
import com.melrarix.mypoultry.poultryTips.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /**
     * Expected as the shared text, as part of the ContactUs text and as the fallback target of
     * rate us.
     */
    private val store = "http://play.google.com/store/apps/details?id=com.melrarix.mypoultry"
    /**
     * drawer sets this on the first call in a test, and reportShowsTheUsersFigures assigns it
     * directly, twice.
     */
    private lateinit var main: MainActivity

    /** Picks [item] in the main screen's drawer. */
    private fun drawer(item: Int) {
        // The first call in a test logs a user in and builds the main activity. Later calls reuse
        // it, so every started intent is queued on the same activity for opened to read.
        if (!::main.isInitialized) { Farm.loggedInUser(); main = Farm.main().get() }
        main.findViewById<NavigationView>(nav_view).menu.performIdentifierAction(item, 0)
    }

    /**
     * Pops the next intent main started and asserts it targets cls. It then builds and sets up
     * that activity from the same intent, so any extras reach it.
     */
    private fun <T : AppCompatActivity> opened(cls: Class<T>): T {
        val started = shadowOf(main).nextStartedActivity
        assertEquals(cls.name, started.component!!.className)
        return Robolectric.buildActivity(cls, started).setup().get()
    }

    @Test
    fun contactAndAboutOpenAndUpClosesThem() {
        // Each entry holds a drawer item, the screen it must open, and a text view id paired with
        // a string that view must contain.
        for ((item, cls, text) in listOf(Triple(nav_contactus, ContactUs::class.java, contactText to store),
                Triple(nav_about, AboutUs::class.java, aboutText to "poultry farm"))) {
            drawer(item)
            val screen = opened(cls)
            assertTrue(screen.findViewById<TextView>(text.first).text.contains(text.second))
            // The infix and binds tighter than !=, so this tests the home-as-up bit of the display
            // options.
            assertTrue(screen.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)
            shadowOf(screen).clickMenuItem(android.R.id.home)
            assertTrue(screen.isFinishing)
        }
    }

    @Test
    fun gettingStartedShowsEightTipPages() {
        drawer(nav_started)
        val tips = opened(Tips::class.java)
        val pager = tips.findViewById<ViewPager>(viewPager)
        val tabs = tips.findViewById<TabLayout>(R.id.tabs)
        assertEquals(8, pager.adapter!!.count)
        assertEquals(8, tabs.tabCount)
        // Selects each tab in turn. Idling lets the pager move and its fragment create a view
        // before requireView, which throws if there is none.
        val seen = (0 until 8).map { i ->
            tabs.getTabAt(i)!!.select()
            Farm.idle()
            assertEquals(i, pager.currentItem)
            val page = (pager.adapter as TipsAdapter).getItem(i).requireView()
            val text = page.findViewById<TextView>(tvTip).text.toString()
            assertTrue(text.length > 100)
            Triple(tabs.getTabAt(i)!!.text.toString(), text, shadowOf(page.findViewById<ImageView>(ivTip).drawable).createdFromResId)
        }
        // The count is 24 only if no value in the eight triples equals another, so a title
        // repeated as a tip text would also fail.
        assertEquals(24, seen.flatMap { it.toList() }.toSet().size) // 8 distinct titles, texts, images
    }

    @Test
    fun shareRateAndBack() {
        drawer(nav_share)
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // Share goes through a chooser, and the real send intent is its EXTRA_INTENT extra.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(listOf(Intent.ACTION_SEND, "text/plain", store), listOf(send.action, send.type, send.getStringExtra(Intent.EXTRA_TEXT)))

        drawer(nav_rateus)
        assertEquals("market://details?id=com.melrarix.mypoultry", shadowOf(main).nextStartedActivity.dataString)
        // no store app, only a browser
        shadowOf(app as android.app.Application).checkActivities(true)
        // With checkActivities on, starting an intent that no handler resolves throws, so the
        // market intent fails. A handler is registered only for the store page URL.
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(store)),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "b"; name = "B" } })
        // The second rate-us tap must fall back to the store page URL once the market intent
        // cannot start.
        drawer(nav_rateus)
        assertEquals(store, shadowOf(main).nextStartedActivity.dataString)

        val layout = main.findViewById<DrawerLayout>(drawer_layout)
        layout.openDrawer(START, false)
        // Clears earlier dialogs so the null check below sees only what this back press shows.
        ShadowDialog.reset()
        main.onBackPressed()
        // nothing draws here: step the slide by hand
        repeat(50) { Farm.idle(); SystemClock.sleep(20); layout.computeScroll() }
        // Fifty steps of 20 ms, about a second, let the close slide finish. The first back press
        // must only close the drawer, with no dialog.
        assertFalse(layout.isDrawerOpen(START))
        assertNull(ShadowDialog.getLatestDialog())
        // Once the drawer is closed, back asks before leaving, and the activity finishes only when
        // the dialog's positive button is pressed.
        main.onBackPressed()
        val ask = Farm.latestDialog()
        assertEquals("Are you sure you want to close the app?", ask.findViewById<TextView>(android.R.id.message).text)
        assertFalse(main.isFinishing)
        ask.positive()
        assertTrue(main.isFinishing)
    }

    @Test
    fun reportShowsTheUsersFigures() {
        val user = Farm.loggedInUser()
        // a new user with no birds has a mortality rate of nought
        main = Farm.main().get()
        main.findViewById<BottomNavigationView>(nav_view_bottom).selectedItemId = navigation_report
        assertEquals("0.00%", opened(Report::class.java).findViewById<TextView>(stat_mortalityRate).text.toString())
        val a = Farm.createBatch("A")
        val b = Farm.createBatch("B", "Layers", birds = 50)
        // stored as the record screens do, lowering the batch's birds
        fun birds(batch: Int, n: Int) = BatchRepo(app).updateBirds(BatchModel().apply { batchId = batch; nBirds = n })
        fun sale(batch: Int, what: String, qty: Int, price: Int) = SalesRepo(app).insertSale(SalesModel().apply {
            userId = user; batchId = batch; dateEntered = day(); item = what; quantity = qty; rate = price })
        fun died(batch: Int, n: Int) = MortalityRepo(app).insertMortalityRecord(MortalityModel().apply {
            userId = user; batchId = batch; dateEntered = day(); numberDied = n; deathCause = "Cold" })
        // The 999 expense belongs to user + 1, so the 500 expected below shows the report counts
        // only the logged-in user's expenses.
        ExpensesRepo(app).insertExpense(ExpensesModel(null, user, a, day(), "Feed", 500))
        ExpensesRepo(app).insertExpense(ExpensesModel(null, user + 1, b, day(), "Other", 999))
        // Sixty-five eggs with 3 damaged give the report's 68 collected (65 + 3). After the 30
        // sold, 35 remain available (65 − 30).
        EggsRepo(app).insertEggs(EggsModel(null, user, b, 65, 3, day()))
        sale(a, "Chicken", 10, 300); birds(a, 90)
        sale(b, "Eggs", 30, 15)
        sale(a, "Manure/Litter", 2, 100)
        died(a, 5); birds(a, 85)
        died(b, 2); birds(b, 48)

        // A fresh main activity is built so that selecting Report starts a new Report that reads
        // the records just stored.
        main = Farm.main().get()
        main.findViewById<BottomNavigationView>(nav_view_bottom).selectedItemId = navigation_report
        val report = opened(Report::class.java)
        // Sales are 10×300 + 30×15 + 2×100 = 3650, and less the 500 expenses the profit is 3150.
        // Deaths are 5 + 2 = 7, and birds sold counts only the Chicken sale, 10. Live birds are 85
        // + 48 = 133, and 7 deaths out of 150 (133 + 7 + 10) is 4.67%.
        assertEquals(listOf("3650", "500", "3150", "68", "3", "30", "35", "4.67%", "7", "10", "133"),
            listOf(stat_totalSales, stat_totalExpenses, stat_profit, stat_eggsCollected, stat_eggsDamaged, stat_eggsSold,
                stat_eggsAvailable, stat_mortalityRate, stat_deaths, stat_birdsSold, stat_birdsLive)
                .map { report.findViewById<TextView>(it).text.toString() })
    }
}
