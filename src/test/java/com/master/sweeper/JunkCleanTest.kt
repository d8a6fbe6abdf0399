/*
 * Runs the junk-cleaning flow end to end under Robolectric. It goes from the main screen's circle
 * into GarbageChooseActivity, through the CleanerService scan and the Clean button, to
 * CleanSuccessActivity. Storage and usage access are granted and a CleanerService is served before
 * launch, and each test waits for the Clean button to become enabled before working on the list
 * rows. CleanTypeProvider.mCleanStatus is a static map of ticked categories, indexed by position.
 * The After method ticks every category again so that one test's choices do not reach the next.
 */
package com.master.sweeper

import android.app.Activity
import android.app.Service
import android.app.usage.StorageStats
import android.app.usage.StorageStatsManager
import android.os.Environment
import android.os.UserHandle
import android.os.storage.StorageManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.master.sweeper.activity.CleanSuccessActivity
import com.master.sweeper.activity.GarbageChooseActivity
import com.master.sweeper.activity.MainActivity
import com.master.sweeper.adapter.CleanTypeProvider
import com.master.sweeper.model.DataCleanManager
import com.master.sweeper.model.ScanStatus
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast

/**
 * The tall screen matters because rows() needs a laid-out view holder for every adapter position.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h900dp")
class JunkCleanTest {
    private lateinit var service: CleanerService
    private lateinit var main: Activity

    @After
    fun tickAllAgain() {
        CleanTypeProvider.mCleanStatus.keys.forEach { CleanTypeProvider.mCleanStatus[it] = true }
    }

    /** From the main screen's circle to the junk screen, with the scan already running. */
    private fun openJunkClean(): GarbageChooseActivity {
        Phone.grantStorage()
        Phone.setUsageAccess(true)
        service = Phone.serveCleanerService()
        Phone.launch()
        // Lets time pass after launch before follow takes the activity the launch started.
        Phone.idle(600)
        main = Phone.follow()
        return reopenJunkClean()
    }

    private fun reopenJunkClean(): GarbageChooseActivity {
        main.findViewById<View>(R.id.layout_circular_container).performClick()
        return Phone.follow() as GarbageChooseActivity
    }

    private fun rows(junk: GarbageChooseActivity): List<View> {
        Phone.idle(50)
        val list = junk.findViewById<RecyclerView>(R.id.garbage_type_recycler)
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, and the !!
        // would then throw. The short idle beforehand lets a pending layout run.
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun text(row: View, id: Int) = row.findViewById<TextView>(id).text.toString()

    private fun cleanAndWait(junk: GarbageChooseActivity): String {
        junk.findViewById<View>(R.id.btn_clean_garbage).performClick()
        // Cleaning ends by starting another activity, and the header text is read only after that
        // start.
        assertTrue(Phone.idleUntilStarted(30_000))
        return junk.findViewById<TextView>(R.id.current_garbage_size).text.toString()
    }

    @Test
    fun cleanCountsDownEmptiesEachCategoryAndShowsTheCleanedSize() {
        val junk = openJunkClean()
        val button = junk.findViewById<TextView>(R.id.btn_clean_garbage)
        // While the scan runs, the button is disabled and reads Scanning….
        assertFalse(button.isEnabled)
        assertEquals("Scanning…", button.text)
        assertTrue(Phone.idleUntil(30_000) { button.isEnabled })
        assertEquals("Clean", button.text)
        val categories = rows(junk).filter { it.findViewById<View>(R.id.clean_check) != null }
        assertEquals(listOf("System Cache", "APP Cache", "Uninstall residuals", "Advertising Spam", "Useless package"),
            categories.map { text(it, R.id.fun_name) })
        val total = service.getTotalGarbageSize()
        assertTrue(total > 0)
        assertEquals(service.getCurrentGarbageSize().toDouble(),
            junk.findViewById<TextView>(R.id.current_garbage_size).text.toString().toDouble(), 0.0)

        // After a full clean, the header shows 0.00 and every category row shows 0B.
        assertEquals("0.00", cleanAndWait(junk))
        Phone.idleUntil(2_000) { rows(junk).all { text(it, R.id.garbage_size) == "0B" } }
        assertEquals(List(5) { "0B" }, rows(junk).map { text(it, R.id.garbage_size) })
        val success = Phone.follow()
        assertEquals(CleanSuccessActivity::class.java, success.javaClass)
        // The success text has two spaces after Cleaned, followed by the total measured before
        // cleaning, formatted by getFormatSize.
        assertEquals("Cleaned  " + DataCleanManager.getFormatSize(total),
            success.findViewById<TextView>(R.id.clean_size_text).text)
    }

    @Test
    fun aGroupExpandsOnlyAfterTheScanAndAnUntickedCategoryIsKeptByItsIndex() {
        val junk = openJunkClean()
        // Clicking the first group during the scan must not expand it, so the list stays at five
        // rows.
        rows(junk)[0].performClick()
        assertEquals(5, rows(junk).size)
        assertTrue(Phone.idleUntil(30_000) { junk.findViewById<View>(R.id.btn_clean_garbage).isEnabled })

        rows(junk)[0].performClick()
        val expanded = rows(junk)
        // Once the scan is done, System Cache opens with three child rows, the first named Empty
        // folders.
        assertEquals(5 + 3, expanded.size)
        assertEquals("Empty folders", text(expanded[1], R.id.app_name))
        // With the first group open, Uninstall residuals sits at index 5: System Cache at 0, its
        // three children at 1 to 3, APP Cache at 4.
        val uninstall = expanded[5]
        assertEquals("Uninstall residuals", text(uninstall, R.id.fun_name))
        val uninstallSize = text(uninstall, R.id.garbage_size)
        uninstall.findViewById<View>(R.id.clean_check).performClick()
        // Unticking stores false under the category's index, 2, and leaves the other indexes, such
        // as 4, true.
        assertEquals(false, CleanTypeProvider.mCleanStatus[2])
        assertEquals(true, CleanTypeProvider.mCleanStatus[4])
        uninstall.performClick()
        // Expanding Uninstall residuals adds four rows, and its tick box must show as unticked.
        assertEquals(5 + 3 + 4, rows(junk).size)
        assertFalse(rows(junk)[5].findViewById<View>(R.id.clean_check).isSelected)

        val total = service.getTotalGarbageSize()
        cleanAndWait(junk)
        val expected = listOf("System Cache" to "0B", "APP Cache" to "0B", "Uninstall residuals" to uninstallSize,
            "Advertising Spam" to "0B", "Useless package" to "0B")
        val categories = { rows(junk).filter { it.findViewById<View>(R.id.fun_name) != null }
            .map { text(it, R.id.fun_name) to text(it, R.id.garbage_size) } }
        Phone.idleUntil(2_000) { categories() == expected }
        assertEquals(expected, categories())
        // After the clean, the rows are the five categories plus the four open children of the
        // kept category.
        assertEquals(5 + 4, rows(junk).size)
        // The expected cleaned size is the total less a quarter of it, the share held back by the
        // unticked category in this scan.
        assertEquals(DataCleanManager.getFormatSize(total - total / 4), service.getCleanSize())

        // Takes the started success screen off the queue without opening it, so the next follow
        // gets the reopened junk screen.
        Phone.nextStarted() // the success screen, left unopened
        val ticks = rows(reopenJunkClean()).map { it.findViewById<View>(R.id.clean_check).isSelected }
        // The untick survives reopening because mCleanStatus is static, so the third box stays
        // unticked.
        assertEquals(listOf(true, true, false, true, true), ticks)
    }

    @Test
    fun aSecondCleanReportsOnlyWhatTheFirstLeftAndAnEmptiedListHasNoGarbage() {
        val junk = openJunkClean()
        assertTrue(Phone.idleUntil(30_000) { junk.findViewById<View>(R.id.btn_clean_garbage).isEnabled })
        val advertising = { rows(junk).first { text(it, R.id.fun_name) == "Advertising Spam" } }
        val advertisingSize = text(advertising(), R.id.garbage_size)
        // Advertising Spam is unticked, so the first clean keeps it. The second clean, with it
        // ticked again, must report only its size.
        advertising().findViewById<View>(R.id.clean_check).performClick()
        cleanAndWait(junk)
        Phone.follow().finish()

        advertising().findViewById<View>(R.id.clean_check).performClick()
        cleanAndWait(junk)
        assertEquals("Cleaned  $advertisingSize", Phone.follow().findViewById<TextView>(R.id.clean_size_text).text)

        // A third clean finds nothing left: it shows the no-garbage toast and starts no screen.
        junk.findViewById<View>(R.id.btn_clean_garbage).performClick()
        Phone.idle(1_000)
        assertEquals(junk.getString(R.string.no_garbage_text_toast), ShadowToast.getTextOfLatestToast())
        assertEquals(null, Phone.nextStarted())
    }

    @Test
    fun theAppCacheHeaderIsTheSumOfItsRowsAndTheCleanTakesOnlyTheCacheFolders() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val stats = shadowOf(Phone.app.getSystemService(StorageStatsManager::class.java))
        // Installs a fake app, with an optional system-reported cache size and an optional file of
        // the given size in its external cache folder.
        fun app(name: String, cache: Long, folder: Int) {
            Phone.installApp("com.example.$name", name)
            if (cache > 0) stats.addStorageStats(StorageManager.UUID_DEFAULT, "com.example.$name",
                UserHandle.getUserHandleForUid(0), StorageStats().also { it.cacheBytes = cache })
            if (folder > 0) File(Environment.getExternalStorageDirectory(), "Android/data/com.example.$name/cache")
                .apply { mkdirs() }.resolve("junk").writeBytes(ByteArray(folder))
        }
        // 3 shl 20 is 3 MB of reported cache only. Both reports 2 MB and stores 1.5 MB (3 shl 19)
        // on disk, while Stored has only 512 KB (1 shl 19) on disk.
        app("Cached", 3 shl 20, 0)
        app("Both", 2 shl 20, 3 shl 19)
        app("Stored", 0, 1 shl 19)
        val data = File(Environment.getExternalStorageDirectory(), "Android/data/com.example.Both")
        val kept = data.resolve("files").apply { mkdirs() }.resolve("kept").apply { writeBytes(ByteArray(1 shl 20)) }
        val junk = openJunkClean()
        assertTrue(Phone.idleUntil(30_000) { junk.findViewById<View>(R.id.btn_clean_garbage).isEnabled })
        rows(junk)[1].performClick()
        // With APP Cache at row 1 expanded, rows 2 to 4 are its three app children.
        val apps = rows(junk).subList(2, 5).associate { text(it, R.id.app_name) to text(it, R.id.app_garbage_size) }
        // Both shows 1.50MB, its folder size, not the 2 MB reported. The header sums the rows: 3 +
        // 1.5 + 0.5 = 5.00MB.
        assertEquals(mapOf("Cached" to "3.00MB", "Both" to "1.50MB", "Stored" to "512.00KB"), apps)
        assertEquals("5.00MB", text(rows(junk)[1], R.id.garbage_size))

        cleanAndWait(junk)
        // The clean removes the app's cache folder but leaves its files folder and the 1 MB file
        // inside.
        assertFalse(data.resolve("cache").exists())
        assertTrue(kept.exists())
    }

    @Test
    fun theServiceTakesAStickyRestartAndAListenerLeavingInItsCallback() {
        service = Phone.serveCleanerService()
        // START_STICKY is expected even for a null intent, the form a system restart delivers.
        assertEquals(Service.START_STICKY, (service as Service).onStartCommand(null, 0, 1))
        val recorder = ScanRecorder()
        // This listener removes itself inside its first callback. The scan must still reach the
        // recorder added next and run to its end.
        service.setScanStatus(object : ScanStatus by ScanRecorder() {
            override fun scanStatus(isScan: Boolean) = service.removeScanStatus(this)
        })
        service.setScanStatus(recorder)
        service.scanCache()
        assertTrue(Phone.idleUntil(30_000) { !recorder.scanning })
    }

    @Test
    fun theScreensThatBindTheServiceReleaseItWhenDestroyed() {
        Phone.setUsageAccess(true)
        Phone.serveCleanerService()
        // Frames are paused, so no frame runs between a screen's setup and its destroy.
        ShadowChoreographer.setPaused(true)
        for (screen in listOf(MainActivity::class.java, GarbageChooseActivity::class.java, CleanSuccessActivity::class.java)) {
            Robolectric.buildActivity(screen).setup().destroy()
        }
        // No service connection may remain once all three screens are destroyed.
        assertEquals(emptyList<Any>(), shadowOf(Phone.app).boundServiceConnections)
    }

    @Test
    fun cleanWithNothingScannedShowsTheNoGarbageToast() {
        Phone.setUsageAccess(true)
        service = Phone.serveCleanerService()
        // Opens the junk screen directly with no scan started, so Clean has nothing to clean.
        val junk = Phone.follow(android.content.Intent(Phone.app, GarbageChooseActivity::class.java))
        junk.findViewById<View>(R.id.btn_clean_garbage).performClick()
        assertEquals(junk.getString(R.string.no_garbage_text_toast), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun theScanStatesFollowThePercentThresholdsAndAllEndTogether() {
        // The service's own scan, heard as its screens hear it, until it ends.
        service = Phone.serveCleanerService()
        val recorder = ScanRecorder()
        service.setScanStatus(recorder)
        service.scanCache()
        assertTrue(Phone.idleUntil(30_000) { !recorder.scanning })
        // The extra idle lets any trailing state update arrive before the states are read.
        Phone.idle(200)
        val keys = listOf("System Cache", "APP Cache", "Uninstall residuals", "Advertising Spam", "Useless package")
        // For each category, this finds the index of the first snapshot in which it reached 2, or
        // -1 if it never did.
        val firstDone = keys.map { key -> recorder.states.indexOfFirst { it[key] == 2 } }
        // The first non-empty snapshot must show every category at 1.
        assertTrue(recorder.states.first { it.isNotEmpty() }.values.all { it == 1 })
        assertTrue(firstDone.take(4).all { it >= 0 })
        // The first four categories must first reach 2 in list order.
        assertEquals(firstDone.take(4), firstDone.take(4).sorted())
        // Useless package never reaches 2.
        assertEquals(-1, firstDone[4])
        // The final snapshot maps every category to -1, so all of them end together.
        assertEquals(keys.associateWith { -1 }, recorder.states.last())
    }
}
