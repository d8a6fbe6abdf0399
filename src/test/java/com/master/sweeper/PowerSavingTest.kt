/*
 * Follows the Power Saving card, the third on the main screen, through
 * BatteryScanningProcessActivity. From there it goes to BatterySaveActivity, or straight to
 * BatterySaveSuccessActivity when nothing drains. Draining apps are the packages installApp adds
 * with usage stats. The tests check the counts the save screen shows in its header, body and
 * selection line, in singular and plural. They also check the count the success screen reports
 * after hibernating.
 */
package com.master.sweeper

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.master.sweeper.activity.BatterySaveActivity
import com.master.sweeper.activity.BatterySaveSuccessActivity
import com.master.sweeper.activity.BatteryScanningProcessActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class PowerSavingTest {
    /**
     * Empties the running-app list and sets the memory before each test, so only this test's
     * installed apps are counted.
     */
    @Before
    fun aPhoneWithMemoryInUse() = Phone.useMemory()

    /**
     * Card 2 opens the battery scan, whose text_view_progress must read 100 before the next screen
     * is followed.
     */
    private fun scanFromTheCard() = Phone.scanFromCard(2, BatteryScanningProcessActivity::class.java, R.id.text_view_progress)

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun hibernateStopsTheDrainingAppsAndShowsTheCount() {
        Phone.installApp("com.example.chat", "Chat")
        Phone.installApp("com.example.game", "Game")
        val save = scanFromTheCard()
        assertEquals(BatterySaveActivity::class.java, save.javaClass)
        assertEquals("2 apps", text(save, R.id.text_view_draining_app_count_in_header))
        assertEquals("2 apps are draining your battery", text(save, R.id.text_view_draining_app_count))
        assertEquals("2 apps selected", text(save, R.id.text_view_checked_app_count))
        val grid = save.findViewById<RecyclerView>(R.id.recycler_view)
        // The draining apps are laid out four to a row.
        assertEquals(4, (grid.layoutManager as GridLayoutManager).spanCount)

        // Idles 50 ms so the grid's first row has a holder before its check box is clicked.
        Phone.idle(50)
        grid.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<CheckBox>(R.id.check_box).performClick()
        assertFalse(save.findViewById<CheckBox>(R.id.check_box_select_all).isChecked)
        assertEquals("1 app selected", text(save, R.id.text_view_checked_app_count))
        // One of two rows was unticked, so select all ticks both again.
        save.findViewById<CheckBox>(R.id.check_box_select_all).performClick()
        assertEquals("2 apps selected", text(save, R.id.text_view_checked_app_count))

        save.findViewById<View>(R.id.text_view_hibernate).performClick()
        assertEquals(View.VISIBLE, save.findViewById<View>(R.id.layout_animation).visibility)
        // Hibernate asks for the success screen within 5,000 ms and saves the boost time on the
        // way.
        assertTrue(Phone.idleUntilStarted(5_000))
        assertTrue(AppSettingManager.readLastBoostTimeStamp() > 0)
        val success = Phone.follow()
        assertEquals(BatterySaveSuccessActivity::class.java, success.javaClass)
        assertEquals("2 apps hibernated", text(success, R.id.text_view_success))
    }

    @Test
    fun oneDrainingAppIsNamedInTheSingular() {
        Phone.installApp("com.example.chat", "Chat")
        val save = scanFromTheCard()
        // With one app every text drops the plural: 1 app, 1 app is draining.
        assertEquals("1 app", text(save, R.id.text_view_draining_app_count_in_header))
        assertEquals("1 app is draining your battery", text(save, R.id.text_view_draining_app_count))
        assertEquals("1 app selected", text(save, R.id.text_view_checked_app_count))
        save.findViewById<View>(R.id.text_view_hibernate).performClick()
        assertTrue(Phone.idleUntilStarted(5_000))
        assertEquals("1 app hibernated", text(Phone.follow(), R.id.text_view_success))
    }

    @Test
    fun noDrainingAppsGoStraightToSuccess() {
        // With no app installed the scan finds none and skips the save screen.
        val success = scanFromTheCard()
        assertEquals(BatterySaveSuccessActivity::class.java, success.javaClass)
        assertEquals("Optimized successfully", text(success, R.id.text_view_success))
    }
}
