/*
 * Shows a summary screen for one batch, picked by the int extra batch_id of the launching intent.
 * onCreate loads the banner ad and creates one repository per record kind. It then calls loadData,
 * which reads the batch and its vaccination, feeding, expense, sales and mortality records, adds
 * them up into totals and fills the TextViews. loadData runs again on every onResume, so edits
 * made on a child screen show up when the user comes back. Tapping a section or a menu item opens
 * another screen and passes batch_id along; some screens also get batch_name.
 */
package com.melrarix.mypoultry.myFarm.batches

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.melrarix.mypoultry.Helper
import com.melrarix.mypoultry.R
import com.melrarix.mypoultry.myFarm.eggs.Eggs
import com.melrarix.mypoultry.myFarm.expenses.Expenses
import com.melrarix.mypoultry.myFarm.feeding.Feeding
import com.melrarix.mypoultry.myFarm.feeding.FeedingRepo
import com.melrarix.mypoultry.myFarm.expenses.ExpensesRepo
import com.melrarix.mypoultry.myFarm.mortality.Mortality
import com.melrarix.mypoultry.myFarm.mortality.MortalityRepo
import com.melrarix.mypoultry.myFarm.sales.Sales
import com.melrarix.mypoultry.myFarm.sales.SalesRepo
import com.melrarix.mypoultry.myFarm.vaccination.Vaccination
import com.melrarix.mypoultry.myFarm.vaccination.VaccinationRepo

class BatchActivity : AppCompatActivity() {
    private lateinit var mAdView : AdView
    /**
     * Each lateinit repository is assigned in onCreate before the first loadData call. Reading one
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var feedingRepo: FeedingRepo
    private lateinit var batchRepo: BatchRepo
    private lateinit var vaccinationRepo: VaccinationRepo
    private lateinit var expensesRepo: ExpensesRepo
    private lateinit var salesRepo: SalesRepo
    private lateinit var mortalityRepo: MortalityRepo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_batch)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // Initialize Mobile Ads SDK
        MobileAds.initialize(this) {}

        val adView = AdView(this)

        adView.apply {
            adSize = AdSize.BANNER
            adUnitId = "ca-app-pub-0000000000000000/0000000000"
        }

        //Initialize AdView Widget
        mAdView = findViewById(R.id.adViewBatch)

        //Load AdView With Advertisement
        val adRequest = AdRequest.Builder().build()
        // The banner that loads is the adViewBatch view from the layout, and the request carries
        // no targeting options.
        mAdView.loadAd(adRequest)

        // The repositories take the activity as their Context. They must exist before loadData
        // below, which queries all of them.
        batchRepo = BatchRepo(this)
        vaccinationRepo = VaccinationRepo(this)
        feedingRepo = FeedingRepo(this)
        expensesRepo = ExpensesRepo(this)
        salesRepo = SalesRepo(this)
        mortalityRepo = MortalityRepo(this)

        // onResume always follows onCreate, so loadData runs twice on the first launch.
        loadData()



    }

    override fun onResume() {
        super.onResume()
        // This refresh picks up records added or edited on the screens opened from here.
        loadData()

    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_batch, menu)
        return true
    }


    /**
     * The up arrow finishes the activity, and both menu entries open a screen with this batch_id.
     * In every case the result of super is returned, handled or not.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.menu_batchDetails -> {
                val extras = intent.extras
                // The !! throws NullPointerException if the intent has no extras. If the extras
                // lack the batch_id key, the id is 0.
                val batchId = extras!!.getInt("batch_id", 0)
                val intent2 = Intent(this, BatchDetails::class.java)
                intent2.putExtra("batch_id", batchId)
                startActivity(intent2)
            }
            R.id.menu_editBatch -> {
                val extras = intent.extras
                val batchId = extras!!.getInt("batch_id", 0)
                val intent2 = Intent(this, EditBatch::class.java)
                intent2.putExtra("batch_id", batchId)
                startActivity(intent2)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Finds every view, queries each repository for this batch and writes the results. It also
     * attaches click listeners to the section layouts.
     */
    private fun loadData(){
        val batchName = findViewById<TextView>(R.id.tvBatchName)
        val nextVaccination = findViewById<TextView>(R.id.tvNextVaccination)
        val stageFeeding = findViewById<TextView>(R.id.tvStageFeeding)
        val totalExpenses = findViewById<TextView>(R.id.tvTotalExpenses)
        val totalSales = findViewById<TextView>(R.id.tvTotalSales)
        val trayEggs = findViewById<TextView>(R.id.tvTrayEggs)
        val mortalityRate = findViewById<TextView>(R.id.tvMortalityRate)
        val batchOld = findViewById<TextView>(R.id.tvBatchOld)

        //Pass values from previous activity
        val extras = intent.extras
        val batchId = extras!!.getInt("batch_id", 0)

        //Initialise Data
        val batch = batchRepo.getBatch(batchId.toString())
        val old = Helper.getBatchOld(batch.batchOld)

        val name = batch.name

        // Set  data
        batchOld.text = old
        batchName.text = name

        // Every repository query takes the id as a String, so the Int is converted for each call.
        val nextEvent = vaccinationRepo.getNextEvent(batchId.toString())
        val nextFeed = feedingRepo.getNextFeed(batchId.toString())
        val expenses = expensesRepo.getAllExpenses(batchId.toString())
        val sales = salesRepo.getAllSales(batchId.toString())
        val mortalities = mortalityRepo.getAllMortalityRecords(batchId.toString())

        // Sums every expense amount. The size check only skips the loop, so an empty list leaves
        // 0, while a null list or a null amount throws.
        var expensesTotal = 0
        if (expenses!!.size > 0) {
            for (i in expenses.indices) {
                val amount : Int = expenses[i].amount!!
                expensesTotal += amount
            }
        }

        var salesTotal = 0
        if (sales!!.size > 0) {
            for (i in sales.indices) {
                // Each sale adds quantity times rate. For example, 12 birds at rate 400 add 4800
                // to the total.
                val sale = sales[i].quantity!! * sales[i].rate!!
                salesTotal += sale
            }
        }

        // Counts all recorded deaths by summing numberDied. The screen shows this count, not a
        // ratio to the flock size.
        var totalDied = 0
        if (mortalities!!.size > 0) {
            for (i in mortalities.indices) {
                val died : Int= mortalities[i].numberDied!!
                totalDied += died
            }
        }
        //egg trays of 30 and remainder
        val totalEggs  = batch.totalEggs
        // Splits the eggs into trays of 30: 95 eggs give 95 / 30 = 3 trays and 95 % 30 = 5 loose
        // eggs. A null totalEggs makes both values null.
        val trays: Int? = totalEggs?.div(30)
        val eggs: Int? = totalEggs?.rem(30)

        //set data
        nextVaccination.text = nextEvent
        stageFeeding.text = nextFeed
        totalExpenses.text = getString(R.string.setTotals, expensesTotal)
        totalSales.text = getString(R.string.setTotals, salesTotal)
        // trays and eggs go into the format string as they are, including when they are null.
        trayEggs.text = getString(R.string.setEggs, trays, eggs)
        mortalityRate.text = getString(R.string.setMortality, totalDied)

        // These listeners are set again on every loadData call, replacing the old ones, and they
        // capture this call's batchId and name.
        val batchDetails = findViewById<RelativeLayout>(R.id.lvBatchDetails)
        batchDetails.setOnClickListener {
            val intent2 = Intent(this, BatchDetails::class.java)
            intent2.putExtra("batch_id", batchId)
            startActivity(intent2)
        }

        // Expenses, Vaccination and Feeding also receive batch_name. Sales, Mortality, Eggs and
        // BatchDetails receive only batch_id.
        val lExpenses = findViewById<LinearLayout>(R.id.lvExpenses)
        lExpenses.setOnClickListener {
            val intent2 = Intent(this, Expenses::class.java)
            intent2.putExtra("batch_id", batchId)
            intent2.putExtra("batch_name", name)
            startActivity(intent2)
        }

        val lSales = findViewById<LinearLayout>(R.id.lvSales)
        lSales.setOnClickListener{
            val intent2 = Intent(this, Sales::class.java)
            intent2.putExtra("batch_id", batchId)
            startActivity(intent2)
        }

        val lVaccination = findViewById<LinearLayout>(R.id.lvVaccination)
        lVaccination.setOnClickListener{
            val intent2 = Intent(this, Vaccination::class.java)
            intent2.putExtra("batch_id", batchId)
            intent2.putExtra("batch_name", name)
            startActivity(intent2)
        }

        val lFeeding = findViewById<LinearLayout>(R.id.lvFeeding)
        lFeeding.setOnClickListener{
            val intent2 = Intent(this, Feeding::class.java)
            intent2.putExtra("batch_id", batchId)
            intent2.putExtra("batch_name", name)
            startActivity(intent2)
        }

        val lMortality = findViewById<LinearLayout>(R.id.lvMortality)
        lMortality.setOnClickListener{
            val intent2 = Intent(this, Mortality::class.java)
            intent2.putExtra("batch_id", batchId)
            startActivity(intent2)
        }

        val lEggs = findViewById<LinearLayout>(R.id.lvEggs)
        lEggs.setOnClickListener{
            val intent2 = Intent(this, Eggs::class.java)
            intent2.putExtra("batch_id", batchId)
            startActivity(intent2)
        }
    }
}
