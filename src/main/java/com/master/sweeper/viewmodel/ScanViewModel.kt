/*
 * Holds one JunkScanningModel for the ViewModel's lifetime, and scanJunk delegates straight to its
 * scanGarbage call.
 */
package com.master.sweeper.viewmodel

import androidx.lifecycle.ViewModel
import com.master.sweeper.model.JunkScanningModel

class ScanViewModel : ViewModel() {
    private val mJunkScanningModel = JunkScanningModel()

    private fun scanJunk() {
        mJunkScanningModel.scanGarbage()
    }

    companion object {
        val TAG = ScanViewModel::class.java.canonicalName
    }
}
