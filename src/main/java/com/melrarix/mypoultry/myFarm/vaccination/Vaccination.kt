/*
 * Shows one batch's vaccination schedule. It reads the batch id and name from the launching
 * intent's extras, loads that batch's vaccines through VaccinationRepo and passes them to a
 * VaccinationAdapter for the list view. It also loads a banner ad and closes the screen when the
 * action bar's up arrow is tapped.
 */
package com.melrarix.mypoultry.myFarm.vaccination

import android.os.Bundle
import android.view.MenuItem
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.melrarix.mypoultry.R

class Vaccination : AppCompatActivity(){
    private lateinit var mAdView : AdView
    private lateinit var vaccineList : ArrayList<VaccinationModel>
    private lateinit var vaccinationRepo: VaccinationRepo

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vaccination)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        // banner ad

        mAdView = AdView(this)
        mAdView.adSize = AdSize.BANNER
        mAdView.adUnitId = "YOUR_AD_UNIT_ID"

        mAdView = findViewById(R.id.adViewVaccination)



        val adRequestBanner = AdRequest.Builder().build()
        mAdView.loadAd(adRequestBanner)

        vaccinationRepo = VaccinationRepo(this)

        val bundle = intent.extras
        // Extras must be present because of !!; a missing batch_id becomes 0 and a missing name
        // shows "Batch".
        val batchId = bundle!!.getInt("batch_id", 0)
        val batchName = bundle.getString("batch_name", "Batch")
        findViewById<TextView>(R.id.batchNameVaccination)!!.text = batchName

        // The id goes in as a string because the repo binds it as a query selection argument.
        vaccineList = vaccinationRepo.getAllVaccines(batchId.toString())

        val adapter = VaccinationAdapter(this, vaccineList)
        findViewById<ListView>(R.id.lvVaccination).adapter = adapter
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
// handle arrow click here
        if (item.itemId == android.R.id.home) {
            // finish closes this activity and returns to the screen that opened it.
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

}
