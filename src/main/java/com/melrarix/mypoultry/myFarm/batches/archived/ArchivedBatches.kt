/*
 * Lists the logged-in user's batches that have status 0 and opens BatchActivity for the one
 * tapped. populateBatchRecyclerView runs in onCreate and again in onResume. Each run reloads from
 * BatchRepo and swaps in a new adapter, so changes made on other screens show on return. The click
 * listener looks up the tapped row in batchList, which the latest reload has set, so positions and
 * list stay in step.
 */
package com.melrarix.mypoultry.myFarm.batches.archived

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.melrarix.mypoultry.R
import com.melrarix.mypoultry.myFarm.batches.BatchActivity
import com.melrarix.mypoultry.myFarm.batches.BatchModel
import com.melrarix.mypoultry.myFarm.batches.BatchRepo

class ArchivedBatches : AppCompatActivity() {
    private lateinit var batchRepo: BatchRepo
    private lateinit var sp: SharedPreferences
    private lateinit var batchList: ArrayList<BatchModel>
    private lateinit var batchRecycler: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_archived_batches)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        batchRepo = BatchRepo(this)
        // The "login" preferences hold the user id under "logged". When that key is missing, the
        // user id becomes "0".
        sp = getSharedPreferences("login", Context.MODE_PRIVATE)

        populateBatchRecyclerView()
    }
    /**
     * The up arrow enabled in onCreate arrives as android.R.id.home and closes the screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        populateBatchRecyclerView()
    }

    private fun populateBatchRecyclerView () {
        batchRecycler = findViewById(R.id.recycler_archivedBatches)
        // getAllBatches is filtered by this status together with the user id read on the next
        // line.
        val status = 0
        val userId = sp.getInt("logged", 0).toString()

        batchList = batchRepo.getAllBatches(userId, status)
        // A new adapter is made on each reload, and the previous one and its rows are dropped when
        // it is replaced below.
        val adapterBatches = ArchivedAdapter(this, batchList)
        val layoutManager = LinearLayoutManager(this)
        // the list is rebuilt on every resume; add the divider only once
        if (batchRecycler.itemDecorationCount == 0) {
            batchRecycler.addItemDecoration(DividerItemDecoration(batchRecycler.context, layoutManager.orientation))
        }
        batchRecycler.layoutManager = layoutManager
        batchRecycler.itemAnimator = DefaultItemAnimator()
        batchRecycler.adapter = adapterBatches
        // This comes after the adapter is attached but before layout creates any holders, which
        // read the listener when they are built.
        adapterBatches.setOnItemClickListener(onItemClickListener)
        adapterBatches.notifyDataSetChanged()
    }

    /**
     * The listener is a property created with the activity, so this refers to the activity when
     * building the intent.
     */
    private val onItemClickListener = View.OnClickListener { v ->
        val holder = v.tag as RecyclerView.ViewHolder
        // adapterPosition is the holder's current index in the adapter, and it lines up with
        // batchList because both came from the same reload.
        val position = holder.adapterPosition
        val batchId = batchList[position].batchId

        val intent = Intent(this, BatchActivity::class.java)
        // The id goes under "batch_id", the key the batch screens read it back from.
        intent.putExtra("batch_id", batchId)
        startActivity(intent)
    }
}
