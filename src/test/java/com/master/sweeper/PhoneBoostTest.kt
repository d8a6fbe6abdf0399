/*
 * Follows the Phone Boost card from the main screen through its memory scan, on a 360 by 800 dp
 * screen. The scan leads either to MemoryBoostActivity or straight to the success screen. The apps
 * the scan finds come from installApp, which gives each package usage stats. A boost force-stops
 * the ticked apps, which the shadow ActivityManager records. Through AppSettingManager it saves
 * each app's clean time and the boost time, and the tests read those back.
 */
package com.master.sweeper

import android.app.ActivityManager
import android.content.pm.ApplicationInfo
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.master.sweeper.activity.MemoryBoostActivity
import com.master.sweeper.activity.MemoryBoostSuccessActivity
import com.master.sweeper.activity.MemoryScanningProcessActivity
import com.master.sweeper.util.RunningAppUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class PhoneBoostTest {
    /**
     * Runs before every test; the 75 percent the boost screen shows follows from it: 4 GB total
     * less 1 GB free is 3 GB in use, and 3 of 4 is 75.
     */
    @Before
    fun aPhoneWithMemoryInUse() = Phone.useMemory()

    /**
     * Card 0 opens MemoryScanningProcessActivity, whose garbage_size text must reach 100 before
     * the next screen is followed.
     */
    private fun scanFromTheCard() = Phone.scanFromCard(0, MemoryScanningProcessActivity::class.java, R.id.garbage_size)

    /**
     * Idles 50 ms so the rows are laid out, then takes each row's check box by adapter position; a
     * row without a holder fails on the null check.
     */
    private fun rowChecks(boost: android.app.Activity): List<CheckBox> {
        Phone.idle(50)
        val list = boost.findViewById<RecyclerView>(R.id.recycler_view)
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById(R.id.check_box) }
    }

    private fun text(activity: android.app.Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun boostStopsTheTickedRunningAppsAnimatesThemAndShowsTheCount() {
        Phone.installApp("com.example.chat", "Chat")
        Phone.installApp("com.example.game", "Game")
        val boost = scanFromTheCard()
        assertEquals(MemoryBoostActivity::class.java, boost.javaClass)
        assertEquals("75", text(boost, R.id.text_view_memory_usage_ratio))
        assertEquals("2 apps selected", text(boost, R.id.text_view_checked_app_count))
        assertTrue(rowChecks(boost).all { it.isChecked })

        // With both rows ticked the animation layer shows at once, and the releasing tip is set
        // within 500 ms of the phone's clock.
        boost.findViewById<View>(R.id.text_view_accelerate).performClick()
        assertEquals(View.VISIBLE, boost.findViewById<View>(R.id.layout_animation).visibility)
        Phone.idle(500)
        assertTrue(text(boost, R.id.text_view_releasing_tips).startsWith("Releasing "))
        // Within 10,000 ms the success screen is asked for; by then each ticked package must be
        // force-stopped and the clean and boost times saved.
        assertTrue(Phone.idleUntilStarted(10_000))
        val activityManager = shadowOf(Phone.app.getSystemService(ActivityManager::class.java))
        assertTrue(activityManager.isPackageForceStopped("com.example.chat") && activityManager.isPackageForceStopped("com.example.game"))
        assertTrue(AppSettingManager.readLastCleanAppTimeStamp("com.example.game") > 0)
        assertTrue(AppSettingManager.readLastBoostTimeStamp() > 0)
        val success = Phone.follow()
        assertEquals(MemoryBoostSuccessActivity::class.java, success.javaClass)
        assertEquals("2 apps optimized successfully", text(success, R.id.text_view_success))
    }

    @Test
    fun selectAllFollowsTheRowTicksAndAPartialBoostKeepsNoBoostTime() {
        Phone.installApp("com.example.chat", "Chat")
        Phone.installApp("com.example.game", "Game")
        val boost = scanFromTheCard()
        val selectAll = boost.findViewById<CheckBox>(R.id.check_box_select_all)
        // Unticking one row clears select all; select all then ticks every row, and a second tap
        // unticks them all.
        rowChecks(boost)[0].performClick()
        assertFalse(selectAll.isChecked)
        assertEquals("1 app selected", text(boost, R.id.text_view_checked_app_count))
        selectAll.performClick()
        assertTrue(rowChecks(boost).all { it.isChecked })
        assertEquals("2 apps selected", text(boost, R.id.text_view_checked_app_count))
        selectAll.performClick()
        assertTrue(rowChecks(boost).none { it.isChecked })
        assertEquals("0 apps selected", text(boost, R.id.text_view_checked_app_count))
        // With nothing ticked, accelerate shows no animation and starts nothing.
        boost.findViewById<View>(R.id.text_view_accelerate).performClick()
        assertEquals(View.GONE, boost.findViewById<View>(R.id.layout_animation).visibility)

        // Only the second row is ticked, so the boost is partial; it still reaches success but
        // leaves the boost time at 0.
        rowChecks(boost)[1].performClick()
        assertTrue(selectAll.isChecked.not())
        boost.findViewById<View>(R.id.text_view_accelerate).performClick()
        assertTrue(Phone.idleUntilStarted(10_000))
        assertEquals(0L, AppSettingManager.readLastBoostTimeStamp())
        assertEquals("1 app optimized successfully", text(Phone.follow(), R.id.text_view_success))
    }

    @Test
    fun noRunningAppsOrABoostInTheLast15MinutesGoStraightToSuccess() {
        // With no app installed the scan finds none and leads straight to success.
        assertEquals("Optimized successfully", text(scanFromTheCard(), R.id.text_view_success))

        Phone.installApp("com.example.chat", "Chat")
        // A boost time saved just now also sends the scan to success, even though Chat would count
        // as running.
        AppSettingManager.saveLastBoostTimeStamp()
        val success = scanFromTheCard()
        assertEquals(MemoryBoostSuccessActivity::class.java, success.javaClass)
        assertEquals("Optimized successfully", text(success, R.id.text_view_success))
    }

    @Test
    fun runningAppsAreUsedUserAppsNotCleanedInTheLast15Minutes() {
        // Of the seven packages only two should count as running: the system app, the stopped one,
        // the one without foreground time, this app and the one cleaned 10 minutes ago are left
        // out, while the one cleaned 16 minutes ago is back in.
        val now = System.currentTimeMillis()
        Phone.installApp("com.example.used", "Used")
        Phone.installApp("com.example.cleaned.long.ago", "Cleaned long ago")
        Phone.installApp("com.example.cleaned.lately", "Cleaned lately")
        Phone.installApp("com.example.system", "System", flags = ApplicationInfo.FLAG_SYSTEM)
        Phone.installApp("com.example.stopped", "Stopped", flags = ApplicationInfo.FLAG_STOPPED)
        Phone.installApp("com.example.unused", "Unused", foregroundMillis = 0)
        Phone.installApp(Phone.app.packageName, "This app")
        AppSettingManager.saveLastCleanAppTimeStamp(now - 16 * 60_000, "com.example.cleaned.long.ago")
        AppSettingManager.saveLastCleanAppTimeStamp(now - 10 * 60_000, "com.example.cleaned.lately")

        // The list is read only after a real 3 s sleep, giving obtainRunningAppList time to fill
        // it.
        RunningAppUtil.instance.obtainRunningAppList()
        Thread.sleep(3_000)
        assertEquals(setOf("Used", "Cleaned long ago"), RunningAppUtil.instance.runningAppInfoList.map { it.mAppName }.toSet())
    }
}
