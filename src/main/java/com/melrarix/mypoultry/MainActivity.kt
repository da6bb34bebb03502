/*
 * Hosts the app's main screen: a toolbar, a side drawer, a bottom bar and a fragment area that
 * shows either an empty-state fragment or the batch list for the user id stored in the "login"
 * preferences. Menu, drawer and bottom-bar selections open other activities, run share and rate
 * intents, or show a logout dialog that resets that stored id to 0. The non-private methods serve
 * batch creation: createNewBatch saves a batch from form fields and returns its id, and
 * createRelatedData uses such an id to write a pending row plus breed-specific vaccination and
 * feeding schedules. Each scheduled vaccination also gets an alarm through reminder and
 * setReminder.
 */
package com.melrarix.mypoultry

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.TextView

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.analytics.FirebaseAnalytics
import com.melrarix.mypoultry.account.Login
import com.melrarix.mypoultry.account.MyProfile
import com.melrarix.mypoultry.contact.AboutUs
import com.melrarix.mypoultry.contact.ContactUs
import com.melrarix.mypoultry.myFarm.MyAlarmManager
import com.melrarix.mypoultry.myFarm.Report
import com.melrarix.mypoultry.myFarm.batches.BatchFragment
import com.melrarix.mypoultry.myFarm.batches.BatchModel
import com.melrarix.mypoultry.myFarm.batches.BatchRepo
import com.melrarix.mypoultry.myFarm.batches.archived.ArchivedBatches
import com.melrarix.mypoultry.myFarm.feeding.FeedingModel
import com.melrarix.mypoultry.myFarm.feeding.FeedingRepo
import com.melrarix.mypoultry.myFarm.pending.PendingModal
import com.melrarix.mypoultry.myFarm.pending.PendingRepo
import com.melrarix.mypoultry.myFarm.vaccination.VaccinationModel
import com.melrarix.mypoultry.myFarm.vaccination.VaccinationRepo
import com.melrarix.mypoultry.poultryTips.Tips

import java.util.Calendar

/**
 * Implements the drawer's item listener itself, so onNavigationItemSelected below receives the
 * side-drawer clicks, while the bottom bar uses the separate listener field.
 */
class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    private var mFirebaseAnalytics: FirebaseAnalytics? = null
    private var textMessage: TextView? = null
    /**
     * Opened in onCreate on the "login" file; its "logged" int is the current user's id, and 0 is
     * the value written on logout and used as the default when nothing is stored.
     */
    private lateinit var sp: SharedPreferences
    private lateinit var batchRepo: BatchRepo
    /**
     * These three repositories are assigned only inside createRelatedData, so any use of them
     * before that method runs throws UninitializedPropertyAccessException.
     */
    private lateinit var pendingRepo: PendingRepo
    private lateinit var vaccinationRepo: VaccinationRepo
    private lateinit var feedingRepo: FeedingRepo
    private lateinit var mAdView: AdView
    /**
     * The return value tells the bottom bar whether to show the tapped item as selected.
     */
    private val onNavigationItemSelectedListener =
        BottomNavigationView.OnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.navigation_home -> {
                    textMessage?.setText(R.string.title_home)
                    return@OnNavigationItemSelectedListener true
                }
                // This branch has no early return, so it falls through to the final false: the
                // Report activity opens, but the bottom bar does not mark the report item as
                // selected.
                R.id.navigation_report -> {
                    textMessage?.setText(R.string.title_report)
                    val report = Intent(
                        this@MainActivity,
                        Report::class.java
                    )
                    startActivity(report)
                }
            }
            false
        }

    /**
     * Reads the logged-in user id first, because choosing the initial fragment depends on whether
     * that user has any batches.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        val navView =
            findViewById<BottomNavigationView>(R.id.nav_view_bottom)
        textMessage = findViewById(R.id.message)
        navView.setOnNavigationItemSelectedListener(onNavigationItemSelectedListener)

        /*******Analytics*******/
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
        /*****End Analytics*****/

        //banner
        MobileAds.initialize(this) { }
        val bannerId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
        mAdView = AdView(this)
        mAdView.adSize = AdSize.BANNER
        mAdView.adUnitId = bannerId
        mAdView = findViewById(R.id.adView)
        // Builds a default request and loads it into the banner taken from the layout, which is
        // the view left in mAdView after the assignments above.
        val adRequest = AdRequest.Builder().build()
        mAdView.loadAd(adRequest)

        //Shared Prefs
        sp = getSharedPreferences(
            "login",
            Context.MODE_PRIVATE
        )
        // Falls back to 0 when no user id has been stored.
        val logged = sp.getInt("logged", 0)

        //DB
        batchRepo = BatchRepo(this)
        // Only emptiness is checked here, so the fragment is chosen once per creation: with no
        // batches the empty-state fragment is shown, otherwise the batch list.
        val allBatches = batchRepo.getAllBatches(logged.toString(), 1)
        if (allBatches.isEmpty()) {
            loadFragment(NoBatches())
        } else {
            loadFragment(BatchFragment())
        }
        // NewBatchClickListener receives this activity, which gives it access to the non-private
        // batch-creation methods below.
        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener(NewBatchClickListener(this))
        val drawer =
            findViewById<DrawerLayout>(R.id.drawer_layout)
        val navigationView =
            findViewById<NavigationView>(R.id.nav_view)
        // The toggle links the toolbar's home icon to the drawer, and syncState makes the icon
        // match the drawer's current open or closed state.
        val toggle = ActionBarDrawerToggle(
            this,
            drawer,
            toolbar,
            R.string.navigation_drawer_open,
            R.string.navigation_drawer_close
        )
        drawer.addDrawerListener(toggle)
        toggle.syncState()
        navigationView.setNavigationItemSelectedListener(this)
    }

    /**
     * Back first closes an open drawer, and only when the drawer is already closed does it ask
     * before finishing. Fragments are never added to a back stack, so this confirmation is what
     * stops back from leaving the app at once.
     */
    override fun onBackPressed() {
        val drawer =
            findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
        } else {
            val builder =
                AlertDialog.Builder(this)
            builder.setTitle("Close My Poultry")
            builder.setMessage("Are you sure you want to close the app?")
            builder.setPositiveButton(
                "Yes",
                DialogInterface.OnClickListener { dialog, which -> finish() })
            builder.setNegativeButton("No") { dialog, _ -> dialog.dismiss() }
            builder.show()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    /**
     * Both handled items still fall through to the superclass result, so other items, such as
     * Home/Up, keep the default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        when (item.itemId) {
            R.id.menu_logout -> showLogOutDialog()
            R.id.menu_archived -> startActivity(
                Intent(
                    this,
                    ArchivedBatches::class.java
                )
            )
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The drawer is closed after every selection, whether or not the item matched a case, and
     * returning true marks the item as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        when (item.itemId) {
            R.id.nav_logout -> showLogOutDialog()
            R.id.nav_myprofile -> startActivity(
                Intent(
                    this,
                    MyProfile::class.java
                )
            )
            R.id.nav_contactus -> startActivity(
                Intent(
                    this,
                    ContactUs::class.java
                )
            )
            R.id.nav_about -> startActivity(
                Intent(
                    this,
                    AboutUs::class.java
                )
            )
            R.id.nav_share -> shareApp()
            R.id.nav_rateus -> rateApp()
            R.id.nav_started -> startActivity(Intent(this, Tips::class.java))
        }
        val drawer =
            findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Hands a plain-text store link built from this app's package name to the system chooser, so
     * the user picks the target app.
     */
    private fun shareApp() {
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.type = "text/plain"
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Share This App")
        val appLink = "http://play.google.com/store/apps/details?id=$packageName"
        sharingIntent.putExtra(Intent.EXTRA_TEXT, appLink)
        startActivity(Intent.createChooser(sharingIntent, "Share via"))
    }

    /**
     * Tries the store's market: scheme first and falls back to the web page for the same package
     * when no app can handle it.
     */
    private fun rateApp() {
        val uri = Uri.parse("market://details?id=$packageName")
        val intent = Intent(
            Intent.ACTION_VIEW,
            uri
        )
        // NO_HISTORY keeps the store screen out of this task's history, and MULTIPLE_TASK with
        // NEW_DOCUMENT opens it as a separate task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=$packageName")
                )
            )
        }
    }

    /**
     * setCancelable(false) means the dialog is not dismissed by back or by a tap outside it, so it
     * closes only through YES or CANCEL.
     */
    private fun showLogOutDialog() {
        val builder =
            AlertDialog.Builder(this)
        builder.setCancelable(false)
        builder.setTitle("Log out")
        builder.setMessage("Are you sure you want to Log out?")
        builder.setPositiveButton("YES") { dialog, id ->
            val login = Intent(this, Login::class.java)
            // Resetting the stored id to 0 happens before Login starts. apply updates the
            // in-memory preferences immediately and writes to disk in the background.
            sp.edit().putInt("logged", 0).apply()
            startActivity(login)
            // Finishing removes this screen, so back from Login does not return to the logged-in
            // view.
            finish()
        }
        builder.setNegativeButton("CANCEL") { dialog, _ -> dialog.dismiss() }
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * Swaps whatever is in the container for the given fragment without adding a back stack entry,
     * so back never returns to the previous fragment.
     */
    private fun loadFragment(fragment: Fragment) {
        // get the FragmentManager
        val fm = supportFragmentManager
        // create a FragmentTransaction to begin the transaction and replace the Fragment
        val fragmentTransaction = fm.beginTransaction()
        // replace the FrameLayout with new Fragment
        fragmentTransaction.replace(R.id.mainContainer, fragment, null)
        // commit is asynchronous: the new fragment is attached on a later pass of the main thread,
        // not before this method returns.
        fragmentTransaction.commit()
    }

    /**
     * Anchors a popup to the breed field and writes the chosen breed's string resource into it.
     * The listener returns true, so every click counts as handled and the popup closes.
     */
    fun showBreedMenu(breed: EditText) {
        val popupMenu = PopupMenu(this, breed)
        popupMenu.menuInflater.inflate(R.menu.menu_breads, popupMenu.menu)
        popupMenu.setOnMenuItemClickListener { item ->
            when (item!!.itemId) {
                R.id.broilers -> breed.setText(getString(R.string.broilers))
                R.id.layers -> breed.setText(getString(R.string.layers))
            }
            true
        }
        popupMenu.show()
    }

    /**
     * Collects the six form fields into a BatchModel owned by the logged-in user and returns
     * whatever insertBatch returns, which createRelatedData can take as its batchId.
     */
    fun createNewBatch(
        date: TextInputEditText,
        name: TextInputEditText,
        breed: TextInputEditText,
        nBirds: TextInputEditText,
        cost: TextInputEditText,
        supplier: TextInputEditText
    ): Int {
        val dateS = date.text.toString().trim()
        val nameS = name.text.toString().trim()
        val breedS = breed.text.toString().trim()
        val nBirdsS = nBirds.text.toString().trim()
        val costS = cost.text.toString().trim()
        val supplierS = supplier.text.toString().trim()
        // Bird count and cost must parse as whole numbers; an empty or non-numeric field throws
        // NumberFormatException and nothing is inserted.
        val nBirdsI = nBirdsS.toInt()
        val costI = costS.toInt()
        val logged = sp.getInt("logged", 0)
        val batchModel = BatchModel()
        batchModel.userId = logged
        // The raw date text goes through Helper.formatDate before being stored, while
        // createRelatedData passes the unformatted text to Helper.getStage.
        batchModel.batchOld = Helper.formatDate(dateS)
        batchModel.name = nameS
        batchModel.breed = breedS
        batchModel.nBirds = nBirdsI
        batchModel.costPerBird = costI
        batchModel.supplier = supplierS
        return batchRepo.insertBatch(batchModel)
    }

    /**
     * Always writes one pending row tagged "account". Only when the trimmed breed text equals
     * "Broilers" or "Layers" exactly does it also write vaccinations, feeds and alarms; any other
     * text, including a different letter case, gets only the pending row.
     */
    fun createRelatedData(
        batchId: Int,
        date: TextInputEditText,
        batchName: String,
        breed: TextInputEditText
    ) {
        val dateS = date.text.toString().trim()
        val breedS = breed.text.toString().trim()
        // New repository instances are made on every call, replacing any from an earlier call.
        pendingRepo = PendingRepo(this)
        vaccinationRepo = VaccinationRepo(this)
        feedingRepo = FeedingRepo(this)
        val pendingModal = PendingModal()
        pendingModal.tableName = "account"
        pendingModal.batchId = batchId
        pendingRepo.insertPending(pendingModal)
        // Each vaccination stores the same Helper.getStage call that is passed to reminder, so a
        // stored date and its alarm come from identical arguments. Request codes run 1 to 5 here,
        // distinct even though "Gumburo disease" appears twice.
        if (breedS == "Broilers") {
            var vaccinationModel = VaccinationModel()
            vaccinationModel.batchId = batchId
            vaccinationModel.vaccineName = "New castle 1"
            vaccinationModel.adminDate = Helper.getStage(dateS, 0)
            vaccinationRepo.insertVaccine(vaccinationModel)
            reminder(batchId, batchName, Helper.getStage(dateS, 0), 1)

            vaccinationModel = VaccinationModel()
            vaccinationModel.batchId = batchId
            vaccinationModel.vaccineName = "New castle 2"
            vaccinationModel.adminDate = Helper.getStage(dateS, 7)
            vaccinationRepo.insertVaccine(vaccinationModel)
            reminder(batchId, batchName, Helper.getStage(dateS, 7), 2)

            vaccinationModel = VaccinationModel()
            vaccinationModel.batchId = batchId
            vaccinationModel.vaccineName = "Gumburo disease"
            vaccinationModel.adminDate = Helper.getStage(dateS, 14)
            vaccinationRepo.insertVaccine(vaccinationModel)
            reminder(batchId, batchName, Helper.getStage(dateS, 14), 3)

            vaccinationModel = VaccinationModel()
            vaccinationModel.batchId = batchId
            vaccinationModel.vaccineName = "Infectious disease"
            vaccinationModel.adminDate = Helper.getStage(dateS, 21)
            vaccinationRepo.insertVaccine(vaccinationModel)
            reminder(batchId, batchName, Helper.getStage(dateS, 21), 4)

            vaccinationModel = VaccinationModel()
            vaccinationModel.batchId = batchId
            vaccinationModel.vaccineName = "Gumburo disease"
            vaccinationModel.adminDate = Helper.getStage(dateS, 28)
            vaccinationRepo.insertVaccine(vaccinationModel)
            reminder(batchId, batchName, Helper.getStage(dateS, 28), 5)

            // Feed offsets leave no gaps: each stage ends one below where the next starts (13 then
            // 14, 27 then 28).
            var feedingModel = FeedingModel()
            feedingModel.batchId = batchId
            feedingModel.feedName = "Broiler Starter"
            feedingModel.startDate = Helper.getStage(dateS, 0)
            feedingModel.endDate = Helper.getStage(dateS, 13)
            feedingRepo.insertFeed(feedingModel)

            feedingModel = FeedingModel()
            feedingModel.batchId = batchId
            feedingModel.feedName = "Grower Mash/Broiler Starter"
            feedingModel.startDate = Helper.getStage(dateS, 14)
            feedingModel.endDate = Helper.getStage(dateS, 27)
            feedingRepo.insertFeed(feedingModel)

            feedingModel = FeedingModel()
            feedingModel.batchId = batchId
            feedingModel.feedName = "Broiler Finisher"
            feedingModel.startDate = Helper.getStage(dateS, 28)
            // The last stage's end is this literal text, not a date string, so code reading
            // endDate cannot assume a date format.
            feedingModel.endDate = "Till Sell Off"
            feedingRepo.insertFeed(feedingModel)
        } else if (breedS == "Layers") {
            var vaccinationModel = VaccinationModel()
            vaccinationModel.batchId = batchId
            vaccinationModel.vaccineName = "Mareks disease"
            vaccinationModel.adminDate = Helper.getStage(dateS, 0)
            vaccinationRepo.insertVaccine(vaccinationModel)
            reminder(batchId, batchName, Helper.getStage(dateS, 0), 1)

            vaccinationModel = VaccinationModel()
            vaccinationModel.batchId = batchId
            vaccinationModel.vaccineName = "New castle 1"
            vaccinationModel.adminDate = Helper.getStage(dateS, 7)
            vaccinationRepo.insertVaccine(vaccinationModel)
            reminder(batchId, batchName, Helper.getStage(dateS, 7), 2)

            vaccinationModel = VaccinationModel()
            vaccinationModel.batchId = batchId
            vaccinationModel.vaccineName = "Gumburo disease"
            vaccinationModel.adminDate = Helper.getStage(dateS, 14)
            vaccinationRepo.insertVaccine(vaccinationModel)
            reminder(batchId, batchName, Helper.getStage(dateS, 14), 3)

            vaccinationModel = VaccinationModel()
            vaccinationModel.batchId = batchId
            vaccinationModel.vaccineName = "Infectious disease"
            vaccinationModel.adminDate = Helper.getStage(dateS, 21)
            vaccinationRepo.insertVaccine(vaccinationModel)
            reminder(batchId, batchName, Helper.getStage(dateS, 21), 4)

            vaccinationModel = VaccinationModel()
            vaccinationModel.batchId = batchId
            vaccinationModel.vaccineName = "Gumburo disease"
            vaccinationModel.adminDate = Helper.getStage(dateS, 28)
            vaccinationRepo.insertVaccine(vaccinationModel)
            reminder(batchId, batchName, Helper.getStage(dateS, 28), 5)

            vaccinationModel = VaccinationModel()
            vaccinationModel.batchId = batchId
            vaccinationModel.vaccineName = "Fowl Pox"
            vaccinationModel.adminDate = Helper.getStage(dateS, 42)
            vaccinationRepo.insertVaccine(vaccinationModel)
            reminder(batchId, batchName, Helper.getStage(dateS, 42), 6)

            vaccinationModel = VaccinationModel()
            vaccinationModel.batchId = batchId
            vaccinationModel.vaccineName = "Fowl Typhoid"
            vaccinationModel.adminDate = Helper.getStage(dateS, 56)
            vaccinationRepo.insertVaccine(vaccinationModel)
            reminder(batchId, batchName, Helper.getStage(dateS, 56), 7)

            vaccinationModel = VaccinationModel()
            vaccinationModel.batchId = batchId
            vaccinationModel.vaccineName = "New castle 2"
            vaccinationModel.adminDate = Helper.getStage(dateS, 70)
            vaccinationRepo.insertVaccine(vaccinationModel)
            reminder(batchId, batchName, Helper.getStage(dateS, 70), 8)

            vaccinationModel = VaccinationModel()
            vaccinationModel.batchId = batchId
            vaccinationModel.vaccineName = "Infectious disease"
            vaccinationModel.adminDate = Helper.getStage(dateS, 91)
            vaccinationRepo.insertVaccine(vaccinationModel)
            reminder(batchId, batchName, Helper.getStage(dateS, 91), 9)

            vaccinationModel = VaccinationModel()
            vaccinationModel.batchId = batchId
            vaccinationModel.vaccineName = "New castle"
            vaccinationModel.adminDate = Helper.getStage(dateS, 112)
            vaccinationRepo.insertVaccine(vaccinationModel)
            reminder(batchId, batchName, Helper.getStage(dateS, 112), 10)

            vaccinationModel = VaccinationModel()
            vaccinationModel.batchId = batchId
            vaccinationModel.vaccineName = "Fowl Typhoid"
            vaccinationModel.adminDate = Helper.getStage(dateS, 252)
            vaccinationRepo.insertVaccine(vaccinationModel)
            reminder(batchId, batchName, Helper.getStage(dateS, 252), 11)

            // Layer feed stages also chain with no gaps: 0–55, 56–62, 63–111, 112–125, then 126
            // onward.
            var feedingModel = FeedingModel()
            feedingModel.batchId = batchId
            feedingModel.feedName = "Chick and Duck Mash"
            feedingModel.startDate = Helper.getStage(dateS, 0)
            feedingModel.endDate = Helper.getStage(dateS, 55)
            feedingRepo.insertFeed(feedingModel)

            feedingModel = FeedingModel()
            feedingModel.batchId = batchId
            feedingModel.feedName = "Pre Grower Mash"
            feedingModel.startDate = Helper.getStage(dateS, 56)
            feedingModel.endDate = Helper.getStage(dateS, 62)
            feedingRepo.insertFeed(feedingModel)

            feedingModel = FeedingModel()
            feedingModel.batchId = batchId
            feedingModel.feedName = "Grower Mash"
            feedingModel.startDate = Helper.getStage(dateS, 63)
            feedingModel.endDate = Helper.getStage(dateS, 111)
            feedingRepo.insertFeed(feedingModel)

            feedingModel = FeedingModel()
            feedingModel.batchId = batchId
            feedingModel.feedName = "Pre Layer Mash"
            feedingModel.startDate = Helper.getStage(dateS, 112)
            feedingModel.endDate = Helper.getStage(dateS, 125)
            feedingRepo.insertFeed(feedingModel)

            feedingModel = FeedingModel()
            feedingModel.batchId = batchId
            feedingModel.feedName = "Layer Finisher"
            feedingModel.startDate = Helper.getStage(dateS, 126)
            feedingModel.endDate = "Till Sell Off"
            feedingRepo.insertFeed(feedingModel)
        }
    }

    /**
     * The requestCode is the position in the breed's schedule, 1 to 5 for broilers and 1 to 11 for
     * layers. It is combined with batchId, so each batch keeps its own alarms.
     */
    private fun reminder(batchId: Int, batchName: String, date: String, requestCode: Int) {
        // For example, batch 7 at position 3 gives request code 7 * 100 + 3 = 703. Positions stay
        // below 100, so codes from different batches never coincide.
        val intent = Intent(this, MyAlarmManager::class.java)
        intent.putExtra("batch_id", batchId)
        intent.putExtra("batch_name", batchName)
        // Extras don't count toward PendingIntent identity, so the request code is what separates
        // these alarms: it holds the batch id as well as the position.
        val alarmIntent = PendingIntent.getBroadcast(
            this,
            batchId * 100 + requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT
        )
        // FLAG_UPDATE_CURRENT means that an existing PendingIntent with the same request code gets
        // these extras and is scheduled again, not duplicated.
        setReminder(date, alarmIntent)
    }

    // Schedules the alarm at noon on the given yyyy-MM-dd date
    private fun setReminder(stage: String, pendingIntent: PendingIntent) {
        // Expects at least three dash-separated numeric parts; fewer parts throw
        // IndexOutOfBoundsException, and non-numeric parts throw NumberFormatException.
        val dateParts = stage.split("-")
        val iYear = dateParts[0].toInt()
        val iMonth = dateParts[1].toInt()
        val iDay = dateParts[2].toInt()
        val cal = Calendar.getInstance()
        // Kotlin's indexed assignment calls set(year, month, day, hour, minute, second). The month
        // is reduced by one because Calendar months start at 0, so month part 3 becomes index 2.
        cal[iYear, iMonth - 1, iDay, 12, 0] = 0
        val startTime = cal.timeInMillis
        val alarmManager = getSystemService(ALARM_SERVICE) as AlarmManager
        // RTC_WAKEUP wakes the device at that wall-clock time. A time already in the past, such as
        // the day-0 alarm for a batch created after noon on its start date, fires immediately.
        alarmManager[AlarmManager.RTC_WAKEUP, startTime] = pendingIntent
    }
}
