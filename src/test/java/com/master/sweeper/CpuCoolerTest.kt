/*
 * Opens the CPU cooling screen from the second home card with a faked battery temperature and
 * follows its scan through to the result. The temperature comes from a sticky
 * ACTION_BATTERY_CHANGED broadcast sent before the main screen opens. The tests check which texts
 * and which animation the screen shows on each side of 40 °C.
 */
package com.master.sweeper

import android.app.Activity
import android.content.Intent
import android.os.BatteryManager
import android.view.View
import android.widget.TextView
import com.master.sweeper.activity.CoolCpuActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CpuCoolerTest {
    /** The battery reports its temperature in tenths of a degree, as the system's sticky broadcast does. */
    private fun openWithBatteryAt(tenthsOfADegree: Int): Activity {
        // The broadcast is sticky, so a receiver registered later still gets this intent at once.
        Phone.app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, tenthsOfADegree))
        val main = Phone.openMain()
        Phone.tapCard(main, 1)
        // Card index 1 must lead to CoolCpuActivity, which this assertion checks.
        return Phone.follow().also { assertEquals(CoolCpuActivity::class.java, it.javaClass) }
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun resultShown(cpu: Activity) = cpu.findViewById<View>(R.id.layout_result).visibility == View.VISIBLE

    @Test
    fun aCpuAbove40DegreesIsCooledDown() {
        // 415 tenths is 41.5 °C, yet the screen must show 41. The shown value is therefore
        // truncated, not rounded.
        val cpu = openWithBatteryAt(415)
        assertEquals("Scanning the CPU status…", text(cpu, R.id.text_view_scanning_main))
        assertTrue(Phone.idleUntil(3_000) { text(cpu, R.id.text_view_scanning_main) == "CPU temperature: 41 °C" })
        assertEquals("The CPU is hot, cool it down now", text(cpu, R.id.text_view_scanning_sub))
        assertTrue(Phone.idleUntil(3_000) { cpu.findViewById<View>(R.id.lottie_animation_view_cooling).visibility == View.VISIBLE })
        assertTrue(Phone.idleUntil(5_000) { resultShown(cpu) })
        assertEquals("Have a break", text(cpu, R.id.text_view_result_main))
        assertEquals("The CPU has been cooled", text(cpu, R.id.text_view_result_sub))
    }

    @Test
    fun at40DegreesNoCoolingIsNeeded() {
        // 409 tenths is 40.9 °C. It must show as 40 and count as not hot, so no cooling is
        // offered.
        val cpu = openWithBatteryAt(409)
        assertTrue(Phone.idleUntil(3_000) { text(cpu, R.id.text_view_scanning_main) == "CPU temperature: 40 °C" })
        assertEquals("", text(cpu, R.id.text_view_scanning_sub))
        assertTrue(Phone.idleUntil(5_000) { resultShown(cpu) })
        // Without cooling, the cooling animation is still GONE when the result appears.
        assertEquals(View.GONE, cpu.findViewById<View>(R.id.lottie_animation_view_cooling).visibility)
        assertEquals("No need of cooling", text(cpu, R.id.text_view_result_main))
        assertEquals("The temperature is under 40 °C", text(cpu, R.id.text_view_result_sub))
    }
}
