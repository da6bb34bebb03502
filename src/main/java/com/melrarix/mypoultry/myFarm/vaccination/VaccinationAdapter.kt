/*
 * Builds each row of the vaccination list from the vaccination_ticket layout. A row shows a dose
 * label, the vaccine name, the formatted administration date, and a day count whose text and
 * colour depend on whether that date is ahead, behind or today. The adapter uses the given list by
 * reference for count and items, and each row's position serves as its id.
 */
package com.melrarix.mypoultry.myFarm.vaccination

import android.content.Context
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.melrarix.mypoultry.Helper
import com.melrarix.mypoultry.R

import kotlin.math.abs

class VaccinationAdapter(private val context: Context, private val vaccineList: ArrayList<VaccinationModel>) : BaseAdapter() {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        var convertView = convertView
        // A recycled row is reused; a new one is inflated only when none is given, with
        // attachToRoot false because the ListView adds the view itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                .inflate(R.layout.vaccination_ticket, parent, false)
        }
        val currentVaccine = vaccineList[position]


        //fetch current date from device and do the calculation
        val dateFetched = currentVaccine.adminDate
        // adminDate must not be null; the sign of the result picks the branch in the when below.
        var days = Helper.remainingDays(dateFetched!!)

        // The dose label comes from the 1-based position, so row 0 gives 1 and the list order
        // decides the numbering.
        val dose : String = Helper.convert(position+1)

        val eventTitle = convertView?.findViewById<TextView>(R.id.eventTitle)
        val eventVaccine = convertView?.findViewById<TextView>(R.id.eventVaccination)
        val eventDate = convertView?.findViewById<TextView>(R.id.eventDate)
        val eventDays = convertView?.findViewById<TextView>(R.id.eventDays)

        eventTitle!!.text =  convertView?.context?.getString(R.string.eventTitle, dose)
        eventVaccine!!.text = convertView?.context?.getString(R.string.setVaccination,currentVaccine.vaccineName)
        eventDate!!.text = convertView?.context?.getString(R.string.setDate, Helper.formatDateBack(currentVaccine.adminDate!!))

        // A positive value shows remaining days in orange. A negative value is made positive and
        // shown as past days in green, so -3 is shown as 3. Zero shows the today text in blue.
        when{
            days > 0 -> {
                eventDays!!.text = convertView?.context?.getString(R.string.daysRemaining, days)
                // Context.getColor exists from API 23; older versions fall back to the deprecated
                // Resources.getColor.
                if (Build.VERSION.SDK_INT >= 23) {
                    eventDays.setTextColor(context.getColor(R.color.orange))
                } else {
                    @Suppress("DEPRECATION")
                    eventDays.setTextColor(context.resources.getColor(R.color.orange))
                }

            }
            days < 0 -> {
                days = abs(days)
                eventDays!!.text = convertView?.context?.getString(R.string.daysPast, days)
                if (Build.VERSION.SDK_INT >= 23) {
                    eventDays.setTextColor(context.getColor(R.color.green))
                } else {
                    @Suppress("DEPRECATION")
                    eventDays.setTextColor(context.resources.getColor(R.color.green))
                }

            }
            else -> {
                eventDays!!.text = convertView?.context?.getString(R.string.today)
                if (Build.VERSION.SDK_INT >= 23) {
                    eventDays.setTextColor(context.getColor(R.color.blue))
                } else {
                    @Suppress("DEPRECATION")
                    eventDays.setTextColor(context.resources.getColor(R.color.blue))
                }

            }
        }

        return convertView
    }

    override fun getItem(position: Int): Any {
        return vaccineList[position]
    }

    override fun getCount(): Int {
        return vaccineList.size
    }

    override fun getItemId(position: Int): Long {
        // Ids are just positions, so they change if the list is reordered.
        return position.toLong()
    }

}
