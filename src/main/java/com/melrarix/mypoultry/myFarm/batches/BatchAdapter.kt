/*
 * Turns a list of BatchModel entries into batch_ticket rows for a RecyclerView. Each bind shows
 * the name, bird count and breed, and asks VaccinationRepo for the batch's next event, so every
 * bound row costs one repository query. All rows share one click listener, and the view's tag
 * holds its MyViewHolder so the listener can get it back from the clicked view.
 */
package com.melrarix.mypoultry.myFarm.batches

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.melrarix.mypoultry.R
import com.melrarix.mypoultry.myFarm.vaccination.VaccinationRepo

import java.util.ArrayList

class BatchAdapter(context: Context, private var batchList: ArrayList<BatchModel>)
    : RecyclerView.Adapter<BatchAdapter.MyViewHolder>() {
    private var myOnItemClickListener: View.OnClickListener? = null
    /**
     * Created once per adapter and reused on every bind.
     */
    private val vaccinationRepo = VaccinationRepo(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v = LayoutInflater.from(parent.context)
                .inflate(R.layout.batch_ticket, parent, false)

        return MyViewHolder(v)
    }

    override fun getItemCount(): Int {
        return batchList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val batch =  batchList[position]

        holder.batchName!!.text = batch.name
        holder.batchTotal!!.text = batch.nBirds.toString()
        holder.batchBreed!!.text = batch.breed

        val nextEvent = vaccinationRepo.getNextEvent(batch.batchId.toString())
        holder.batchNextEvent!!.text = holder.itemView.context.getString(R.string.nextEvent, nextEvent)
    }


    /**
     * Only view holders created after this call get the listener, because MyViewHolder reads the
     * field once in its init block. Call this before the list is first laid out.
     */
    fun setOnItemClickListener(itemClickListener: View.OnClickListener) {
        this.myOnItemClickListener = itemClickListener
    }


    /**
     * Declared inner so its init block can read the adapter's myOnItemClickListener.
     */
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        var batchName: TextView? = null
        var batchTotal: TextView? = null
        var batchBreed: TextView? = null
        var batchNextEvent: TextView? = null


        init {

            batchName = view.findViewById(R.id.batchName)
            batchTotal = view.findViewById(R.id.batchTotal)
            batchBreed = view.findViewById(R.id.batchBreed)
            batchNextEvent = view.findViewById(R.id.batchNextEvent)


            view.tag = this
            view.setOnClickListener(myOnItemClickListener)
        }
    }



}
