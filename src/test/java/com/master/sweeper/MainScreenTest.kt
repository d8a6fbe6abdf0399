/*
 * Drives the main screen under Robolectric through Phone, then reads its views and the activities
 * the app asked to start. Each test either opens the screen the user's way or serves
 * CleanerService and builds MainActivity itself. started() pops the next queued start from the
 * shadow application, so each call uses up one start. A null from it means nothing was asked since
 * the last pop. Tests that build the activity themselves pause the Choreographer first, so frames
 * are drawn only as the main looper's clock is advanced.
 */
package com.master.sweeper

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.master.sweeper.activity.MainActivity
import com.master.sweeper.activity.MemoryScanningProcessActivity
import com.master.sweeper.fragment.MainFragment
import com.master.sweeper.view.CustomDialog
import com.master.sweeper.view.MagicProgressCircle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /**
     * Returns the class name of the next started activity, or null when none is queued; the intent
     * is removed, so a second call sees the one after it.
     */
    private fun started() = Phone.nextStarted()?.component?.className

    @Test
    fun theServicesScanMovesTheCircleAndTheSizeThenEndsBesideTheThreeCards() {
        val main = Phone.openMain()
        val circle = main.findViewById<MagicProgressCircle>(R.id.file_clean_progress)
        val size = main.findViewById<TextView>(R.id.garbage_size)
        val label = main.findViewById<TextView>(R.id.label)
        // Waits up to 5,000 ms of the phone's clock, in 50 ms steps, for the circle to pass 30
        // percent, so the scan is surely running before its label and midway size are read.
        assertTrue(Phone.idleUntil(5_000) { circle.percent > 0.3f })
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.scan_text).visibility)
        assertEquals("Scanning", label.text)
        // The size text is parsed as a plain number; a text that isn't numeric fails the test
        // here.
        val midway = size.text.toString().toDouble()
        // Up to 20,000 ms more for the end label; after it the circle must be full and the shown
        // size must equal the service's own total exactly.
        assertTrue(Phone.idleUntil(20_000) { label.text == "Scan end" })
        assertEquals(1f, circle.percent)
        assertEquals(Phone.service.getCurrentGarbageSize().toDouble(), size.text.toString().toDouble(), 0.0)
        // The midway size may not exceed the final one, so the shown total only grows during a
        // scan.
        assertTrue(midway <= size.text.toString().toDouble())
        val cards = main.findViewById<RecyclerView>(R.id.fun_recycle)
        // The first three card holders must exist, which needs the list laid out; a missing holder
        // fails on the null check.
        assertEquals(listOf("Phone Boost", "CPU Cooler", "Power Saving"),
            (0 until 3).map { cards.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.fun_name).text })
    }

    @Test
    fun theDrawerRowsWithoutAScreenOnlyLog() {
        val main = Phone.openMain()
        // None of these three drawer rows may queue an activity start.
        for (row in intArrayOf(R.id.layout_check_update, R.id.layout_ignore_list, R.id.layout_question_answers)) {
            main.findViewById<View>(row).performClick()
        }
        assertNull(started())
    }

    @Test
    fun aRecreatedMainScreenKeepsOneFragmentAndTakesTheUsageSettingsResult() {
        Phone.serveCleanerService()
        // Access is withheld so the first card shows its prompt dialog instead of starting the
        // memory scan.
        Phone.setUsageAccess(false)
        ShadowChoreographer.setPaused(true)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        Phone.tapCard(controller.get(), 0)
        (ShadowDialog.getLatestDialog() as CustomDialog).findViewById<View>(R.id.btn_continue).performClick()
        // Keeps the settings request the continue button made, so its result can be handed to the
        // recreated activity.
        val settings = shadowOf(controller.get()).nextStartedActivityForResult
        Phone.setUsageAccess(true)
        // Access is granted before recreation, so the result arrives with access on; the old
        // activity is saved, destroyed and rebuilt from the bundle.
        val main = Phone.recreate(controller)
        // Restoring from saved state must not add a second MainFragment beside the one the
        // fragment manager brings back.
        assertEquals(1, main.supportFragmentManager.fragments.count { it is MainFragment })
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_OK, null)
        assertNull(started())
    }

    @Test
    fun aScanReportQueuedAsTheMainScreenClosesIsDropped() {
        Phone.serveCleanerService()
        ShadowChoreographer.setPaused(true)
        // The screen is paused and stopped but not yet destroyed when the report is made.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup().pause().stop()
        // The service's worker reports while the screen goes; the report reaches the main thread after it.
        Thread { Phone.service.setScanStatus(ScanRecorder()) }.apply { start(); join() }
        // Destroy runs after the worker's join, so the report is still queued; idling then
        // delivers it to the gone screen, and the test passes if nothing throws.
        controller.destroy()
        Phone.idle(10)
    }

    @Test
    fun phoneBoostWithoutUsageAccessAsksForItFirst() {
        val main = Phone.openMain()
        // Access is taken away after the screen opened, so the check happens at tap time, not at
        // launch.
        Phone.setUsageAccess(false)
        Phone.tapCard(main, 0)
        assertNull(started())
        val dialog = ShadowDialog.getLatestDialog() as CustomDialog
        assertTrue(dialog.findViewById<TextView>(R.id.prompt_content).text.startsWith("Allow usage data access"))
        // Not now skips the grant and still goes on to the memory scan.
        dialog.findViewById<View>(R.id.btn_not_now).performClick()
        assertEquals(MemoryScanningProcessActivity::class.java.name, started())
    }
}
