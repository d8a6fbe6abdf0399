/*
 * Runs a two-stage CPU cooling screen driven by battery temperature. initView sets up the toolbar,
 * finds the views and registers a receiver for ACTION_BATTERY_CHANGED that keeps lastTemperature
 * current. The scanning animation starts at once and shows the latest reading on each repeat. When
 * it ends, the reading is compared with COOLING_TEMPERATURE: above it the cooling animation plays
 * and its end shows the cooled result, otherwise the no-need result appears directly.
 */
package com.master.sweeper.activity

import android.animation.Animator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.airbnb.lottie.LottieAnimationView
import com.master.sweeper.AppConstants
import com.master.sweeper.R
import com.master.sweeper.util.BatteryInfoUtil
import com.master.sweeper.util.LogTracer

class CoolCpuActivity : BaseActivity() {

    private lateinit var layoutScanning: View
    private lateinit var layoutResult: View
    private lateinit var lottieAnimationViewCooling: LottieAnimationView

    private lateinit var textViewScanningMain: TextView
    private lateinit var textViewScanningSub: TextView
    private lateinit var textViewResultMain: TextView
    private lateinit var textViewResultSub: TextView

    /**
     * Stays 0 until the first battery broadcast, and the repeat listener treats 0 as no reading
     * yet.
     */
    private var lastTemperature: Int=0

    private val scanningAnimatorListener = object : Animator.AnimatorListener {
        override fun onAnimationStart(animator: Animator?) {
            LogTracer.print(TAG, "scanningAnimatorListener, onAnimationStart")
            // Fires when playAnimation is called in initScanningAnimation, which is why the
            // listener is added before that call.
            setInitScanningText()
        }

        override fun onAnimationEnd(animator: Animator?) {
            LogTracer.print(TAG, "scanningAnimatorListener, onAnimationEnd")
            // Strictly greater: a reading of 41 plays the cooling animation, while exactly 40 goes
            // straight to the result screen.
            if (lastTemperature > COOLING_TEMPERATURE){
                showCoolingLayout()
                lottieAnimationViewCooling.playAnimation()
            } else{
                showResultLayout()
                setNoNeedCoolResultText()
            }
        }

        override fun onAnimationCancel(animator: Animator?) {
            LogTracer.print(TAG, "scanningAnimatorListener, onAnimationCancel")
        }

        override fun onAnimationRepeat(animator: Animator?) {
            LogTracer.print(TAG, "scanningAnimatorListener, onAnimationRepeat")
            // With repeatCount 2 this runs twice during scanning, so the text can refresh up to
            // two times; before any reading the initial scanning text stays.
            if(lastTemperature != 0){
                setHaveTemperatureScanningText()
            }
        }
    }

    private val coolingAnimatorListener = object : Animator.AnimatorListener {
        override fun onAnimationStart(animator: Animator?) {
            LogTracer.print(TAG, "coolingAnimatorListener, onAnimationStart")
        }

        override fun onAnimationEnd(animator: Animator?) {
            LogTracer.print(TAG, "coolingAnimatorListener, onAnimationEnd")
            // Reached only after the scanning end branch above, the sole place the cooling
            // animation is played.
            showResultLayout()
            setHaveCooledResultText()
        }

        override fun onAnimationCancel(animator: Animator?) {
            LogTracer.print(TAG, "coolingAnimatorListener, onAnimationCancel")
        }

        override fun onAnimationRepeat(animator: Animator?) {
            LogTracer.print(TAG, "coolingAnimatorListener, onAnimationRepeat")
        }
    }

    private fun setHaveCooledResultText() {
        textViewResultMain.setText(R.string.text_have_a_break)
        textViewResultSub.setText(R.string.text_cooling_cpu)
    }

    private fun setNoNeedCoolResultText() {
        textViewResultMain.setText(R.string.text_no_need_of_cooling)
        val templateString = getString(R.string.text_temperature_under_gate)
        // COOLING_TEMPERATURE is passed as text, so the template receives "40".
        val text = String.format(templateString, COOLING_TEMPERATURE.toString())
        textViewResultSub.setText(text)
    }

    private fun setInitScanningText() {
        textViewScanningMain.setText(R.string.text_scanning_cpu_status)
        textViewScanningSub.setText("")
    }

    private fun setHaveTemperatureScanningText() {
        val templateString = getString(R.string.text_got_temperature)
        val text = String.format(templateString, lastTemperature)
        textViewScanningMain.setText(text)

        // Same strict comparison as the scanning end, so the advice shown while scanning matches
        // the branch taken when it ends.
        if (lastTemperature > COOLING_TEMPERATURE){
            textViewScanningSub.setText(R.string.text_cool_down_now)
        } else{
            textViewScanningSub.setText("")
        }
    }

    private val broadcastReceiver = object: BroadcastReceiver(){
        override fun onReceive(context: Context, intent: Intent) {
            LogTracer.print(TAG, "broadcastReceiver, onReceive")
            // ACTION_BATTERY_CHANGED is sticky, so the latest value is delivered right after
            // registration without waiting for a new change.
            if(Intent.ACTION_BATTERY_CHANGED == intent.action){
                lastTemperature = BatteryInfoUtil.getTemperature(intent)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Pairs with registerReceiver in initView.
        unregisterReceiver(broadcastReceiver)
    }

    override fun getLayoutId(): Int = R.layout.activity_cool_cpu

    override fun initView() {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.title_cool_cpu)

        findViews()
        registerBroadcastReceiver()
    }

    private fun findViews() {
        layoutScanning = findViewById(R.id.layout_scanning)
        layoutResult = findViewById(R.id.layout_result)
        lottieAnimationViewCooling = findViewById(R.id.lottie_animation_view_cooling)

        textViewScanningMain = findViewById(R.id.text_view_scanning_main)
        textViewScanningSub = findViewById(R.id.text_view_scanning_sub)
        textViewResultMain = findViewById(R.id.text_view_result_main)
        textViewResultSub = findViewById(R.id.text_view_result_sub)

        // Only the scanning layout is visible while scanning; the cooling view stays hidden until
        // the scan ends above the threshold.
        showScanningLayout()

        initScanningAnimation()
        initCoolingAnimation()
    }

    private fun initCoolingAnimation() {
        lottieAnimationViewCooling.run {
            setImageAssetsFolder(AppConstants.LOTTIE_ANIMATION_CPU_COOLING_IMAGE_FOLDER)
            setAnimation(AppConstants.LOTTIE_ANIMATION_CPU_COOLING_JSON_FILE)
            addAnimatorListener(coolingAnimatorListener)
            // One extra repeat, so the cooling animation plays twice before its end listener shows
            // the result.
            repeatCount = 1
        }
    }

    private fun initScanningAnimation() {
        val lottieAnimationView: LottieAnimationView = findViewById(R.id.lottie_animation_view_scanning)
        lottieAnimationView.run {
            setImageAssetsFolder(AppConstants.LOTTIE_ANIMATION_CPU_SCAN_IMAGE_FOLDER)
            setAnimation(AppConstants.LOTTIE_ANIMATION_CPU_SCAN_JSON_FILE)
            // Two extra repeats give three passes and two onAnimationRepeat calls before
            // onAnimationEnd picks the next stage.
            repeatCount = 2 // scanning
            addAnimatorListener(scanningAnimatorListener)
            playAnimation()
        }
    }

    /**
     * Each show method makes exactly one of the three stage views visible and hides the other two.
     */
    private fun showScanningLayout() {
        lottieAnimationViewCooling.visibility = View.GONE
        layoutResult.visibility = View.GONE
        layoutScanning.visibility = View.VISIBLE
    }

    private fun showCoolingLayout(){
        lottieAnimationViewCooling.visibility = View.VISIBLE
        layoutResult.visibility = View.GONE
        layoutScanning.visibility = View.GONE
    }

    private fun showResultLayout(){
        lottieAnimationViewCooling.visibility = View.GONE
        layoutResult.visibility = View.VISIBLE
        layoutScanning.visibility = View.GONE
    }

    private fun registerBroadcastReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED)
        registerReceiver(broadcastReceiver, intentFilter)
    }

    companion object{
        /**
         * Compared in whatever unit BatteryInfoUtil.getTemperature returns; only readings strictly
         * above it lead to cooling.
         */
        private const val COOLING_TEMPERATURE: Int = 40

        /**
         * Builds the explicit intent used to open this screen.
         */
        fun generateIntent(context: Context)= Intent(context, CoolCpuActivity::class.java)
    }
}
