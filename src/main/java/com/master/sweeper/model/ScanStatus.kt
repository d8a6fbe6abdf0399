/*
 * Callback contract a scanner uses to report to the UI: start and finish flags for scanning and
 * cleaning, a result list with a total size text for each junk category, progress counts keyed by
 * name, the package being scanned, running totals, and a per-category cleaning result by index.
 */
package com.master.sweeper.model

import com.chad.library.adapter.base.entity.node.BaseNode

interface ScanStatus {
    // 是否扫描完成
    fun scanStatus(isScan : Boolean)
    // 是否清理完成
    fun cleanStatus(isClean : Boolean)

    // 系统缓存扫描
    fun OnSystemCacheSizeScan(systemGarbageTypeItemList: List<BaseNode>,totalSize:String)

    // 应用缓存扫描
    fun OnAppCacheSizeScan(appGarbageTypeItemList: List<BaseNode>,totalSize:String)

    // 残留扫描
    fun OnUninstallResidualsScan(unInstallGarbageTypeItemList: List<BaseNode>,totalSize:String)

    //无用安装包
    fun OnUselessPackageScan(uselessPackageGarbageTypeItemList: List<BaseNode>,totalSize:String)

    // 广告流氓
    fun OnAdvertisingSpamScan(advertisingGarbageTypeItemList: List<BaseNode>,totalSize:String)

    // 统计状态刷新
    fun OnScanStatus(scanStatus: Map<String, Int>)

    // 更新扫描包名
    fun OnScanPackage(packageName: String)

    // 回调垃圾数量到ui
    fun updateGarbage2Ui(currentGarbageSize: String,currentGarbagePercent: String)

    // 清理回调
    fun cleanCallBack(cleanTypeIndex: Int,cleanResult: Boolean)
}
