/*
 * Exercises the app's helper classes under Robolectric. These cover folder cleaning and size
 * formatting in DataCleanManager, and copying, reading, walking and deleting in FileUtils. They
 * also cover foreground/background tracking, image-loading guards, the one-button dialog, battery
 * parsing and the custom typeface view. tree() builds a small nested folder whose files hold 5, 10
 * and 3 bytes, 18 in all, so size results can be checked exactly.
 */
package com.master.sweeper

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.BatteryManager
import android.os.Environment
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.master.sweeper.model.DataCleanManager
import com.master.sweeper.util.AppStateHelper
import com.master.sweeper.util.BatteryInfoUtil
import com.master.sweeper.util.DialogManager
import com.master.sweeper.util.FileUtils
import com.master.sweeper.util.ImageLoadUtils
import com.master.sweeper.widget.AvertaTextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HelpersTest {
    @get:Rule
    val folder = TemporaryFolder()

    private fun tree(): File {
        val root = folder.newFolder("tree")
        File(root, "a.txt").writeText("12345")
        // mkdirs creates sub and sub/deeper before any file is written into them, because
        // writeText needs the parent folder to exist.
        File(root, "sub/deeper").mkdirs()
        File(root, "sub/b.txt").writeText("1234567890")
        File(root, "sub/deeper/c.txt").writeText("123")
        return root
    }

    @Test
    fun dataCleanManagerCleansTheAppsDataAndSizesFolders() {
        // Marks external storage as mounted before externalCacheDir is used below.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val app = Phone.app
        val cached = File(app.cacheDir, "c.tmp").apply { writeText("x") }
        val file = File(app.filesDir, "f.txt").apply { writeText("x") }
        val external = File(app.externalCacheDir, "e.tmp").apply { writeText("x") }
        val custom = folder.newFolder("custom")
        File(custom, "d.txt").writeText("x")
        DataCleanManager.cleanApplicationData(app, custom.path)
        assertFalse(cached.exists() || file.exists() || external.exists())
        // The custom folder itself survives; only its contents are removed.
        assertEquals(0, custom.listFiles()!!.size)

        val root = tree()
        // 5 + 10 + 3 = 18, so the size includes files at every depth.
        assertEquals(18L, DataCleanManager.getFolderSize(root))
        assertEquals("18B", DataCleanManager.getCacheSize(root))
        // With false the folder is emptied but kept. With true, further down, the root itself is
        // removed.
        DataCleanManager.deleteFolderFile(File(root, "sub").path, false)
        assertTrue(File(root, "sub").exists())
        assertEquals(0, File(root, "sub").listFiles()!!.size)
        DataCleanManager.deleteFolderFile(root.path, true)
        assertFalse(root.exists())
    }

    @Test
    fun sizesAreFormattedAndReadBackAcrossUnits() {
        val kb = 1024L
        // A negative size gives the text Invalid Size instead of a number.
        assertEquals("Invalid Size", DataCleanManager.getFormatSize(-1))
        assertEquals("1023B", DataCleanManager.getFormatSize(1023))
        // 1536 / 1024 = 1.5, printed with two decimals. Sizes under 1024 stay whole bytes with no
        // decimals.
        assertEquals("1.50KB", DataCleanManager.getFormatSize(1536))
        assertEquals("2.25MB", DataCleanManager.getFormatSize(2 * kb * kb + kb * kb / 4))
        assertEquals("3.00GB", DataCleanManager.getFormatSize(3 * kb * kb * kb))
        // 3 * 1024^4 / 2 is 1.5 TB, the largest unit checked.
        assertEquals("1.50TB", DataCleanManager.getFormatSize(3 * kb * kb * kb * kb / 2))
        // sizeToLong reverses the formatting: 1.50 * 1024 = 1536.
        assertEquals(1536L, DataCleanManager.sizeToLong("1.50KB"))
        assertEquals(2 * kb * kb + kb * kb / 4, DataCleanManager.sizeToLong("2.25MB"))
        assertEquals(3 * kb * kb * kb, DataCleanManager.sizeToLong("3.00GB"))
        assertEquals(3 * kb * kb * kb * kb / 2, DataCleanManager.sizeToLong("1.50TB"))
        assertEquals(1023L, DataCleanManager.sizeToLong("1023B"))
        // A number with no unit reads as 0.
        assertEquals(0L, DataCleanManager.sizeToLong("12"))
    }

    @Test
    fun fileUtilsCopiesWritesReadsWalksAndDeletes() {
        val root = tree()
        val source = File(root, "a.txt")
        val target = folder.newFolder("target")
        // A missing source or a missing target folder gives -1. Copying with an empty name keeps
        // the source's name and returns its 5 bytes.
        assertEquals(-1L, FileUtils.copyFile(File(root, "missing"), target, "x"))
        assertEquals(-1L, FileUtils.copyFile(source, File(root, "missing"), "x"))
        assertEquals(5L, FileUtils.copyFile(source, target, ""))
        assertEquals("12345", File(target, "a.txt").readText())
        File(target, "taken").mkdir()
        // A directory already holding the target name gives 0 bytes copied.
        assertEquals(0L, FileUtils.copyFile(source, target, "taken"))
        // The path form creates the missing folder new and returns 5. A target with no path
        // separator returns 0.
        assertEquals(5L, FileUtils.copyFile(source.path, File(target, "new/copy.txt").path))
        assertEquals(0L, FileUtils.copyFile(source.path, "no-separator"))

        FileUtils.writeLocalFile("line one\nline two", File(target, "notes").path, "n.txt")
        // Line breaks are not kept: the two lines come back joined with nothing between them, and
        // a missing file reads as empty.
        assertEquals("line oneline two", FileUtils.readLocalFile(File(target, "notes").path, "n.txt"))
        assertEquals("", FileUtils.readLocalFile(target.path, "none.txt"))
        assertTrue(FileUtils.getAssetsFile(Phone.app, "lottie_cpu_scan/data.json").startsWith("{\"v\""))

        // Breadth-first order lists files level by level: a.txt at the top, b.txt in sub, then
        // c.txt from deeper. A plain file path gives an empty list.
        assertEquals(listOf("a.txt", "b.txt", "c.txt"), FileUtils.traverseFolderBreadthFirst(root.path).map { it.name })
        assertTrue(FileUtils.traverseFolderBreadthFirst(source.path).isEmpty())
        // Depth-first order is not pinned, so only the set of names is compared. An empty folder
        // gives null, while a missing path gives an empty list.
        assertEquals(setOf("a.txt", "b.txt", "c.txt"), FileUtils.traverseFolderDepthFirst(root.path)!!.map { it.name }.toSet())
        assertNull(FileUtils.traverseFolderDepthFirst(folder.newFolder("empty").path))
        assertTrue(FileUtils.traverseFolderDepthFirst(File(root, "missing").path)!!.isEmpty())
        assertEquals(18L, FileUtils.getTotalSizeOfFilesInDir(root))

        FileUtils.deleteDirectoryAllFile(root.path)
        // listFiles can return null, which counts as zero here.
        assertEquals(0, root.listFiles()?.size ?: 0)
        // A plain file that cannot be removed
        FileUtils.deleteDirectoryAllFile("/proc/version")
    }

    @Test
    fun appStateHelperReportsFrontAndBackgroundAtTheEdges() {
        val changes = mutableListOf<String>()
        val helper = AppStateHelper()
        helper.registerAppState(Phone.app, object : AppStateHelper.OnStateChangedListener {
            override fun onChange2Background() { changes.add("background") }
            override fun onChange2Front() { changes.add("front") }
        })
        // With two activities started, front is reported once. Stopping the first changes nothing
        // while the second still runs, and only the last stop reports background.
        val first = Robolectric.buildActivity(Activity::class.java).create().start()
        val second = Robolectric.buildActivity(Activity::class.java).create().start()
        first.stop()
        assertEquals(listOf("front"), changes)
        second.stop()
        assertEquals(listOf("front", "background"), changes)
        // After unregistering, restarting an activity adds nothing, so the list stays at two
        // entries.
        helper.unregisterAppState(Phone.app)
        first.start()
        assertEquals(2, changes.size)
    }

    @Test
    fun imageLoadingSkipsAFinishingOrDestroyedActivity() {
        // These calls are only checked not to throw: on a live activity, after destroy, and with a
        // null activity.
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        val image = ImageView(controller.get())
        ImageLoadUtils.clear(controller.get(), image)
        ImageLoadUtils.onTrimMemory(controller.get(), 20)
        controller.pause().stop().destroy()
        ImageLoadUtils.clear(controller.get(), image)
        ImageLoadUtils.clear(null, image)
    }

    @Test
    fun theOneButtonDialogColoursTheMarkedTextAtTheBottom() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var clicked = false
        // The text between the two # signs is coloured and the signs are dropped. The dialog must
        // already be showing when it is returned.
        val dialog = DialogManager.getDialogOneButton(activity, "Allow #usage access# now", false) { clicked = true }
        assertTrue(dialog.isShowing)
        val description = dialog.findViewById<TextView>(R.id.text_view_description)
        assertEquals("Allow usage access now", description.text.toString())
        val spanned = description.text as android.text.Spanned
        val span = spanned.getSpans(0, spanned.length, ForegroundColorSpan::class.java).single()
        assertEquals("usage access", spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString())
        assertEquals(Gravity.BOTTOM, dialog.window!!.attributes.gravity)
        dialog.findViewById<View>(R.id.text_view_action).performClick()
        assertTrue(clicked)
        // A single # has no partner; it is only dropped from the text.
        val single = DialogManager.getDialogOneButton(activity, "Allow usage# access", false) {}
        assertEquals("Allow usage access", single.findViewById<TextView>(R.id.text_view_description).text.toString())
    }

    @Test
    fun batteryInfoAndTheAvertaFontsAreRead() {
        val battery = Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, 329)
            .putExtra(BatteryManager.EXTRA_LEVEL, 85).putExtra(BatteryManager.EXTRA_SCALE, 100)
            .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
            .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
        // 329 tenths give 32, so the fraction is dropped. An intent without the extra gives 0.
        assertEquals(32, BatteryInfoUtil.getTemperature(battery))
        assertEquals(0, BatteryInfoUtil.getTemperature(Intent(Intent.ACTION_BATTERY_CHANGED)))
        BatteryInfoUtil.parseBatteryInfoIntent(battery)
        // parseBatteryInfoIntent reports through the debug log, so the test reads the last line
        // logged under the BatteryInfoUtil tag.
        val report = ShadowLog.getLogsForTag("BatteryInfoUtil").last().msg
        assertTrue(report.contains("Current Battery Level: 85 %") && report.contains("Battery Status: Charging") && report.contains("Battery Health: Good"))

        val text = AvertaTextView(Phone.app)
        text.setTypeface(null, Typeface.BOLD)
        // Bold maps to the bold font file, while bold italic falls back to the regular one.
        assertEquals("fonts/Averta-Bold.ttf", shadowOf(text.typeface).fontDescription.familyName)
        text.setTypeface(null, Typeface.BOLD_ITALIC)
        assertEquals("fonts/Averta-Regular.ttf", shadowOf(text.typeface).fontDescription.familyName)
    }
}
