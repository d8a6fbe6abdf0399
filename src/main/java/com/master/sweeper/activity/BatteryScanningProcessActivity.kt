/*
 * Runs the battery scan screen: initView starts the base class's counter and a Lottie animation,
 * and 100 ms later asks RunningAppUtil to collect available memory and running apps. When the
 * count finishes, it waits 500 ms, opens the battery save or success screen based on the
 * running-app list and the last boost time, then closes itself.
 */
package com.master.sweeper.activity

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.airbnb.lottie.LottieAnimationView
import com.master.sweeper.AppConstants
import com.master.sweeper.AppSettingManager
import com.master.sweeper.R
import com.master.sweeper.util.LogTracer
import com.master.sweeper.util.RunningAppUtil

class BatteryScanningProcessActivity : BaseScanningActivity() {
    private lateinit var textViewProgress: TextView
    private lateinit var lottieAnimationView: LottieAnimationView

    companion object {
        fun generateIntent(context: Context) = Intent(context, BatteryScanningProcessActivity::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_battery_scanning_process
    }

    override fun onUpdateProgress(processNumber: Int) {
        textViewProgress.text = "$processNumber"
    }

    override fun onFinishProgress() {
        handler.postDelayed({
            val runningApps = RunningAppUtil.instance.runningAppInfoList

            var isNeedBoost = false

            // A boost is needed only when more than 15 minutes have passed since the stored last
            // boost. For example, a boost 10 minutes ago gives 600,000 ms, under 900,000, so the
            // success screen opens.
            if (System.currentTimeMillis() - AppSettingManager.readLastBoostTimeStamp() > INTERVAL_LAST_BOOST_TIME) {
                isNeedBoost = true
            }

            val intent = if (runningApps.size > 0 && isNeedBoost) {
                BatterySaveActivity.generateIntent(this)
            } else {
                // Launched without a count, so that screen shows its generic optimized message.
                BatterySaveSuccessActivity.generateIntent(this)
            }

            startActivity(intent)

            lottieAnimationView.cancelAnimation()

            finish()
        }, 500)
    }

    override fun initView() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)

        setSupportActionBar(toolbar)

        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setTitle(R.string.title_save_battery)
        }

        findViews()

        startRaisingThread()

        // Runs 100 ms after the counter starts; the list it fills is read back in
        // onFinishProgress, after the count reaches 100 and a further 500 ms.
        handler.postDelayed({
            RunningAppUtil.instance.apply {
                obtainAvailableMemory()
                obtainRunningAppList()
            }
        }, 100)
    }

    private fun findViews() {
        LogTracer.print(TAG, "findViews()")

        textViewProgress = findViewById(R.id.text_view_progress)
        textViewProgress.text = "1"

        lottieAnimationView = findViewById(R.id.lottie_animation_view_scanning)
        lottieAnimationView.setImageAssetsFolder(AppConstants.LOTTIE_ANIMATION_BATTERY_SCAN_IMAGE_FOLDER)
        lottieAnimationView.setAnimation(AppConstants.LOTTIE_ANIMATION_BATTERY_SCAN_JSON_FILE)
        // A repeat count of 1 plays the animation once more after the first run; onFinishProgress
        // cancels it if it is still playing.
        lottieAnimationView.setRepeatCount(1)
        lottieAnimationView.playAnimation()
    }

}
