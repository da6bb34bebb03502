/*
 * Turns each FeedingModel in the list into one feeding_ticket row, keeping list order. A row
 * passed in as convertView is reused instead of inflated again. Its four text views are then
 * filled from the stage at that position.
 */
package com.melrarix.mypoultry.myFarm.feeding

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.melrarix.mypoultry.Helper
import com.melrarix.mypoultry.R

class FeedingAdapter (private val context: Context, private val feedsList: ArrayList<FeedingModel>) : BaseAdapter() {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val row = convertView ?: LayoutInflater.from(context).inflate(R.layout.feeding_ticket, parent, false)

        val feed = feedsList[position]

        // The stage title uses the 1-based position: the first row passes 1 to Helper.convert.
        val pos = Helper.convert(position + 1)

        val stageTitle = row.findViewById<TextView>(R.id.stageTitle)
        val feedName = row.findViewById<TextView>(R.id.feedName)
        val startDate = row.findViewById<TextView>(R.id.feedStartDate)
        val endDate = row.findViewById<TextView>(R.id.feedEndDate)

        stageTitle.text = row.context.getString(R.string.stageTitle, pos)
        feedName.text = feed.feedName
        // Both dates must be non-null, because the !! operator throws otherwise. The stored
        // strings go through Helper.formatDateBack before they are placed in the display strings.
        startDate.text = row.context.getString(R.string.feedStartDate, Helper.formatDateBack(feed.startDate!!))
        endDate.text = row.context.getString(R.string.feedEndDate, Helper.formatDateBack(feed.endDate!!))

        return row
    }

    override fun getItem(position: Int): Any {
        return feedsList[position]
    }

    override fun getItemId(position: Int): Long {
        // The id is just the position, because the rows have no separate stable key here.
        return position.toLong()
    }

    override fun getCount(): Int {
        return feedsList.size
    }
}
