/*
 * Provides date, validation and number-to-words helpers in one stateless object. Dates move
 * between a dd-MM-yyyy form and a yyyy-MM-dd form. showDatePicker fills in the first, which
 * formatDate and getStage read. getBatchOld, remainingDays and formatDateBack read the second. The
 * age and countdown helpers drop the time of day by formatting today and parsing it back, so their
 * counts are whole days. getBatchOld and remainingDays catch parse failures, but the other date
 * methods let them throw.
 */
package com.melrarix.mypoultry

import android.app.DatePickerDialog
import android.content.Context
import android.util.Patterns
import android.widget.DatePicker
import android.widget.EditText
import android.widget.Toast

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

object Helper {

    /**
     * Opens a picker set to today and writes the chosen date into the field, zero-padded, unless
     * that date is later than today.
     */
    fun showDatePicker(context: Context, date: EditText) {
        val cal = Calendar.getInstance()
        val y = cal[Calendar.YEAR]
        val m = cal[Calendar.MONTH]
        val d = cal[Calendar.DAY_OF_MONTH]
        DatePickerDialog(context, object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                val c = Calendar.getInstance()
                // The picker counts months from 0, so January arrives as 0 and is shown as 01.
                val monthOfYearFixed = monthOfYear + 1
                val t = Calendar.getInstance()
                // c is built before t and keeps its own time of day, so picking today leaves c no
                // later than t and is accepted. Only later days show the error.
                c.set(year, monthOfYear, dayOfMonth)

                if (c > t) {
                    Toast.makeText(context, "Wrong date input, try again", Toast.LENGTH_LONG).show()
                } else {
                    var day = dayOfMonth.toString()
                    var month = monthOfYearFixed.toString()
                    if (day.length == 1) {
                        day = "0$day"
                    }
                    if (month.length == 1) {
                        month = "0$month"
                    }
                    date.setText(context.getString(R.string.datepicker, day, month, year))
                }
            }
        }, y, m, d).show()
    }

    /**
     * Parses a dd-MM-yyyy date and shifts it by daysToAdd through Calendar, so month and year roll
     * over. It returns yyyy-MM-dd. A negative count moves the date back.
     */
    fun getStage(date: String, daysToAdd: Int): String {
        val initialDate = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).parse(date)
        val df = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val s: String = df.format(initialDate!!)
        val splits = s.split("-")
        val year = splits[0].toInt()
        val month = splits[1].toInt()
        val day = splits[2].toInt()
        val c = Calendar.getInstance()
        c[year, month - 1] = day
        c.add(Calendar.DAY_OF_MONTH, daysToAdd)
        val resultDate = c.time
        return df.format(resultDate)
    }

    /**
     * Gives the age from a yyyy-MM-dd date to today as whole weeks and days, e.g. 17 days gives "2
     * Week(s) : 3 Day(s)". A null or unparseable date returns null.
     */
    fun getBatchOld(date: String?): String? {
        return try {
            val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

            val old: Date? = sdf.parse(date!!)
            val cal = Calendar.getInstance()
            val s: String = sdf.format(cal.time)
            val d2: Date? = sdf.parse(s)
            val today = d2!!.time
            val millis = today - old!!.time
            val days = TimeUnit.DAYS.convert(millis, TimeUnit.MILLISECONDS).toInt()

            var weeks = 0
            var day: Int
            if (days >= 7) {
                weeks = days / 7
                day = days % 7
            } else {
                day = days
            }

            "$weeks Week(s) : $day Day(s)"
        } catch (e: Exception) {
            println("Can't get difference")
            null
        }
    }

    fun formatDate(date: String): String {
        val initialDate = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).parse(date)
        val df = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return df.format(initialDate!!)
    }

    fun formatDateBack(date: String): String {
        return if (date != TILL_SELL_OFF) {
            val initialDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(date)
            val df = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
            df.format(initialDate!!)
        } else {
            date
        }
    }

    /**
     * Counts whole days from today until a yyyy-MM-dd date. The result is negative if the date has
     * passed and 0 for today. It is also 0 when the string cannot be parsed.
     */
    fun remainingDays(date: String) = try {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val old: Date? = sdf.parse(date)
        val cal = Calendar.getInstance()
        val s: String = sdf.format(cal.time)
        val d2: Date? = sdf.parse(s)
        val dateMillis = old!!.time
        val millis = dateMillis - d2!!.time
        TimeUnit.DAYS.convert(millis, TimeUnit.MILLISECONDS).toInt()
    } catch (e: Exception) {
        println("Can't get date")
        0
    }

    fun validatePassword(password: String): Boolean {
        // Requires at least one digit, one uppercase and one lowercase letter, no whitespace and
        // five or more characters.
        return Pattern.compile("^(?=.*[0-9])(?=.*[A-Z])(?=.*[a-z])(?=\\S+\$).{5,}\$").matcher(password).matches()
    }

    fun validateEmail(email: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    fun validNumber(number: String): Boolean {
        // Checks only for a leading plus sign and a total length of at least 13. The other
        // characters are not checked.
        return number.startsWith("+") && number.length >= 13
    }

    private val units = arrayOf("", "One", "Two", "Three", "Four", "Five", "Six", "Seven", "Eight", "Nine",
            "Ten", "Eleven", "Twelve", "Thirteen", "Fourteen", "Fifteen", "Sixteen", "Seventeen", "Eighteen",
            "Nineteen")
    private val tens = arrayOf("", "", "Twenty", "Thirty", "Forty", "Fifty", "Sixty", "Seventy", "Eighty",
            "Ninety")

    // Spells out a number in words
    fun convert(n: Int): String {
        // Each range recurses on the quotient and remainder. For 125000: 125000 / 100000 = 1 gives
        // "One Lakh", and convert(25000) gives "Twenty Five Thousand", so the result is "One Lakh
        // Twenty Five Thousand". Zero gives an empty string because units[0] is empty. A space is
        // added only when a non-zero remainder follows.
        if (n < 0) {
            return "Minus " + convert(-n)
        }
        if (n < 20) {
            return units[n]
        }
        if (n < 100) {
            return tens[n / 10] + (if (n % 10 != 0) " " else "") + units[n % 10]
        }
        if (n < 1000) {
            return units[n / 100] + " Hundred" + (if (n % 100 != 0) " " else "") + convert(n % 100)
        }
        if (n < 100000) {
            return convert(n / 1000) + " Thousand" + (if (n % 1000 != 0) " " else "") + convert(n % 1000)
        }
        return if (n < 10000000) {
            convert(n / 100000) + " Lakh" + (if (n % 100000 != 0) " " else "") + convert(n % 100000)
        } else convert(n / 10000000) + " Crore" + (if (n % 10000000 != 0) " " else "") + convert(n % 10000000)
    }
}
