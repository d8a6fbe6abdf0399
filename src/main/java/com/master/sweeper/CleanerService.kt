package com.master.sweeper

import android.app.AppOpsManager
import android.app.Service
import android.app.usage.StorageStatsManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Binder
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Message
import android.os.Process
import android.os.UserHandle
import com.chad.library.adapter.base.entity.node.BaseNode
import com.master.sweeper.adapter.AppGarbageTypeItem
import com.master.sweeper.bean.CacheItemInfo
import com.master.sweeper.model.DataCleanManager
import com.master.sweeper.model.ScanStatus
import com.master.sweeper.util.FileUtils
import com.master.sweeper.util.LogTracer
import java.io.File
import java.io.IOException
import java.text.DecimalFormat
import java.util.concurrent.CopyOnWriteArrayList

class CleanerService :Service() {

    companion object {
        /**
         * Tag for every LogTracer line written by this service.
         */
        private val TAG = CleanerService::class.java.simpleName
    }

    /**
     * Created and started in onCreate and quit in onDestroy; mWorkHandler stays null until
     * onCreate runs, so every mWorkHandler!! call assumes the service has already been created.
     */
    private var mHandlerThread: HandlerThread? = null
    private var mWorkHandler: Handler? = null
    //several types of garbage
    private val MSG_SCAN_GARBAGE = 17                      //the message to scan garbage
    private val MSG_OBTAIN_SCAN_STATUS = 18                //the message to obtain the scanning status
    private val MSG_SCAN_SYSTEM_CACHE = 19                 //the message to scan system cache
    private val MSG_SCAN_APP_CACHE = 20                    //the message to scan app cache
    private val MSG_SCAN_UNINSTALL_CACHE = 21              //the message to scan uninstall residuals
    private val MSG_SCAN_ADVERTISING_CACHE = 22            //the message to scan advertising spam
    private val MSG_SCAN_USELESS_PACKAGE_CACHE = 23        //the message to scan useless package
    private val MSG_CLEAN_GARBAGE_CACHE = 24               //the message to clean garbage
    private val MSG_SCAN_APP_STORAGE_FILE = 25             //the message to scan the app's storage file
    /**
     * The message ids only need to differ from one another, because they are handled by this
     * service's own handler alone.
     */
    private val MSG_UPDATE_STORAGE_FILE = 32               //the message to update the interface when finished scanning
    private val MSG_CLEAN_APP_STORAGE_FILE = 33            //the message to clean app's storage file

    /**
     * 2^30 bytes, used to turn byte counts into gibibytes for display; for example 1610612736 /
     * GB_2_B gives 1.50.
     */
    private val GB_2_B = 1073741824L

    /**
     * Set by scanCache and later replaced by the remaining size in cleanGarbage; the scan progress
     * loop counts up to this value.
     */
    private var mTotalGarbageSize: Long = 0
    /**
     * True while the progress loop is running; once it turns false, the 50 ms status poll stops
     * re-posting itself.
     */
    private var mScanGarbageStatus = true
    /**
     * One hundredth of the total, using integer division; each 100 ms scan or clean tick moves the
     * counter by this amount.
     */
    private var mGarbageSizeScanInterval: Long = 0
    private var mGarbageSizeCleanInterval: Long = 0
    /**
     * Counter shown to the UI. It rises during a scan and falls during a clean, and it can pass
     * the total by one interval on the last scan tick.
     */
    private var mCurrentGarbageSize: Long = 0
    private var mCurrentGarbagePercent: Double = 0.0
    /**
     * Sum of the category sizes that were not chosen for cleaning; the clean countdown stops once
     * the counter reaches or drops below it.
     */
    private var mRemainGarbage: Long = 0
    private var mSystemCacheSize: Long = 0                              //the size of system cache
    private var mAppCacheSize: Long = 0                                 //the size of app cache
    private var mUninstallCacheSize: Long = 0                           //the size of uninstall residuals
    private var mAdvertisingCacheSize: Long = 0                         //the size of advertising spam
    private var mUselessCacheSize: Long = 0                             //the size of useless package

    /**
     * Keyed by category name constant, with values GARBAGE_SCANNING, GARBAGE_SCAN_COMPLETED or
     * GARBAGE_SCANNING_DEFAULT. getScanStatus hands out this same map, so callers see later
     * changes.
     */
    private val mScanStatus = mutableMapOf<String, Int>()                     //the Map to save the scanning status
    /**
     * Copy-on-write, so callbacks can be added or removed while the handler thread iterates; each
     * loop works on a snapshot and never throws ConcurrentModificationException.
     */
    private val mCallBackScanList = CopyOnWriteArrayList<ScanStatus>()        //the ScanList to save the scanning result API
    /**
     * Filled by scanAppInternalCache; on each progress tick, updateGarbage2Ui reports one entry
     * picked at random as the package being scanned.
     */
    private val mPackageList = mutableListOf<String>()                        //the list to save package info
    private val cacheItemInfoList = mutableListOf<CacheItemInfo>()            //the list to save  cache item
    /**
     * These five lists are passed by reference to callbacks in getCacheInfo, so clearing them
     * later in the clean methods empties what those callbacks hold.
     */
    private val mSystemGarbageTypeItemList = mutableListOf<BaseNode>() //the data list to save the system cache group
    private val mAppGarbageTypeItemList = mutableListOf<BaseNode>()    //the data list to save the app cache group
    private val mUninstallGarbageTypeItemList = mutableListOf<BaseNode>()
    private val mAdvertisingGarbageTypeItemList = mutableListOf<BaseNode>()
    private val mUselessPackageGarbageTypeItemList = mutableListOf<BaseNode>()
    /**
     * Holds a copy of the last selection passed to cleanGarbage; it is read when the clean
     * countdown ends to decide which clean methods run.
     */
    private var mCleanStatus: MutableMap<Int,Boolean> = mutableMapOf<Int,Boolean>()
    /**
     * Old total minus remaining size at the time of the last cleanGarbage call, formatted by
     * getCleanSize; resetData does not clear it.
     */
    private var mCleanedSize: Long = 0       //the garbage it had cleaned

    /**
     * Maps a folder name under Android/data to the byte size of its cache subfolder. Only positive
     * sizes are stored, and names that are not installed packages are dropped in
     * updateAppStorageCache.
     */
    private val mStorageCachePackage = mutableMapOf<String, Long>()               //the map to save the storage map

    /**
     * Registers the callback, then pushes the current sizes, per-category statuses and scanning
     * flag to all callbacks, so a newly attached screen shows the state at once. Adding the same
     * object twice makes it receive every callback twice.
     */
    fun setScanStatus(scanStatus: ScanStatus) {
        mCallBackScanList.add(scanStatus)
        // update the interface when set the ScanStatus
        getCacheInfo()
        notifyCurrentScanStatus(mScanStatus)
        notifyScanStatus(mScanGarbageStatus)
    }

    /**
     * The parameter name shadows the status-map field, so inside this method it refers to the
     * callback. Only the first matching entry is removed.
     */
    fun removeScanStatus(mScanStatus: ScanStatus) {
        mCallBackScanList.remove(mScanStatus)
    }

    /**
     * @param cleanStatus: the clean status
     * description:
     * clean several types of cache   note the priority of cleaning
     */
    fun cleanGarbage(cleanStatus: Map<Int, Boolean>?) {
        // The previous selection is dropped first. A null argument fails at cleanStatus!! before
        // anything else changes.
        mCleanStatus.run {
            this.clear()
            for (status in cleanStatus!!){
                val cleanStatusType = status.key
                val isClean = status.value
                this.put(cleanStatusType,isClean)
                // Only the app-cache case queues disk work right away; the other categories are
                // only zeroed here and have their lists cleared when the countdown ends. Unknown
                // keys are stored but ignored.
                when(cleanStatusType){
                    AppConstants.SYSTEM_CACHE_INDEX ->{
                        if (isClean) {
                            //clean the system cache
                            mSystemCacheSize = 0
                        }
                    }

                    AppConstants.APP_CACHE_INDEX ->{
                        if (isClean) {
                            //clean the app cache
                            mAppCacheSize = 0
                            //clean the storage cache
                            mWorkHandler!!.sendEmptyMessage(MSG_CLEAN_APP_STORAGE_FILE)

                        }
                    }

                    AppConstants.UNINSTALL_RESIDUALS_INDEX ->{
                        if (isClean) {
                            //clean the uninstall cache
                            mUninstallCacheSize = 0
                        }
                    }

                    AppConstants.ADVERTISING_SPAM_INDEX ->{
                        if (isClean) {
                            //clean the advertising spam
                            mAdvertisingCacheSize = 0
                        }
                    }

                    AppConstants.USELESS_PACKAGE_INDEX ->{
                        if (isClean) {
                            //clean the useless package
                            mUselessCacheSize = 0
                        }
                    }
                }
            }
        }
        // Example: total 4000 with app 1000 and 750 in each of the other four; choosing app and
        // system leaves 750*3 = 2250 remaining, so 1750 is cleaned.
        mRemainGarbage = mSystemCacheSize + mAppCacheSize + mUninstallCacheSize + mAdvertisingCacheSize + mUselessCacheSize
        mGarbageSizeCleanInterval = (mTotalGarbageSize - mRemainGarbage)/100
        mCleanedSize = mTotalGarbageSize - mRemainGarbage
        // From here on, the total means what is left, so getTotalGarbageSize reports the remaining
        // size after a clean.
        mTotalGarbageSize = mRemainGarbage
        //clean the garbage
        mWorkHandler!!.sendEmptyMessage(MSG_CLEAN_GARBAGE_CACHE)
    }

    /**
     *description:
     * clean the system cache
     */
    private fun cleanSystemCache() {
        // Clears the group list, zeroes the size and reports success; no files are touched by this
        // method.
        mSystemGarbageTypeItemList.run {
            clear()
        }
        mSystemCacheSize = 0
        notifyCleanResult(AppConstants.SYSTEM_CACHE_INDEX, true)
    }

    /**
     * description:
     * clean the app cache
     */
    private fun cleanAppCache() {
        // Runs on the handler thread. It removes the cache subfolder of every folder in external
        // Android/data through DataCleanManager, but only when external storage is mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //Android/data/……/cache          such as /storage/emulated/0/Android/data/com.*.*/cache
            val path = Environment.getExternalStorageDirectory().absolutePath+"/Android/data/"
            val file = File(path)
            if (file.exists()) {
                // listFiles returns null when the folder cannot be read, so both null and empty
                // lead to the log branch.
                val list = file.listFiles()
                if (list != null && list.isNotEmpty()) {
                    for (appDataFolder in list) {
                        DataCleanManager.deleteFolderFile(File(appDataFolder, "cache").absolutePath,true)
                    }
                } else {
                    LogTracer.print(TAG, "The folder is empty!")
                }
            }
        }
        // The list is cleared and success is reported even when storage was not mounted or nothing
        // was deleted; mAppCacheSize was already zeroed in cleanGarbage.
        mAppGarbageTypeItemList.run {
            clear()
        }
        notifyCleanResult(AppConstants.APP_CACHE_INDEX, true)
    }

    /**
     *description:
     * clean the un-install cache
     */
    private fun cleanUnInstallCache() {
        // Like the other category clean methods, this only resets in-memory state and tells the
        // callbacks.
        mUninstallGarbageTypeItemList.run {
            clear()
        }
        mUninstallCacheSize = 0
        notifyCleanResult(AppConstants.UNINSTALL_RESIDUALS_INDEX, true)
    }

    /**
     *description:
     * clean the advertise files
     */
    private fun cleanAdvertiseCache() {
        mAdvertisingGarbageTypeItemList.run {
            clear()
        }
        mAdvertisingCacheSize = 0
        notifyCleanResult(AppConstants.ADVERTISING_SPAM_INDEX, true)
    }

    /**
     *description:
     * clean the useless cache
     */
    private fun cleanUseLessCache() {
        mUselessPackageGarbageTypeItemList.run {
            clear()
        }
        mUselessCacheSize = 0
        notifyCleanResult(AppConstants.USELESS_PACKAGE_INDEX, true)

    }

    /**
     * notify the cleaning result
     */
    private fun notifyCleanResult(cleanTypeIndex: Int, result: Boolean) {
        // Calls cleanCallBack once per registered callback, iterating over a snapshot of the list.
        for (mScanStatus in mCallBackScanList) {
            mScanStatus.cleanCallBack(cleanTypeIndex, result)
        }
    }

    /**
     * Starting the thread before the handler is built is required, because the HandlerThread's
     * looper is not ready until start() has run.
     */
    override fun onCreate() {
        super.onCreate()
        mHandlerThread = HandlerThread("HandlerThread")
        mHandlerThread!!.run {
            start()

            mWorkHandler = object : Handler(looper){
                override fun handleMessage(msg: Message) {
                    super.handleMessage(msg)
                    when (msg.what) {
                        MSG_SCAN_GARBAGE -> {
                            // Progress loop. Example: total 500 and interval 5 give passes at 0,
                            // 5, …, 500, so the loop makes 101 passes, about ten seconds, before
                            // the counter reaches 505 and ends it.
                            if (mCurrentGarbageSize <= mTotalGarbageSize) {
                                mCurrentGarbageSize += mGarbageSizeScanInterval
                                mCurrentGarbagePercent = mCurrentGarbageSize.toDouble() / mTotalGarbageSize
                                updateGarbage2Ui(mCurrentGarbageSize, mCurrentGarbagePercent)
                                //send message per 100 ms
                                mWorkHandler!!.sendEmptyMessageDelayed(MSG_SCAN_GARBAGE, 100)
                                // The flag is set again on every pass and pushed to callbacks, so
                                // a callback added mid-scan keeps receiving true.
                                mScanGarbageStatus = true
                                notifyScanStatus(mScanGarbageStatus)
                            } else {
                                // Ending the scan also ends the MSG_OBTAIN_SCAN_STATUS poll, which
                                // re-posts only while this flag is true.
                                mScanGarbageStatus = false
                                //stop the scanning
                                hideScanStatus()
                            }
                        }

                        // These four cases call methods with empty bodies, so they return
                        // immediately.
                        MSG_SCAN_SYSTEM_CACHE -> {
                            scanSystemCache()
                        }

                        MSG_SCAN_APP_CACHE -> {
                            scanAppInternalCache()
                        }

                        MSG_SCAN_UNINSTALL_CACHE -> {
                            scanUninstallCache()
                        }

                        MSG_SCAN_ADVERTISING_CACHE -> {
                            scanAdvertisingCache()
                        }

                        MSG_SCAN_USELESS_PACKAGE_CACHE -> {
                            scanUselessPackageCache()
                        }

                        // Status poll: every 50 ms while scanning, re-derive the category states
                        // from the current percent and push them.
                        MSG_OBTAIN_SCAN_STATUS -> {
                            LogTracer.print(TAG, "mScanGarbageStatus$mScanGarbageStatus")
                            if (mScanGarbageStatus) {
                                dealScanStatus()
                                mWorkHandler!!.sendEmptyMessageDelayed(MSG_OBTAIN_SCAN_STATUS, 50)
                            }
                        }

                        // Clean countdown. It steps down by the scan interval every 100 ms until
                        // the counter reaches the remaining size, and it leaves the percent at its
                        // last scan value.
                        MSG_CLEAN_GARBAGE_CACHE -> {
                            if (mCurrentGarbageSize > mRemainGarbage) {
                                mCurrentGarbageSize -= mGarbageSizeScanInterval
                                updateGarbage2Ui(mCurrentGarbageSize, mCurrentGarbagePercent)
                                mWorkHandler!!.sendEmptyMessageDelayed(MSG_CLEAN_GARBAGE_CACHE, 100)
                            } else {
                                // Saves a timestamp, notifies callbacks, then runs the clean
                                // method for each selected category in the map's iteration order.
                                // App cache is not listed because its message was sent directly
                                // from cleanGarbage.
                                notifyCleanStatus(true)
                                for (clean in mCleanStatus){
                                    val cleanType = clean.key
                                    val cleanStatus = clean.value
                                    when(cleanType){
                                        AppConstants.UNINSTALL_RESIDUALS_INDEX ->{
                                            if (cleanStatus) {
                                                cleanUnInstallCache()
                                            }
                                        }

                                        AppConstants.ADVERTISING_SPAM_INDEX ->{
                                            if (cleanStatus) {
                                                cleanAdvertiseCache()
                                            }
                                        }

                                        AppConstants.SYSTEM_CACHE_INDEX ->{
                                            if (cleanStatus) {
                                                cleanSystemCache()
                                            }
                                        }

                                        AppConstants.USELESS_PACKAGE_INDEX ->{
                                            if (cleanStatus) {
                                                cleanUseLessCache()
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        MSG_SCAN_APP_STORAGE_FILE -> {
                            scanAppStorageFile()
                        }

                        MSG_UPDATE_STORAGE_FILE -> {
                            updateAppStorageCache()
                        }

                        MSG_CLEAN_APP_STORAGE_FILE -> {
                            cleanAppCache()
                        }
                    }
                }
            }
        }
    }
    /**
     * notify the status of cleaning
     */
    private fun notifyCleanStatus(cleanState: Boolean) {
        // Stores the current time with this package's name through AppSettingManager before
        // telling callbacks the clean finished.
        val timeMillis = System.currentTimeMillis()
        AppSettingManager.saveLastCleanAppTimeStamp(timeMillis, packageName)
        if (mCallBackScanList.size > 0) {
            for (scanStatus in mCallBackScanList) {
                scanStatus.cleanStatus(cleanState)
            }
        }
    }

    /**
     *description:
     * update the storage group
     */
    private fun updateAppStorageCache() {
        // Merges the folder sizes into the app list. Each folder name is looked up as a package,
        // and the app label is then matched against the existing items.
        val it = mStorageCachePackage.entries.iterator()
        while (it.hasNext()) {
            try {
                val entry = it.next()
                val key = entry.key.trim()
                var isAppExist = false
                // Throws NameNotFoundException for folder names that are not installed packages;
                // the catch below removes that entry through the iterator, which is safe during
                // iteration.
                val pi = packageManager.getPackageInfo(key, 0)
                val itemInfo = pi.applicationInfo.loadLabel(packageManager).toString()
                if (mAppGarbageTypeItemList.isNotEmpty()) {
                    for (appItemInfo in mAppGarbageTypeItemList) {
                        appItemInfo as AppGarbageTypeItem
                        // Matching is by label, case-sensitive, so every item with the same label
                        // is updated.
                        if (appItemInfo.appName.equals(itemInfo, ignoreCase = false)) {
                            // The old displayed size is subtracted before the folder size is
                            // added, so each matched app is counted once in the category total.
                            mAppCacheSize -= DataCleanManager.sizeToLong(appItemInfo.appGarbageSize!!)
                            appItemInfo.appGarbageSize = DataCleanManager.getFormatSize(entry.value)
                            LogTracer.print(TAG, "appItemInfo.appGarbageSize!!" + appItemInfo.appGarbageSize!!)
                            mAppCacheSize += entry.value
                            isAppExist = true
                        }
                    }
                }
                // if the APP is new added, then add it to the list
                if (!isAppExist) {
                    val appGarbageTypeItem = AppGarbageTypeItem()
                    appGarbageTypeItem.appIcon = pi.applicationInfo.loadIcon(packageManager)
                    appGarbageTypeItem.appName = itemInfo
                    appGarbageTypeItem.appGarbageSize = DataCleanManager.getFormatSize(entry.value)
                    mAppCacheSize += entry.value
                    mAppGarbageTypeItemList.add(appGarbageTypeItem)
                }
            } catch (e: PackageManager.NameNotFoundException) {
                it.remove()
            }
        }

    }

    /**
     * Sums the files in each Android/data/<name>/cache folder with FileUtils. It then posts
     * MSG_UPDATE_STORAGE_FILE, so the merge runs as a later message on the same thread.
     */
    private fun scanAppStorageFile() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            //Android/data/……/cache          such as /storage/emulated/0/Android/data/com.*.*/cache
            val path = Environment.getExternalStorageDirectory().absolutePath+"/Android/data/"
            val file = File(path)
            if (file.exists()) {
                val list = file.listFiles()
                if (list != null && list.isNotEmpty()) {
                    for (appDataFolder in list) {
                        val folderSize = FileUtils.getTotalSizeOfFilesInDir(File(appDataFolder, "cache"))
                        if (folderSize > 0) {
                            LogTracer.print(TAG, "appDataFolder name " + appDataFolder.name + " folderSize " + folderSize)
                            mStorageCachePackage[appDataFolder.name] = folderSize
                        }
                    }
                    // Not reached when the folder is missing, empty or unreadable, so in those
                    // cases the app list keeps only the StorageStats results.
                    mWorkHandler!!.sendEmptyMessage(MSG_UPDATE_STORAGE_FILE)
                    LogTracer.print(TAG, "mStorageCachePackage$mStorageCachePackage")
                } else {
                    LogTracer.print(TAG, "The folder is empty!")
                }
            }
        }
    }

    /**
     * hide the status of scanning
     */
    private fun hideScanStatus() {
        // Sets all five categories back to the default state, then pushes the map and the
        // now-false flag so the UI can hide scan indicators.
        mScanStatus[AppConstants.SYSTEM_CACHE] = AppConstants.GARBAGE_SCANNING_DEFAULT
        mScanStatus[AppConstants.APP_CACHE] = AppConstants.GARBAGE_SCANNING_DEFAULT
        mScanStatus[AppConstants.UNINSTALL_RESIDUALS] = AppConstants.GARBAGE_SCANNING_DEFAULT
        mScanStatus[AppConstants.ADVERTISING_SPAM] = AppConstants.GARBAGE_SCANNING_DEFAULT
        mScanStatus[AppConstants.USELESS_PACKAGE] = AppConstants.GARBAGE_SCANNING_DEFAULT
        notifyCurrentScanStatus(mScanStatus)
        notifyScanStatus(mScanGarbageStatus)
    }

    /**
     * notify the status of scanning
     */
    private fun notifyScanStatus(isScan: Boolean) {
        if (mCallBackScanList.size > 0) {
            for (scanStatus in mCallBackScanList) {
                scanStatus.scanStatus(isScan)
            }
        }
    }

    /**
     * deal with the status of several kinds of garbage
     */
    private fun dealScanStatus() {
        // The first branch whose threshold is exceeded wins, so each call marks at most one
        // category completed. Categories marked by earlier calls keep that state because the map
        // is not reset between calls.
        LogTracer.print(TAG, "dealScanStatus" + mCurrentGarbagePercent)
        when{
            mCurrentGarbagePercent > AppConstants.PERCENT_EIGHTY -> {
                mScanStatus[AppConstants.ADVERTISING_SPAM] = AppConstants.GARBAGE_SCAN_COMPLETED
            }

            mCurrentGarbagePercent > AppConstants.PERCENT_SIXTY -> {
                mScanStatus[AppConstants.UNINSTALL_RESIDUALS] = AppConstants.GARBAGE_SCAN_COMPLETED
            }

            mCurrentGarbagePercent > AppConstants.PERCENT_FORTY -> {
                mScanStatus[AppConstants.APP_CACHE] = AppConstants.GARBAGE_SCAN_COMPLETED
            }

            mCurrentGarbagePercent > AppConstants.PERCENT_TWENTY -> {
                mScanStatus[AppConstants.SYSTEM_CACHE] = AppConstants.GARBAGE_SCAN_COMPLETED
            }

            else -> {
                // Below every threshold, such as at the start of a scan, all five categories are
                // shown as scanning.
                mScanStatus[AppConstants.SYSTEM_CACHE] = AppConstants.GARBAGE_SCANNING
                mScanStatus[AppConstants.APP_CACHE] = AppConstants.GARBAGE_SCANNING
                mScanStatus[AppConstants.UNINSTALL_RESIDUALS] = AppConstants.GARBAGE_SCANNING
                mScanStatus[AppConstants.ADVERTISING_SPAM] = AppConstants.GARBAGE_SCANNING
                mScanStatus[AppConstants.USELESS_PACKAGE] = AppConstants.GARBAGE_SCANNING
            }
        }
        notifyCurrentScanStatus(mScanStatus)
    }

    /**
     * notify the current status of scanning
     */
    private fun notifyCurrentScanStatus(scanStatus: MutableMap<String, Int>) {
        // Hands the live map to each callback, not a copy.
        if (mCallBackScanList.size > 0) {
            for (mScanStatus in mCallBackScanList) {
                mScanStatus.OnScanStatus(scanStatus)
            }
        }
    }

    /**
     * Returns the live map, so later writes by the handler show through it.
     */
    fun getScanStatus(): MutableMap<String, Int> {
        return mScanStatus
    }

    /**
     * scan the cache in the mobile phone
     */
    private fun scanAppInternalCache() {
        // Runs on the handler thread. Querying other packages' storage stats requires usage
        // access, which is why the permission is checked first.
        val isHasUsagePermission: Boolean = checkUsageStatsPermission()
        LogTracer.print(TAG, "isHasUsagePermission$isHasUsagePermission")
        if (isHasUsagePermission) {
            //if the permission is granted, then scan the app cache
            LogTracer.print(TAG, "scan the app internal cache")
            // StorageStatsManager exists only on API 26 and above.
            val storageStatsManager = getSystemService(Context.STORAGE_STATS_SERVICE) as StorageStatsManager
            val allPackageInfo: List<PackageInfo> = packageManager.getInstalledPackages(0)
            for (info in allPackageInfo) {
                try {
                    //filter the system APP
                    if (info.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM == 0) {
                        val storageStats = storageStatsManager.queryStatsForPackage(info.applicationInfo.storageUuid,
                            info.packageName,
                            UserHandle.getUserHandleForUid(info.applicationInfo.uid))
                        val cacheSize = storageStats.cacheBytes
                        mAppCacheSize += cacheSize
                        val itemInfo = AppGarbageTypeItem()
                        itemInfo.appIcon = info.applicationInfo.loadIcon(packageManager)
                        itemInfo.appName = info.applicationInfo.loadLabel(packageManager).toString()
                        itemInfo.appGarbageSize = DataCleanManager.getFormatSize(cacheSize)
                        mAppGarbageTypeItemList.add(itemInfo)
                        //add the package name into package list
                        mPackageList.add(info.packageName)
                    }
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            // Both branches post the folder scan, so Android/data cache sizes are gathered whether
            // or not usage access was granted.
            mWorkHandler!!.sendEmptyMessage(MSG_SCAN_APP_STORAGE_FILE)

        } else {
            mWorkHandler!!.sendEmptyMessage(MSG_SCAN_APP_STORAGE_FILE)
        }
        LogTracer.print(TAG, "GB_2_B " + mAppCacheSize / GB_2_B + "mTotalGarbageSize" + mTotalGarbageSize)
        //split the rest of the total garbage among the other types
        if (mAppCacheSize < mTotalGarbageSize) {
            mSystemCacheSize = (mTotalGarbageSize - mAppCacheSize) / 4
            mUninstallCacheSize = mSystemCacheSize
            mAdvertisingCacheSize = mSystemCacheSize
            mUselessCacheSize = mSystemCacheSize
            initSystemCacheItem()
            initUninstallCacheItem()
            initAdvertisingCacheItem()
            initUselessCacheItem()
        }
    }

    /**
     *description:
     * check whether the permission of PACKAGE_USAGE_STATS is granted
     */
    private fun checkUsageStatsPermission(): Boolean {
        // Mode 0 is AppOpsManager.MODE_ALLOWED; any other mode, and any device at KITKAT or below,
        // counts as not granted.
        val appOps = getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        val granted = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            val mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(),
                packageName)
            mode
        } else {
            -1
        }
        return granted == 0
    }

    /**
     * init the system garbage group item
     */
    private fun initSystemCacheItem() {
        // Builds three identical items, each with a third of the size; integer division drops the
        // remainder, so 500,000,000 shows as three items of 166,666,666.
        mSystemGarbageTypeItemList.clear()
        for (i in 0..2){
            val systemGarbageTypeItemInfo = AppGarbageTypeItem()
            systemGarbageTypeItemInfo.appIcon = getDrawable(R.drawable.icon_file)
            systemGarbageTypeItemInfo.appName = "Empty folders"
            systemGarbageTypeItemInfo.appGarbageSize = DataCleanManager.getFormatSize(mSystemCacheSize / 3)
            mSystemGarbageTypeItemList.add(systemGarbageTypeItemInfo)
        }
    }

    /**
     * init the uninstall garbage group item
     */
    private fun initUninstallCacheItem() {
        mUninstallGarbageTypeItemList.clear()
        // Four items here, each with a quarter of the uninstall size.
        for (i in 0..3){
            val uninstallGarbageTypeItem = AppGarbageTypeItem()
            uninstallGarbageTypeItem.appIcon = getDrawable(R.drawable.icon_file)
            uninstallGarbageTypeItem.appName = "Empty folders"
            uninstallGarbageTypeItem.appGarbageSize = DataCleanManager.getFormatSize(mUninstallCacheSize / 4)
            mUninstallGarbageTypeItemList.add(uninstallGarbageTypeItem)
        }
    }

    /**
     * init the advertising spam group item
     */
    private fun initAdvertisingCacheItem() {
        mAdvertisingGarbageTypeItemList.clear()
        for (i in 0..2){
            val advertisingGarbageTypeItem = AppGarbageTypeItem()
            advertisingGarbageTypeItem.appIcon = getDrawable(R.drawable.icon_file)
            advertisingGarbageTypeItem.appName = "Empty folders"
            advertisingGarbageTypeItem.appGarbageSize = DataCleanManager.getFormatSize(mAdvertisingCacheSize / 3)
            mAdvertisingGarbageTypeItemList.add(advertisingGarbageTypeItem)
        }
    }

    /**
     * init the useless package group item
     */
    private fun initUselessCacheItem() {
        mUselessPackageGarbageTypeItemList.clear()
        for (i in 0..2){
            val uselessPackageGarbageTypeItem = AppGarbageTypeItem()
            uselessPackageGarbageTypeItem.appIcon = getDrawable(R.drawable.icon_file)
            uselessPackageGarbageTypeItem.appName = "Empty folders"
            uselessPackageGarbageTypeItem.appGarbageSize = DataCleanManager.getFormatSize(mUselessCacheSize / 3)
            mUselessPackageGarbageTypeItemList.add(uselessPackageGarbageTypeItem)
        }
    }

    /**
     * obtain the  cache information
     */
    fun getCacheInfo() {
        // Sends each category's item list by reference together with its formatted total, in the
        // same five calls for every callback.
        if (mCallBackScanList.size > 0) {
            for (scanStatus in mCallBackScanList) {
                scanStatus.OnSystemCacheSizeScan(mSystemGarbageTypeItemList,
                    DataCleanManager.getFormatSize(mSystemCacheSize))
                scanStatus.OnAppCacheSizeScan(mAppGarbageTypeItemList, DataCleanManager.getFormatSize(mAppCacheSize))
                scanStatus.OnUninstallResidualsScan(mUninstallGarbageTypeItemList,
                    DataCleanManager.getFormatSize(mUninstallCacheSize))
                scanStatus.OnAdvertisingSpamScan(mAdvertisingGarbageTypeItemList,
                    DataCleanManager.getFormatSize(mAdvertisingCacheSize))
                scanStatus.OnUselessPackageScan(mUselessPackageGarbageTypeItemList,
                    DataCleanManager.getFormatSize(mUselessCacheSize))
            }
        }
    }

    /**
     * @param currentGarbageSize the UI to update the garbage
     * @param currentGarbagePercent the percent of garbage
     */
    private fun updateGarbage2Ui(currentGarbageSize: Long, currentGarbagePercent: Double) {
        // The size is shown in GiB with two decimals, and the percent is formatted as a fraction:
        // 0.5 becomes "0.50", not 50.
        LogTracer.print(TAG, "currentGarbagePercent$currentGarbagePercent")
        if (mCallBackScanList.size > 0) {
            for (scanStatus in mCallBackScanList) {
                scanStatus.run {
                    val df = DecimalFormat("0.00")
                    val size = df.format(Math.abs(currentGarbageSize * 1.0 / GB_2_B))
                    val percent = df.format(Math.abs(currentGarbagePercent))
                    updateGarbage2Ui(size, percent)
                }
            }
        }
        // Math.random is below 1, so the index always falls in [0, size).
        if (mPackageList.size > 0) {
            val rand = Math.random()
            val index: Int = (rand * mPackageList.size).toInt()
            val currentScanPackageName = mPackageList[index]
            if (mCallBackScanList.size > 0) {
                for (scanStatus in mCallBackScanList) {
                    scanStatus.OnScanPackage(currentScanPackageName)
                }
            }
        }
    }

    /**
     * Each bind gets a new binder whose getService returns this instance directly, so the public
     * methods run on the binding caller's thread.
     */
    override fun onBind(intent: Intent): IBinder {
        return CleanerServiceBinder()
    }

    override fun onDestroy() {
        super.onDestroy()
        // quitSafely lets messages that are already due finish and drops delayed ones, ending the
        // progress and poll loops.
        mHandlerThread?.quitSafely()
    }

    /**
     * start to scan the garbage, the work thread will handle different type garbage
     */
    fun scanCache() {
        //reset data
        resetData()
        //scan several types of garbage
        val rand = Math.random()
        // Example: rand 0.3 gives 1610612736 bytes with an interval of 16106127; the total is
        // always below 5 GiB.
        mTotalGarbageSize = (rand * 5 * GB_2_B).toLong()
        mGarbageSizeScanInterval = mTotalGarbageSize / 100
        LogTracer.print(TAG,
            "mTotalGarbageSize$mTotalGarbageSize" + "mGarbageSizeInterval" + mGarbageSizeScanInterval)
        //init the remain garbage size
        mRemainGarbage = mTotalGarbageSize
        mWorkHandler!!.run {
            // Messages run in FIFO order, so the app cache query, including its StorageStats
            // calls, finishes before the first progress tick.
            sendEmptyMessage(MSG_SCAN_APP_CACHE)
            sendEmptyMessage(MSG_SCAN_GARBAGE)
            sendEmptyMessage(MSG_OBTAIN_SCAN_STATUS)
            sendEmptyMessage(MSG_SCAN_SYSTEM_CACHE)
            sendEmptyMessage(MSG_SCAN_UNINSTALL_CACHE)
            sendEmptyMessage(MSG_SCAN_ADVERTISING_CACHE)
            sendEmptyMessage(MSG_SCAN_USELESS_PACKAGE_CACHE)
        }
    }

    /**
     * reset all the data
     */
     private fun resetData() {
        // Also sets the scanning flag back to true, so the first status poll posted by scanCache
        // keeps running.
        mScanStatus.clear()
        mTotalGarbageSize = 0
        mGarbageSizeScanInterval = 0
        mGarbageSizeCleanInterval = 0
        mCurrentGarbageSize = 0
        mCurrentGarbagePercent = 0.0
        mRemainGarbage = 0
        mSystemCacheSize = 0
        mAppCacheSize = 0
        mUninstallCacheSize = 0
        mAdvertisingCacheSize = 0
        mUselessCacheSize = 0
        mScanGarbageStatus = true
        mScanStatus.clear()
        mPackageList.clear()
        cacheItemInfoList.clear()
        mSystemGarbageTypeItemList.clear()
        mAppGarbageTypeItemList.clear()
        mUninstallGarbageTypeItemList.clear()
        mAdvertisingGarbageTypeItemList.clear()
        mUselessPackageGarbageTypeItemList.clear()
        mCleanStatus.clear()
        mStorageCachePackage.clear()
    }
    /**
     * Formats to two decimals, then parses back to a Double, so "1.50" is returned as "1.5".
     */
    fun getCurrentGarbageSize(): String{
        val df = DecimalFormat("0.00")
        val size = df.format(mCurrentGarbageSize * 1.0 / GB_2_B)
        return Math.abs(size.toDouble()).toString()
    }

    /**
     * Formats the bytes removed by the last cleanGarbage call.
     */
    fun getCleanSize(): String{
        return DataCleanManager.getFormatSize(mCleanedSize)
    }

    /**
     * After a scan this is the total set by scanCache; after a clean it is only the remaining
     * size.
     */
    fun getTotalGarbageSize(): Long{
        return mTotalGarbageSize
    }

    /**
     * these scans do nothing; the scanning progress is reported through the callback APIs by the work handler
     */
     private fun scanSystemCache() {
    }

     private fun scanAdvertisingCache() {
    }

     private fun scanUninstallCache() {
    }

     private fun scanUselessPackageCache() {
    }

    /**
     * Lets a client bound in the same process call the service's public methods directly.
     */
    inner class CleanerServiceBinder : Binder() {
        fun getService(): CleanerService{
            return this@CleanerService
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // START_STICKY asks the system to recreate the service after it is killed; the new
        // instance starts with fresh fields.
        return Service.START_STICKY
    }

}
