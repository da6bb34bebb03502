/*
 * Binds archived batches to rows that show the name, the breed and a profit figure worked out at
 * bind time. For each row it queries SalesRepo and ExpensesRepo by batch id. It then subtracts the
 * summed expense amounts from the summed quantity times rate of the sales, and shows the
 * difference through set_archivedProfit. Every row shares one click listener and keeps its holder
 * in the view tag so that listener can find the position.
 */
package com.melrarix.mypoultry.myFarm.batches.archived

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melrarix.mypoultry.R
import com.melrarix.mypoultry.myFarm.batches.BatchModel
import com.melrarix.mypoultry.myFarm.expenses.ExpensesRepo
import com.melrarix.mypoultry.myFarm.sales.SalesRepo

class ArchivedAdapter(private val context: Context, private val batchList: ArrayList<BatchModel>)
    : RecyclerView.Adapter<ArchivedAdapter.MyViewHolder>() {
    /**
     * Each holder reads this in its init block, so setOnItemClickListener must be called before
     * rows are created; holders built earlier keep whatever value was set then.
     */
    private var myOnItemClickListener: View.OnClickListener? = null
    private val salesRepo = SalesRepo(context)
    private val expensesRepo = ExpensesRepo(context)

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var batchName: TextView? = view.findViewById(R.id.archived_name)
        var batchBreed: TextView? = view.findViewById(R.id.archived_breed)
        var batchProfit: TextView? = view.findViewById(R.id.archived_profit)

        init {
            // The tag lets the shared listener get back from the clicked view to its holder and
            // position.
            view.tag = this
            view.setOnClickListener(myOnItemClickListener)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.archived_batches_ticket, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val batch = batchList[position]
        holder.batchName!!.text = batch.name
        holder.batchBreed!!.text = batch.breed

        // Both queries run on every bind, including rebinds while scrolling.
        val salesData = salesRepo.getAllSales(batch.batchId.toString())
        val expensesData = expensesRepo.getAllExpenses(batch.batchId.toString())

        var sales = 0
        var expenses = 0

        for (s in salesData.indices) {
            val amount = salesData[s].quantity!! * salesData[s].rate!!
            sales += amount
        }

        for (e in expensesData.indices) {
            val amount = expensesData[e].amount!!
            expenses += amount
        }

        // Example: sales of 10 at rate 300 and 5 at 200 give 4000; expenses of 1500 and 500 give
        // 2000; profit is 2000, and it goes negative when expenses exceed sales.
        val profit = sales - expenses

        holder.batchProfit!!.text = context.getString(R.string.set_archivedProfit, profit)
    }

    override fun getItemCount(): Int { return batchList.size }

    fun setOnItemClickListener(itemClickListener: View.OnClickListener) {
        myOnItemClickListener = itemClickListener
    }

}
