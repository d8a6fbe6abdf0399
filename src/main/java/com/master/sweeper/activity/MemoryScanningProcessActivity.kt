/*
 * Runs the memory-scan progress screen, then forwards to a result screen. initView sets up the
 * toolbar and the circle, starts the base class's raising thread, and 100 ms later asks the
 * RunningAppUtil singleton to gather available memory and running apps. Progress arrives in
 * onUpdateProgress as a percentage. After a 500 ms pause, onFinishProgress decides which screen
 * follows.
 */
package com.master.sweeper.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView

import com.master.sweeper.AppSettingManager
import com.master.sweeper.R
import com.master.sweeper.util.LogTracer
import com.master.sweeper.util.RunningAppUtil
import com.master.sweeper.view.MagicProgressCircle

class MemoryScanningProcessActivity : BaseScanningActivity() {

    private lateinit var magicProgressCircle: MagicProgressCircle
    private lateinit var textViewProgress: TextView
    private lateinit var textViewUnit: TextView


    override fun getLayoutId(): Int {
        return R.layout.activity_memory_scanning_process
    }

    override fun initView() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.title_boost_memory)
        findViews()

        startRaisingThread()

        handler.postDelayed({
            val runningAppUtil = RunningAppUtil.instance
            runningAppUtil.obtainAvailableMemory()
            runningAppUtil.obtainRunningAppList()
        }, 100)
    }

    private fun findViews() {
        LogTracer.print(TAG, "findViews()")
        magicProgressCircle = findViewById(R.id.file_clean_progress)
        textViewProgress = findViewById(R.id.garbage_size)
        textViewUnit = findViewById(R.id.unit)
        textViewUnit.text = "%"

        val labelTextView = findViewById<View>(R.id.label)
        labelTextView.visibility = View.GONE
    }

    override fun onUpdateProgress(processNumber: Int) {
        textViewProgress.text = processNumber.toString()
        // Maps 0 to 100 onto the circle's 0 to 1 fraction, so 45 shows "45" and sets 0.45.
        magicProgressCircle.percent = processNumber / 100f
    }

    override fun onFinishProgress() {
        magicProgressCircle.setSmoothPercent(1.0f)

        handler.postDelayed({
            val apps = RunningAppUtil.instance.runningAppInfoList
            val isPassedTime = System.currentTimeMillis() - AppSettingManager.readLastBoostTimeStamp() > INTERVAL_LAST_BOOST_TIME
            // If there are no running apps, or the last recorded boost is not older than
            // INTERVAL_LAST_BOOST_TIME, the success screen opens without a count and shows its
            // generic text. Otherwise MemoryBoostActivity is launched.
            val intent = if (apps.size <= 0 || !isPassedTime) {
                MemoryBoostSuccessActivity.generateIntent(this)
            } else {
                MemoryBoostActivity.generateIntent(this)
            }
            startActivity(intent)
            // Finishing removes the scanning screen, so going back does not return to it.
            finish()
        }, 500)

    }

    companion object {
        fun generateIntent(context: Context): Intent {
            return Intent(context, MemoryScanningProcessActivity::class.java)
        }
    }
}
