/*
 * Finds running third-party apps on a background thread, kills the apps a caller picks, and
 * reports device memory. obtainRunningAppList starts a thread that waits two seconds, picks a scan
 * by SDK level and refills runningAppInfoList (and, on one path, runningAppProcessInfoList);
 * callers read those public lists afterwards. Apps added by the scans are never this app, nor one
 * cleaned within the last fifteen minutes. obtainAvailableMemory must run before the memory
 * getters, which otherwise report the initial field values.
 */
package com.master.sweeper.util

import android.app.ActivityManager
import android.app.usage.UsageStats
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build
import android.text.TextUtils

import com.master.sweeper.AppSettingManager
import com.master.sweeper.SweeperApplication
import com.master.sweeper.bean.AppInfo

import java.util.concurrent.TimeUnit

class RunningAppUtil private constructor() {
    /**
     * Starts at 1 so getMemoryUsageRatio never divides by zero before obtainAvailableMemory has
     * run; with availMem 0 that first ratio comes out as 100.
     */
    private var totalMem: Long = 1L
    private var availMem: Long = 0L

    /**
     * Filled only by the running-services scan; each entry holds the service's process name, its
     * uid and the part of that name before ':'.
     */
    val runningAppProcessInfoList = ArrayList<ActivityManager.RunningAppProcessInfo>()
    /**
     * The list the scans write; it is cleared and refilled on the scan thread, so it is not ready
     * when obtainRunningAppList returns.
     */
    val runningAppInfoList = ArrayList<AppInfo>()

    private inner class ScanRunningProcessThread : Thread() {
        override fun run() {
            // An interrupt during this sleep throws out of run and ends the thread with no scan
            // done.
            TimeUnit.SECONDS.sleep(2)

            // Android 8.0 and up use usage stats, 7.x reads running services, 5.0 to 6.0 reads
            // running processes, and older levels take the default branch.
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O -> getHighVersionRunningApps()
                Build.VERSION.SDK_INT > Build.VERSION_CODES.M -> getMiddleVersionRunningApps()
                Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH -> getLowVersionRunningApps()
                else -> getDefaultVersionRunningApps()
            }
        }
    }

    /**
     * The caller starts it with the apps to clean; it works through them one by one on its own
     * thread and skips entries with no package name.
     */
    inner class KillProcessThread(private val appInfoList: ArrayList<AppInfo>) : Thread() {
        override fun run() {
            for (appInfo in appInfoList) {
                LogTracer.print(TAG, "KillProcessThread, appInfo = $appInfo")
                appInfo.mAppPackageName?.let { killBackgroundProcesses(it) }
            }
        }
    }

    companion object {
        /**
         * Created eagerly when the class loads; the private constructor makes this the only
         * instance, shared by every caller.
         */
        val instance = RunningAppUtil()
        private val TAG = RunningAppUtil::class.java.simpleName

        /**
         * 应用被清理后，需间隔此时长（毫秒）才可再次被清理
         */
        private const val CLEAN_TIME_INTERVAL = 1000 * 60 * 15L
    }

    /**
     * Reads total and available RAM once into the fields; the getters keep returning these values
     * until this is called again.
     */
    fun obtainAvailableMemory() {
        val am = SweeperApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE)
                as ActivityManager
        val mi = ActivityManager.MemoryInfo()
        am.getMemoryInfo(mi)
        totalMem = mi.totalMem
        availMem = mi.availMem
    }

    /**
     * Returns at once; the scan finishes on the new thread two or more seconds later.
     */
    fun obtainRunningAppList() {
        val scanThread = ScanRunningProcessThread()
        scanThread.start()
    }

    private fun getMiddleVersionRunningApps() {
        val am = SweeperApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE)
                as ActivityManager
        val pm = SweeperApplication.getInstance().packageManager

        // Integer.MAX_VALUE asks for every running service rather than a capped number.
        val sers = am.getRunningServices(Integer.MAX_VALUE)
        val uidList = ArrayList<Int>() //我们只需要非系统软件的服务（含用户安装，以及预装的软件）

        runningAppInfoList.clear()
        runningAppProcessInfoList.clear()

        for (ser in sers) {
            val uid = ser.uid

            // UID < 1000为系统应用
            // UID == 0为系统或内核相关
            if (ser.uid > 2000 && uid != 0) {
                // uidList keeps one entry per UID, so an app running several services is handled
                // only once.
                if (!uidList.contains(ser.uid)) {
                    uidList.add(ser.uid)

                    val serProcess = ser.process
                    var serProcessName = serProcess

                    // A service in its own process is named like "com.a:push"; keeping the part
                    // before ':' gives "com.a".
                    if (serProcess.contains(":")) {
                        serProcessName = serProcess.split(":")[0]
                    }

                    val mAppProcess =
                        ActivityManager.RunningAppProcessInfo(
                            ser.process,
                            ser.uid,
                            arrayOf(serProcessName)
                        )
                    mAppProcess.uid = ser.uid
                    runningAppProcessInfoList.add(mAppProcess)

                    // The screens read runningAppInfoList, so the service's app goes there too,
                    // as in the other scans: never this app, and not within 15 minutes of a clean.
                    val applicationInfo = pm.getApplicationInfo(ser.service.packageName, 0)
                    if (applicationInfo.packageName != SweeperApplication.getInstance().packageName
                            && checkLastCleanTime(applicationInfo.packageName)) {
                        val mAppInfo = AppInfo()
                        mAppInfo.mAppPackageName = applicationInfo.packageName
                        mAppInfo.mAppName = applicationInfo.loadLabel(pm).toString()
                        mAppInfo.mAppIcon = applicationInfo.loadIcon(pm)
                        runningAppInfoList.add(mAppInfo)
                    }
                }
            }
        }
    }

    private fun getLowVersionRunningApps() {
        LogTracer.print(TAG, "getLowVersionRunningApps()")
        val context = SweeperApplication.getInstance()
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val appProcesses = am.runningAppProcesses
        val pm = context.packageManager
        val packageInfoList = pm.getInstalledPackages(0)

        LogTracer.print(TAG, "packageInfoList size = ${packageInfoList.size}")
        LogTracer.print(TAG, "appProcesses size = ${appProcesses.size}")


        runningAppInfoList.clear()
        // Every package each process hosts is matched against the installed list by linear search,
        // so the work grows with processes × packages × installed apps.
        for (appProcess in appProcesses) {
            val pkgList = appProcess.pkgList
            for (str in pkgList) {
                for (packageInfo in packageInfoList) {
                    if (!TextUtils.equals(packageInfo.packageName, str)) {
                        continue
                    }

                    // Keeps only apps with none of the system, updated-system or stopped flags;
                    // AND-ing with a flag and comparing to 0 tests that the bit is clear.
                    if (packageInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM == 0
                            && packageInfo.applicationInfo.flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP == 0
                            && packageInfo.applicationInfo.flags and ApplicationInfo.FLAG_STOPPED == 0) {

                        if(context.packageName != packageInfo.packageName) {

                            val mPackageName = packageInfo.packageName
                            val mPackageNameList = mPackageName.split(":")

                            // An app with several processes is listed once.
                            if(checkLastCleanTime(mPackageNameList[0])
                                    && runningAppInfoList.none { it.mAppPackageName == mPackageNameList[0] }) {
                                val mAppInfo = AppInfo()
                                mAppInfo.mAppPackageName = mPackageNameList[0]
                                mAppInfo.mAppName = packageInfo.applicationInfo.loadLabel(pm).toString()
                                mAppInfo.mAppIcon = packageInfo.applicationInfo.loadIcon(pm)

                                runningAppInfoList.add(mAppInfo)
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * 判断"当前时间"与"应用已"清理"的时间戳记录"的时间间隔
     * 1. 大于"(xx const毫秒)"则表示应用未扫描，此时可进行清理
     * 2. 否则说明应用已被扫描清理，时间间隔未超过 "xx const" 毫秒
     */
    private fun checkLastCleanTime(packageName: String): Boolean {
        // Worked case: an app cleaned 10 minutes ago gives 600000 ms, not above 900000, so it is
        // left out; at 16 minutes, 960000 passes. Exactly 15 minutes still fails the strict test.
        val lastTimeStamp = AppSettingManager.readLastCleanAppTimeStamp(packageName)
        val currentTimeStamp = System.currentTimeMillis()

        return currentTimeStamp - lastTimeStamp > CLEAN_TIME_INTERVAL
    }

    private fun getDefaultVersionRunningApps() {
        val context = SweeperApplication.getInstance()
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        val appProcesses = am.runningAppProcesses
    }

    private fun getHighVersionRunningApps() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            LogTracer.print(TAG, "getRunningApps(), api < 22")
            return
        }

        val context = SweeperApplication.getInstance()
        val usm = context.getSystemService(Context.USAGE_STATS_SERVICE) as UsageStatsManager
        val endTime = System.currentTimeMillis()
        // The window reaches 10800000 ms, three hours, back from now.
        val beginTime = endTime - 10800000
        // This comes back empty when the app has not been granted usage access.
        val stateList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, beginTime, endTime)
        LogTracer.print(TAG, "${stateList.size} running apps detected!")

        // Returning before the clear leaves the list from the previous scan as it was.
        if (stateList.size == 0) {
            LogTracer.print(TAG, "stateList.size = 0, return")
            return
        }

        runningAppInfoList.clear()
        for (usageStats in stateList) {
            generateAppInfoList(usageStats)
        }

        LogTracer.print(TAG, "getHighVersionRunningApps, runningAppProcessInfoList.size = " +
                runningAppProcessInfoList.size.toString())
    }

    /**
     * Adds one entry for a non-system, non-stopped app other than this one that had foreground
     * time in the bucket and is past the fifteen-minute clean gap. Any exception, such as a
     * package no longer installed, is logged and drops only that stat, so the loop goes on.
     */
    private fun generateAppInfoList(stat: UsageStats) {
        try {
            val context = SweeperApplication.getInstance()
            val pm = context.packageManager

            val packageInfo = pm.getPackageInfo(stat.packageName, 0)

            if(packageInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM == 0
                    && packageInfo.applicationInfo.flags and ApplicationInfo.FLAG_UPDATED_SYSTEM_APP == 0
                    && packageInfo.applicationInfo.flags and ApplicationInfo.FLAG_STOPPED == 0) {

                if(context.packageName != packageInfo.packageName) {
                    // Apps with no foreground time in the bucket are not counted as running.
                    if(stat.totalTimeInForeground > 0) {
                        val mPackageName = packageInfo.packageName
                        val mPackageNameList = mPackageName.split(":")

                        if(checkLastCleanTime(mPackageNameList[0])) {

                            val mAppInfo = AppInfo()
                            mAppInfo.mAppPackageName = packageInfo.packageName.split(":")[0]
                            mAppInfo.mAppName = packageInfo.applicationInfo.loadLabel(pm).toString()
                            mAppInfo.mAppIcon = packageInfo.applicationInfo.loadIcon(pm)

                            runningAppInfoList.add(mAppInfo)

                            printStatInfo(stat)

                            LogTracer.print(TAG, "getHighVersionRunningApps, appInfo = $mAppInfo")
                        }
                    }
                }
            }
        } catch (exception: Exception) {
            LogTracer.print(TAG, "getHighVersionRunningApps, e.getMessage = ${exception.message}")
        }
    }

    private fun printStatInfo(stat: UsageStats) {
        LogTracer.print(TAG, "running app ${stat.packageName}")
        LogTracer.print(TAG, "firstTimeStamp =  ${stat.firstTimeStamp}")
        LogTracer.print(TAG, "lastTimeStamp = ${stat.lastTimeStamp}")
        LogTracer.print(TAG, "lastTimeUsed = ${stat.lastTimeUsed}")
        LogTracer.print(TAG, "totalTimeInForeground = ${stat.totalTimeInForeground}")
        LogTracer.print(TAG, "----------------------------")
    }

    /**
     * Asks the system to kill the package's background processes, then calls the non-public
     * forceStopPackage through reflection; a failure in either, such as a missing method or a
     * permission error, is logged and swallowed, so the caller learns nothing of it.
     */
    private fun killBackgroundProcesses(processName: String) {
        val context = SweeperApplication.getInstance()

        val mActivityManager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        var packageName = processName

        try {
            if (!packageName.contains(":")) {
                val packageNameList = packageName.split(":")

                packageName = packageNameList[0]
            }

            mActivityManager.killBackgroundProcesses(packageName)

            // If the method is not present this throws before the force stop and lands in the
            // catch.
            val method = mActivityManager.javaClass.getDeclaredMethod("forceStopPackage", String::class.java)
            method.isAccessible = true

            method.invoke(mActivityManager, packageName)

            LogTracer.print(TAG, "killBackgroundProcesses, kill = $packageName")
        } catch (e: Exception) {
            LogTracer.print(TAG, "killBackgroundProcesses, exception = ${e.message}")
        }
    }

    /**
     * Percent of RAM in use, by integer division: total 4000 and available 1000 give 3000 × 100 /
     * 4000 = 75.
     */
    fun getMemoryUsageRatio() = ((totalMem - availMem) * 100 / totalMem).toInt()

    fun getAvailableMemory() = availMem

    fun getTotalMemory() = totalMem
}
