/*
 * Robolectric tests of the schedules worked out from a batch's start date and breed. They cover
 * the Vaccination and Feeding lists, the next vaccination shown on BatchActivity, the reminder
 * alarms set when a batch is created, and the notification one of those alarms posts. Screens are
 * opened with the extras BatchActivity's tiles pass. rows builds every row of a list through its
 * adapter, so each row can be compared as one joined string. Each test creates a batch started 7
 * days ago with no breed argument and a Layers batch started 14 days ago, so the two schedules can
 * be told apart.
 */
package com.melrarix.mypoultry

import android.app.Activity
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.melrarix.mypoultry.myFarm.MyAlarmManager
import com.melrarix.mypoultry.myFarm.batches.BatchActivity
import com.melrarix.mypoultry.myFarm.feeding.Feeding
import com.melrarix.mypoultry.myFarm.vaccination.Vaccination
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ScheduleTest {
    /** Opens a schedule screen with the extras BatchActivity's tiles pass. */
    private fun open(cls: Class<out Activity>, id: Int, name: String) = Robolectric.buildActivity(
        cls, Intent(Farm.app, cls).putExtra("batch_id", id).putExtra("batch_name", name)).setup().get()

    private fun rows(a: Activity, list: Int): List<View> {
        val lv = a.findViewById<ListView>(list)
        // Builds each row through the adapter with no view to reuse, so all rows exist whether or
        // not the list has laid them out.
        return (0 until lv.adapter.count).map { lv.adapter.getView(it, null, lv) }
    }

    /**
     * Joins the texts of the given views with | so a whole row compares as one string.
     */
    private fun View.text(vararg ids: Int) = ids.joinToString("|") { findViewById<TextView>(it).text }

    @Test
    fun vaccinationScheduleShowsDaysPastTodayAndRemaining() {
        Farm.loggedInUser()
        val id = Farm.createBatch("Flock A", date = Farm.day(-7))
        val layers = Farm.createBatch("Hens", "Layers", date = Farm.day(-14))
        val screen = open(Vaccination::class.java, id, "Flock A")
        assertEquals("Flock A", screen.findViewById<TextView>(R.id.batchNameVaccination).text)
        // Doses fall 0, 7, 14, 21 and 28 days after the start, which here is −7 to 21 days from
        // today. The last column reads N Days Past, Today or N Days Remaining.
        val shown = rows(screen, R.id.lvVaccination)
        val ids = intArrayOf(R.id.eventTitle, R.id.eventVaccination, R.id.eventDate, R.id.eventDays)
        assertEquals(listOf(
            "Dose One|Vaccine: New castle 1|Date: ${Farm.day(-7)}|7 Days Past",
            "Dose Two|Vaccine: New castle 2|Date: ${Farm.day(0)}|Today",
            "Dose Three|Vaccine: Gumburo disease|Date: ${Farm.day(7)}|7 Days Remaining",
            "Dose Four|Vaccine: Infectious disease|Date: ${Farm.day(14)}|14 Days Remaining",
            "Dose Five|Vaccine: Gumburo disease|Date: ${Farm.day(21)}|21 Days Remaining"),
            shown.map { it.text(*ids) })
        // today's vaccine is the batch's next one
        assertEquals("Next: Vaccinating New castle 2", open(BatchActivity::class.java, id, "Flock A")
            .findViewById<TextView>(R.id.tvNextVaccination).text)
        // Past, today and future rows are coloured green, blue and orange.
        val colours = listOf(R.color.green, R.color.blue, R.color.orange).map { Farm.app.getColor(it) }
        assertEquals(colours, shown.take(3).map { it.findViewById<TextView>(R.id.eventDays).currentTextColor })

        val hens = rows(open(Vaccination::class.java, layers, "Hens"), R.id.lvVaccination)
        // Layers get eleven doses. The eleventh is 252 days after the start, which is 252 − 14 =
        // 238 days from today.
        assertEquals(11, hens.size)
        assertEquals("Dose Eleven|Vaccine: Fowl Typhoid|Date: ${Farm.day(238)}", hens[10].text(*ids.take(3).toIntArray()))
    }

    @Test
    fun feedingScheduleShowsStagesAndDates() {
        Farm.loggedInUser()
        val id = Farm.createBatch("Flock A", date = Farm.day(-7))
        val layers = Farm.createBatch("Hens", "Layers", date = Farm.day(-14))
        val screen = open(Feeding::class.java, id, "Flock A")
        assertEquals("Flock A", screen.findViewById<TextView>(R.id.batchNameFeeding).text)
        val ids = intArrayOf(R.id.stageTitle, R.id.feedName, R.id.feedStartDate, R.id.feedEndDate)
        // For this batch a stage lasts 14 days from the start: days 0–13 (−7 to 6 from today),
        // then days 14–27, then day 28 onward with no end date.
        assertEquals(listOf(
            "Stage One|Broiler Starter|Start: ${Farm.day(-7)}|End: ${Farm.day(6)}",
            "Stage Two|Grower Mash/Broiler Starter|Start: ${Farm.day(7)}|End: ${Farm.day(20)}",
            "Stage Three|Broiler Finisher|Start: ${Farm.day(21)}|End: Till Sell Off"),
            rows(screen, R.id.lvFeeding).map { it.text(*ids) })
        val hens = rows(open(Feeding::class.java, layers, "Hens"), R.id.lvFeeding)
        assertEquals(listOf("Chick and Duck Mash", "Pre Grower Mash", "Grower Mash", "Pre Layer Mash", "Layer Finisher"),
            hens.map { it.text(R.id.feedName) })
        // The fifth Layers stage starts 112 + 14 = 126 days after the start.
        assertEquals("Stage Five|Start: ${Farm.day(112)}|End: Till Sell Off",
            hens[4].text(R.id.stageTitle, R.id.feedStartDate, R.id.feedEndDate))
        // numbers past a hundred thousand are spelled in lakh and crore
        assertEquals(listOf("Two Lakh", "Two Crore Five"), listOf(Helper.convert(200000), Helper.convert(20000005)))
    }

    /** A new batch's alarms are at noon on each vaccination day; one firing posts the alert that opens Vaccination. */
    @Test
    fun reminderFiresNotificationThatOpensVaccination() {
        Farm.loggedInUser()
        val id = Farm.createBatch("Flock A", date = Farm.day(-7))
        // Every scheduled alarm, sorted by trigger time with the earliest first.
        val alarms = shadowOf(Farm.app.getSystemService(AlarmManager::class.java)).scheduledAlarms.sortedBy { it.triggerAtTime }
        val noon = SimpleDateFormat("dd-MM-yyyy HH:mm")
        // Alarms fall at noon on each dose day, including the one already past at −7. Farm.day's
        // dd-MM-yyyy form matches this format's date part.
        assertEquals(listOf(-7, 0, 7, 14, 21).map { "${Farm.day(it)} 12:00" }, alarms.map { noon.format(Date(it.triggerAtTime)) })
        // The second alarm, for today's dose, carries an intent for MyAlarmManager with the batch
        // id.
        val fired = shadowOf(alarms[1].operation).savedIntent
        assertEquals(MyAlarmManager::class.java.name, fired.component!!.className)
        assertEquals(id, fired.getIntExtra("batch_id", 0))

        // Sending the pending intent runs the receiver, and idling lets it post its notification,
        // looked up here by the id 20 it uses.
        alarms[1].operation!!.send()
        Farm.idle()
        val n = shadowOf(Farm.app.getSystemService(NotificationManager::class.java)).getNotification(20)
        assertEquals("MyPoultry Alert", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Activity Pending Today", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals("com.melrarix.mypoultry.ANDROID", n.channelId)
        // Tapping the notification opens Vaccination with enough extras to show the batch's name
        // and its five doses.
        val tap = shadowOf(n.contentIntent).savedIntent
        assertEquals(Vaccination::class.java.name, tap.component!!.className)
        val screen = Robolectric.buildActivity(Vaccination::class.java, tap).setup().get()
        assertEquals("Flock A", screen.findViewById<TextView>(R.id.batchNameVaccination).text)
        assertEquals(5, rows(screen, R.id.lvVaccination).size)

        val hens = Farm.createBatch("Hens", "Layers", date = Farm.day(-14))
        // Alarms are grouped by the batch_id in each alarm's intent, so each batch's set can be
        // checked on its own.
        val all = shadowOf(Farm.app.getSystemService(AlarmManager::class.java)).scheduledAlarms.sortedBy { it.triggerAtTime }
            .groupBy { shadowOf(it.operation).savedIntent.getIntExtra("batch_id", 0) }
        // Layers offsets from the start, made relative to today by subtracting 14.
        assertEquals(listOf(0, 7, 14, 21, 28, 42, 56, 70, 91, 112, 252).map { "${Farm.day(it - 14)} 12:00" },
            all[hens]!!.map { noon.format(Date(it.triggerAtTime)) })
        // Creating the second batch left the first batch's five alarms in place.
        assertEquals(5, all[id]!!.size)
    }
}
