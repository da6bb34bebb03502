/*
 * Shows the feeding stages of one batch. It reads batch_id and batch_name from the launching
 * intent's extras, puts the name in the header, and loads that batch's stages through FeedingRepo
 * into a FeedingAdapter for the ListView. It also initializes mobile ads and loads a banner
 * request into adViewFeeding.
 */
package com.melrarix.mypoultry.myFarm.feeding

import android.os.Bundle
import android.view.MenuItem
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.melrarix.mypoultry.R

class Feeding : AppCompatActivity() {
    private lateinit var feedingRepo: FeedingRepo

    private lateinit var feedsList: ArrayList<FeedingModel>
    private lateinit var mAdView: AdView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feeding)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        MobileAds.initialize(this) {}

        val adView = AdView(this)
        adView.adSize = AdSize.BANNER
        adView.adUnitId = "ca-app-pub-0000000000000000/0000000000"

        mAdView = findViewById(R.id.adViewFeeding)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        feedingRepo = FeedingRepo(this)

        // The activity must be started with extras, or the !! operator throws. A missing batch_id
        // becomes 0 and a missing batch_name becomes "Batch".
        val extras = intent.extras!!
        val batchId = extras.getInt("batch_id", 0)
        val batchName = extras.getString("batch_name", "Batch")

        findViewById<TextView>(R.id.batchNameFeeding).text = batchName

        // The list is loaded once in onCreate, so it reflects the table only as it was when the
        // screen was created.
        feedsList = feedingRepo.getAllFeeds(batchId.toString())
        val adapter = FeedingAdapter(this, feedsList)
        findViewById<ListView>(R.id.lvFeeding).adapter = adapter
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // android.R.id.home is the up arrow enabled in onCreate, and finishing the activity
        // returns to the previous screen.
        if (item.itemId == android.R.id.home)
            finish()
        return super.onOptionsItemSelected(item)
    }
}
