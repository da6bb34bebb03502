package com.melrarix.mypoultry

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The app's start: does the host's part, as a launcher would. It launches the activity that the
 * manifest's MAIN/LAUNCHER intent resolves to and prints each visible view of that screen.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        val activityClass = Class.forName(launch.component!!.className).asSubclass(android.app.Activity::class.java)
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get()
        println("Screen: ${activity.javaClass.name}")
        show(activity.window.decorView)
    }

    private fun show(view: View) {
        if (view.visibility != View.VISIBLE) return
        val text = (view as? TextView)?.let { if (it.text.isNullOrEmpty()) it.hint else it.text } ?: ""
        val id = if (view.id ushr 24 == 0x7f) view.resources.getResourceEntryName(view.id) else "-"
        if (id != "-" || text.isNotEmpty()) println("$id  ${view.javaClass.simpleName}  $text")
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i))
    }
}
