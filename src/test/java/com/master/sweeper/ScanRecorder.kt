/*
 * Implements ScanStatus so a test can hand it to CleanerService.setScanStatus and keep what the
 * service reports. Only scanStatus and OnScanStatus record anything, the latest flag and a copy of
 * each status map; the other callbacks are ignored.
 */
package com.master.sweeper

import com.chad.library.adapter.base.entity.node.BaseNode
import com.master.sweeper.model.ScanStatus
import java.util.concurrent.CopyOnWriteArrayList

/** Listens to CleanerService as its screens do, and keeps what it heard. */
class ScanRecorder : ScanStatus {
    /**
     * Copy-on-write, since reports may come from the service's worker threads while a test reads;
     * each map is copied so later changes to the service's map don't alter it.
     */
    val states = CopyOnWriteArrayList<Map<String, Int>>()
    /**
     * Volatile so a flag set on another thread is seen by the test's thread; true until the
     * service reports otherwise.
     */
    @Volatile var scanning = true

    override fun scanStatus(isScan: Boolean) { scanning = isScan }
    override fun cleanStatus(isClean: Boolean) {}
    override fun OnScanStatus(scanStatus: Map<String, Int>) { states.add(HashMap(scanStatus)) }
    override fun cleanCallBack(cleanTypeIndex: Int, cleanResult: Boolean) {}
    override fun OnSystemCacheSizeScan(systemGarbageTypeItemList: List<BaseNode>, totalSize: String) {}
    override fun OnAppCacheSizeScan(appGarbageTypeItemList: List<BaseNode>, totalSize: String) {}
    override fun OnUninstallResidualsScan(unInstallGarbageTypeItemList: List<BaseNode>, totalSize: String) {}
    override fun OnUselessPackageScan(uselessPackageGarbageTypeItemList: List<BaseNode>, totalSize: String) {}
    override fun OnAdvertisingSpamScan(advertisingGarbageTypeItemList: List<BaseNode>, totalSize: String) {}
    override fun OnScanPackage(packageName: String) {}
    override fun updateGarbage2Ui(currentGarbageSize: String, currentGarbagePercent: String) {}
}
