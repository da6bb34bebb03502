/*
 * Shows farming tips as swipeable pages with matching tabs, plus a banner ad. onCreate enables the
 * action bar's Up button and loads an ad request into the layout's ad view. setupViewPager then
 * fills a TipsAdapter with eight TipsPager fragments, each given an image resource and a text
 * string, and attaches it to the ViewPager. The TabLayout is linked to the same pager, so tab
 * titles come from the adapter and selecting a tab moves the pager to that position.
 */
package com.melrarix.mypoultry.poultryTips

import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.material.tabs.TabLayout
import com.melrarix.mypoultry.R

class Tips:AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tips)

        if (supportActionBar != null) {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setDisplayShowHomeEnabled(true)
        }

        val adView = AdView(this)
        adView.adSize = AdSize.BANNER
        adView.adUnitId = "ca-app-pub-0000000000000000/0000000000"
        // The banner that gets the request is the one declared in the layout, and this line
        // assigns the lateinit field before loadAd uses it.
        mAdView = findViewById(R.id.adViewTips)
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        setupViewPager(viewPager = viewPager)
        val tabLayout = findViewById<TabLayout>(R.id.tabs)
        // Tabs are built from the adapter's page titles, here the eight strings passed to
        // addFragment.
        tabLayout.setupWithViewPager(viewPager)

        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab?) {
                if (tab != null) {
                    // Moves the pager to the chosen tab's index; a null tab is ignored.
                    viewPager.currentItem = tab.position
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Respond to the action bar's Up/Home button
        when (item.itemId) {
            android.R.id.home -> {
                // Up closes this activity; super is still called and its result returned.
                finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupViewPager(viewPager: ViewPager?) {
        val adapter =
            TipsAdapter(supportFragmentManager)

        // Each page's fields are set before addFragment. The order of the addFragment calls fixes
        // both page and tab order, starting with fowl management at position 0 and ending with
        // vaccination at position 7.
        val fowlManagement = TipsPager()
        fowlManagement.image = R.drawable.fowl_management
        fowlManagement.content = resources.getString(R.string.fowl_management_tips)
        adapter.addFragment(fowlManagement, getString(R.string.fowl_management))

        val shedTips = TipsPager()
        shedTips.image = R.drawable.poultry_shed
        shedTips.content = resources.getString(R.string.shed_tips)
        adapter.addFragment(shedTips, getString(R.string.poultry_shed))

        val ventilationTips = TipsPager()
        ventilationTips.image = R.drawable.ventilation
        ventilationTips.content = resources.getString(R.string.ventilation_tips)
        adapter.addFragment(ventilationTips, getString(R.string.ventilation))

        val spacingTips = TipsPager()
        spacingTips.image = R.drawable.spacing
        spacingTips.content = resources.getString(R.string.spacing_tips)
        adapter.addFragment(spacingTips, getString(R.string.spacing))

        val feedingTips = TipsPager()
        feedingTips.image = R.drawable.feeding
        feedingTips.content = resources.getString(R.string.poultry_feeding_tips)
        adapter.addFragment(feedingTips, getString(R.string.poultry_feeding))

        val equipmentTips = TipsPager()
        equipmentTips.image = R.drawable.equipment
        equipmentTips.content = resources.getString(R.string.poultry_equipment_tips)
        adapter.addFragment(equipmentTips, getString(R.string.poultry_equipment))

        val signsAndSymptoms = TipsPager()
        signsAndSymptoms.image = R.drawable.signs_symptoms
        signsAndSymptoms.content = resources.getString(R.string.signs_and_symptoms_tips)
        adapter.addFragment(signsAndSymptoms, getString(R.string.poultry_diseases_signs_and_symptoms))

        val vaccinationTips = TipsPager()
        vaccinationTips.image = R.drawable.vaccination
        vaccinationTips.content = resources.getString(R.string.vaccination_tips)
        adapter.addFragment(vaccinationTips, getString(R.string.vaccination_disease_prevention))

        // If viewPager is null, the adapter is built but never attached.
        viewPager?.adapter = adapter
    }

    /**
     * Assigned in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var mAdView: AdView
}
