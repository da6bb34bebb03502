/*
 * Turns an alarm broadcast into a high-priority notification. onReceive takes the batch id and
 * name from the intent, and generateNotification posts an alert that opens Vaccination with those
 * same extras when tapped. Every alert uses one fixed notification ID, so a new alert replaces any
 * that is still showing.
 */
package com.melrarix.mypoultry.myFarm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build

import androidx.core.app.NotificationCompat

import com.melrarix.mypoultry.CHANNEL_ID_ANDROID
import com.melrarix.mypoultry.CHANNEL_NAME
import com.melrarix.mypoultry.NOTIFICATION_ID
import com.melrarix.mypoultry.R
import com.melrarix.mypoultry.myFarm.vaccination.Vaccination

class MyAlarmManager : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        // Both values are null when the intent or its extras are absent. The defaults apply only
        // when extras exist but lack the key.
        val inBatchId = intent?.extras?.getInt("batch_id", 0)
        val inBatchName = intent?.extras?.getString("batch_name", "Batch")

        println("Received Alarm")

        generateNotification(context, inBatchId, inBatchName)
    }

    private fun generateNotification(context: Context, batchId: Int?, batchName: String?) {

        val intent = Intent(context, Vaccination::class.java)
        intent.putExtra("batch_id", batchId)
        intent.putExtra("batch_name", batchName)
        // A receiver has no activity task, so starting Vaccination from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // Every alert shares request code 0, and FLAG_UPDATE_CURRENT swaps in the newest extras,
        // so tapping an older alert opens the latest batch.
        val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        // Waits 500 ms, then vibrates for 3000 ms.
        val pattern = longArrayOf(500, 3000)

        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)

        val builder: NotificationCompat.Builder
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // From Android O the channel, not the builder, decides sound, vibration and
            // importance, so the builder's setVibrate, setSound and setPriority are ignored there.
            val channel = NotificationChannel(CHANNEL_ID_ANDROID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH)
            channel.enableVibration(true)
            channel.enableLights(true)

            builder = NotificationCompat.Builder(context, CHANNEL_ID_ANDROID)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("MyPoultry Alert")
                    .setContentText("Activity Pending Today")
                    .setVibrate(pattern)
                    .setSound(soundUri)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)

            val notificationManager = context.getSystemService(NotificationManager::class.java)
            // Re-creating an existing channel keeps any settings the user changed on it.
            notificationManager.createNotificationChannel(channel)
            notificationManager.notify(NOTIFICATION_ID, builder.build())

        } else {
            // Before O the channel ID is ignored, and the builder's own sound, vibration and
            // priority apply.
            builder = NotificationCompat.Builder(context, CHANNEL_ID_ANDROID)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("MyPoultry Alert")
                    .setContentText("Activity Pending Today")
                    .setVibrate(pattern)
                    .setSound(soundUri)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)

            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.notify(NOTIFICATION_ID, builder.build())
        }
    }
}
