/*
 * Shows how much was cleaned by binding to CleanerService and reading its clean size once the
 * connection is made. initView binds with BIND_AUTO_CREATE. The connection callback keeps the
 * service, registers this activity as its ScanStatus listener and writes the size into the text
 * view. onDestroy removes the listener and unbinds.
 */
package com.master.sweeper.activity

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.chad.library.adapter.base.entity.node.BaseNode
import com.master.sweeper.CleanerService
import com.master.sweeper.R
import com.master.sweeper.model.ScanStatus

class CleanSuccessActivity : BaseActivity(), ScanStatus {
    private lateinit var mCleanSizeTextView: TextView
    /**
     * Null until the connection callback runs and again after onDestroy, so every use goes through
     * a safe call.
     */
    private var mCleanService: CleanerService? = null
    private val serviceConnection = object :ServiceConnection{
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // The cast expects CleanerService to return a CleanerServiceBinder; any other binder
            // type throws ClassCastException here.
            mCleanService = (service as CleanerService.CleanerServiceBinder).getService()
            mCleanService?.setScanStatus(this@CleanSuccessActivity)
            val cleanSize: String? = mCleanService?.getCleanSize()
            // The string template turns a null size into the word null in the label.
            mCleanSizeTextView.text ="Cleaned  $cleanSize"
        }

        override fun onServiceDisconnected(name: ComponentName) {

        }


    }


    override fun getLayoutId(): Int = R.layout.activity_clean_success
    override fun initView() {
        initToolbar()
        // Looked up before binding because onServiceConnected writes to this lateinit field and
        // would throw if it were still unset.
        mCleanSizeTextView= findViewById(R.id.clean_size_text)
        bindService(
            Intent(this, CleanerService::class.java),
            serviceConnection,
            Context.BIND_AUTO_CREATE
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // The listener is removed before the reference is dropped, and unbindService pairs with
        // the bindService call in initView.
        mCleanService?.removeScanStatus(this)
        mCleanService=null
        unbindService(serviceConnection)
    }

    private fun initToolbar() {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        // The toolbar's navigation button just finishes the activity.
        toolbar.setNavigationOnClickListener {
            finish()
        }
    }

    override fun scanStatus(isScan: Boolean) {

    }

    override fun cleanStatus(isClean: Boolean) {

    }

    override fun OnScanStatus(scanStatus: Map<String, Int>) {

    }

    override fun OnSystemCacheSizeScan(
        systemGarbageTypeItemList: List<BaseNode>,
        totalSize: String
    ) {

    }

    override fun OnAppCacheSizeScan(
        appGarbageTypeItemList: List<BaseNode>,
        totalSize: String
    ) {

    }

    override fun OnAdvertisingSpamScan(
        advertisingGarbageTypeItemList: List<BaseNode>,
        totalSize: String
    ) {

    }


    override fun OnUselessPackageScan(
        uselessPackageGarbageTypeItemList: List<BaseNode>,
        totalSize: String
    ) {

    }

    override fun OnUninstallResidualsScan(
        unInstallGarbageTypeItemList: List<BaseNode>,
        totalSize: String
    ) {

    }

    override fun updateGarbage2Ui(currentGarbageSize: String, currentGarbagePercent: String) {

    }

    override fun OnScanPackage(packageName: String) {

    }

    override fun cleanCallBack(cleanTypeIndex: Int, cleanResult: Boolean) {

    }

}
