package com.master.sweeper

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.app.AppOpsManager
import android.app.usage.UsageStatsManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Looper
import android.os.Process
import android.os.storage.StorageManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.master.sweeper.activity.SplashActivity
import com.master.sweeper.util.RunningAppUtil
import java.io.File
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowUsageStatsManager

/**
 * The phone's part under Robolectric: the launcher, the user's grants, the system's service
 * binding and activity starts, the clock, and what the screen shows. Every screen is the app's own.
 */
object Phone {
    val app get() = RuntimeEnvironment.getApplication()

    fun grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    fun setUsageAccess(allowed: Boolean) {
        val mode = if (allowed) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_IGNORED
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.packageName, mode)
    }

    /** The system's side of bindService: the real CleanerService, created once and bound by all. */
    lateinit var service: CleanerService

    fun serveCleanerService(): CleanerService {
        service = Robolectric.buildService(CleanerService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, CleanerService::class.java), service.onBind(Intent())
        )
        return service
    }

    /** A tap on the app's icon in the launcher. */
    fun launch(): ActivityController<SplashActivity> {
        pauseFrames()
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setClassName(app, SplashActivity::class.java.name)
        return Robolectric.buildActivity(SplashActivity::class.java, intent).setup()
    }

    /** An app the user installed and used for [foregroundMillis] in the last hours. */
    fun installApp(packageName: String, label: String, flags: Int = 0, foregroundMillis: Long = 60_000) {
        val info = ApplicationInfo().also {
            it.packageName = packageName
            it.nonLocalizedLabel = label
            it.flags = flags
            it.storageUuid = StorageManager.UUID_DEFAULT
        }
        shadowOf(app.packageManager).installPackage(PackageInfo().also { it.packageName = packageName; it.applicationInfo = info })
        val now = System.currentTimeMillis()
        shadowOf(app.getSystemService(UsageStatsManager::class.java)).addUsageStats(
            UsageStatsManager.INTERVAL_DAILY,
            ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName(packageName)
                .setFirstTimeStamp(now - 3_600_000).setLastTimeStamp(now).setLastTimeUsed(now)
                .setTotalTimeInForeground(foregroundMillis).build()
        )
    }

    /**
     * 4 GB of memory with 1 GB free. RunningAppUtil is one object for the whole process, so the
     * apps an earlier test's scan found are dropped first.
     */
    fun useMemory() {
        RunningAppUtil.instance.runningAppInfoList.clear()
        shadowOf(app.getSystemService(ActivityManager::class.java)).setMemoryInfo(
            ActivityManager.MemoryInfo().also { it.totalMem = 4_000_000_000; it.availMem = 1_000_000_000 }
        )
    }

    fun tapCard(main: Activity, position: Int) {
        idle(50)
        main.findViewById<RecyclerView>(R.id.fun_recycle).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /**
     * From a main-screen card through its scanning screen, which must count to 100, to the
     * screen it leads to. The scans sleep for real, so the clock keeps pace with real time.
     */
    fun scanFromCard(position: Int, scanningClass: Class<out Activity>, progressId: Int): Activity {
        tapCard(openMain(), position)
        val scanning = follow()
        check(scanning.javaClass == scanningClass) { "opened ${scanning.javaClass}" }
        check(idleUntilStarted(6_000, realPace = true))
        check(scanning.findViewById<TextView>(progressId).text.toString() == "100")
        return follow()
    }

    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    /** The system recreates an activity, as after a turn or the process's death: a new one from its saved state. */
    fun <T : Activity> recreate(controller: ActivityController<T>): T {
        val state = Bundle()
        controller.saveInstanceState(state).pause().stop().destroy()
        return Robolectric.buildActivity(controller.get().javaClass, controller.intent).setup(state).get()
    }

    /** Starts the activity the app asked for last, as the system would. */
    @Suppress("UNCHECKED_CAST")
    fun follow(intent: Intent = nextStarted() ?: error("no activity was started")): Activity {
        pauseFrames()
        val activityClass = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(activityClass, intent).setup().get()
        idle(100)
        return activity
    }

    /**
     * Screen frames are drawn as the phone's clock advances, not all at once, so a spinner that
     * turns until the scan reports does not keep the main thread busy forever.
     */
    private fun pauseFrames() = ShadowChoreographer.setPaused(true)

    fun idle(millis: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    /**
     * Lets time pass in steps until [done] holds, for up to [maxMillis] of the phone's clock. At
     * [realPace] the clock keeps step with real time, for the app's threads that sleep for real.
     */
    fun idleUntil(maxMillis: Long, realPace: Boolean = false, done: () -> Boolean): Boolean {
        var waited = 0L
        while (!done() && waited < maxMillis) {
            idle(50)
            Thread.sleep(if (realPace) 50 else 2)
            waited += 50
        }
        return done()
    }

    /** Lets time pass until the app asks for another activity, and says whether it did. */
    fun idleUntilStarted(maxMillis: Long, realPace: Boolean = false) =
        idleUntil(maxMillis, realPace) { shadowOf(app).peekNextStartedActivity() != null }

    /** The user's way in: storage and usage access granted, the app launched, the main screen. */
    fun openMain(): Activity {
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WAKE_LOCK)
        grantStorage()
        setUsageAccess(true)
        serveCleanerService()
        launch()
        idle(600)
        return follow()
    }

    fun visibleTexts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun screenshot(activity: Activity, file: File) {
        val decor = activity.window.decorView
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
