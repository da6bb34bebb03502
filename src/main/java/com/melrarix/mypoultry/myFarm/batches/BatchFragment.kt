/*
 * Shows the logged-in user's batches with status 1 in a list, and opens BatchActivity for a tapped
 * batch. The list is reloaded from BatchRepo when the view is created and again on every resume,
 * so it is built twice on first display. Each build replaces batchList and the adapter, and the
 * click listener indexes that same batchList, so the two must stay in step.
 */
package com.melrarix.mypoultry.myFarm.batches

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melrarix.mypoultry.R

class BatchFragment : Fragment(){

    private lateinit var batchRecycler: RecyclerView
    private lateinit var batchRepo: BatchRepo
    private lateinit var batchList: ArrayList<BatchModel>
    private lateinit var sp: SharedPreferences

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_batch_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        batchRepo = BatchRepo(context!!)
        // The user id is read from the "login" preferences under "logged"; with no stored value it
        // falls back to 0, which is then queried as the string "0".
        sp = activity!!.getSharedPreferences("login", Context.MODE_PRIVATE)
        populateBatchRecyclerView()
    }

    override fun onResume() {
        super.onResume()
        populateBatchRecyclerView()
    }

    private fun populateBatchRecyclerView(){
        batchRecycler = activity!!.findViewById(R.id.recycleBatchList)
        batchList = batchRepo.getAllBatches(sp.getInt("logged", 0).toString(), 1)
        val batchAdapter = BatchAdapter(context!!, batchList)
        val batchLayoutManager = LinearLayoutManager(context)
        // the list is rebuilt on every resume; add the divider only once
        if (batchRecycler.itemDecorationCount == 0) {
            batchRecycler.addItemDecoration(DividerItemDecoration(batchRecycler.context, batchLayoutManager.orientation))
        }
        batchRecycler.layoutManager = batchLayoutManager
        batchRecycler.itemAnimator = DefaultItemAnimator()
        batchRecycler.adapter = batchAdapter
        batchAdapter.setOnItemClickListener(onItemClickListener)
        batchAdapter.notifyDataSetChanged()
    }

    private val onItemClickListener = View.OnClickListener { v ->
        val pos: Int = (v.tag as RecyclerView.ViewHolder).adapterPosition
        val batchData = batchList[pos]
        val id = batchData.batchId
        val mIntent = Intent(context, BatchActivity::class.java)
        mIntent.putExtra("batch_id", id)
        startActivity(mIntent)
    }
}
