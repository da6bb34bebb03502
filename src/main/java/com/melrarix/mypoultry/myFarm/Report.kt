/*
 * Builds the farm summary screen. It reads the logged-in user id from the login preferences and
 * loads that user's batches, sales, expenses, egg and mortality records through their
 * repositories. onCreate then sums them and writes the totals into text views. All of this runs
 * once at creation, so the figures do not refresh while the screen stays open.
 */
package com.melrarix.mypoultry.myFarm

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.melrarix.mypoultry.R
import com.melrarix.mypoultry.myFarm.batches.BatchRepo
import com.melrarix.mypoultry.myFarm.eggs.EggsRepo
import com.melrarix.mypoultry.myFarm.expenses.ExpensesRepo
import com.melrarix.mypoultry.myFarm.mortality.MortalityRepo
import com.melrarix.mypoultry.myFarm.sales.SalesRepo

class Report : AppCompatActivity() {

    private lateinit var sp: SharedPreferences
    private lateinit var batchRepo: BatchRepo
    private lateinit var salesRepo: SalesRepo
    private lateinit var expensesRepo: ExpensesRepo
    private lateinit var eggsRepo: EggsRepo
    private lateinit var mortalityRepo: MortalityRepo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report)

        sp = getSharedPreferences("login", Context.MODE_PRIVATE)

        batchRepo = BatchRepo(this)
        salesRepo = SalesRepo(this)
        expensesRepo = ExpensesRepo(this)
        eggsRepo = EggsRepo(this)
        mortalityRepo = MortalityRepo(this)

        // Defaults to 0 when no user is stored, and then every repository is queried with id 0.
        val userId = sp.getInt("logged", 0)
        // Batch
        val batchList = batchRepo.getAllBatches(userId.toString(), 1)
        // Sale
        val saleList = salesRepo.getAllSaleRecords(userId)
        val birdsList = salesRepo.getBirdsSold(userId)
        val eggsSoldList = salesRepo.getEggsSold(userId)
        // Expenses
        val expenseList = expensesRepo.getAllExpenseRecords(userId)
        // Eggs
        val eggList = eggsRepo.getAllEggsRecords(userId)
        // Mortality
        val mortalityList = mortalityRepo.getAllMortalityRecords(userId)


        // Batch
        var totalBirds = 0
        // Every record field read with !! below must be non-null, or onCreate throws.
        for (i in batchList.indices) {
            val numberOfBirds = batchList[i].nBirds!!
            totalBirds += numberOfBirds
        }

        // Sales
        var totalIncome = 0
        for (i in saleList.indices) {
            // Income per sale is quantity times rate: 20 birds at 300 adds 6000.
            val amount = saleList[i].quantity!! * saleList[i].rate!!
            totalIncome += amount
        }

        var totalBirds_sold = 0
        for (i in birdsList.indices) {
            totalBirds_sold += birdsList[i]
        }

        var totalEggs_sold = 0
        for (i in eggsSoldList.indices) {
            totalEggs_sold += eggsSoldList[i]
        }

        //Expenses
        var totalExpense = 0
        for (i in expenseList.indices) {
            val amount = expenseList[i].amount!!
            totalExpense += amount
        }
        // Eggs

        var totalEggs = 0
        var totalDamagedEggs = 0

        for (i in eggList.indices) {
            // numberOfEggs and damagedEggs are kept apart. Eggs collected is shown as their sum,
            // while available stock subtracts sales from numberOfEggs alone.
            totalEggs += eggList[i].numberOfEggs!!
            totalDamagedEggs += eggList[i].damagedEggs!!
        }

        // Goes negative if more eggs were recorded as sold than as good eggs collected.
        val availableEggs = totalEggs - totalEggs_sold


        // Mortality
        var totalDeaths = 0.0
        for (i in mortalityList.indices) {
            val numberDied = mortalityList[i].numberDied!!
            totalDeaths += numberDied
        }
        // Deaths as a share of all birds ever held: 10 deaths, 40 sold and 150 live gives 10 / 200
        // * 100 = 5.0. The guard returns 0.0 when there are no deaths, which also avoids 0 / 0.
        val mortalityRate = if (totalDeaths > 0) (totalDeaths / (totalBirds_sold + totalDeaths + totalBirds)) * 100 else 0.0


        // Display
        findViewById<TextView>(R.id.stat_totalSales).text = getString(R.string.stat_setCosts, totalIncome)
        findViewById<TextView>(R.id.stat_totalExpenses).text = getString(R.string.stat_setCosts, totalExpense)
        // Profit is income minus expenses and is negative when costs exceed sales.
        findViewById<TextView>(R.id.stat_profit).text = getString(R.string.stat_setCosts, (totalIncome - totalExpense))

        findViewById<TextView>(R.id.stat_eggsCollected).text = (totalEggs + totalDamagedEggs).toString()
        findViewById<TextView>(R.id.stat_eggsDamaged).text = totalDamagedEggs.toString()
        findViewById<TextView>(R.id.stat_eggsSold).text = totalEggs_sold.toString()
        findViewById<TextView>(R.id.stat_eggsAvailable).text = availableEggs.toString()
        findViewById<TextView>(R.id.stat_mortalityRate).text = getString(R.string.stat_setMortalityRate, mortalityRate)
        findViewById<TextView>(R.id.stat_deaths).text = totalDeaths.toInt().toString()
        findViewById<TextView>(R.id.stat_birdsSold).text = totalBirds_sold.toString()
        findViewById<TextView>(R.id.stat_birdsLive).text = totalBirds.toString()

    }
}
