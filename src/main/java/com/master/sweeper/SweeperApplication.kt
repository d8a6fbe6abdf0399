/*
 * Application subclass that sets up multidex, AutoSize screen adaptation and XXPermissions
 * scoped-storage mode. It then publishes itself as a static instance and caches window size,
 * density and app version in companion fields. onCreate runs these steps in a fixed order:
 * AutoSize first, then permissions, then the instance, then initData. The instance getters read
 * the companion fields, which stay at their defaults until initData succeeds.
 */
package com.master.sweeper

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Point
import android.graphics.Typeface
import android.os.Build
import android.util.DisplayMetrics
import android.view.WindowManager

import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication

import com.hjq.permissions.XXPermissions
import com.master.sweeper.util.LogTracer

import me.jessyan.autosize.AutoSize
import me.jessyan.autosize.AutoSizeConfig
import me.jessyan.autosize.unit.Subunits

/**
 * The implementation of MultiDexApplication.
 */
class SweeperApplication : MultiDexApplication() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs after super.attachBaseContext because installing secondary dex files needs the base
        // context.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        initAutoSize()
        XXPermissions.setScopedStorage(true)
        // Set before initData and before any caller of getInstance; the settings manager resolves
        // its context through it.
        instance = this
        initData()
    }

    /**
     * Use AutoSize to adapt the screen.
     */
    private fun initAutoSize() {
        AutoSize.initCompatMultiProcess(this)
        AutoSize.checkAndInit(this)
        // Layout sizes scale from the device width, fragments get custom adaptation and AutoSize
        // logging is off.
        AutoSizeConfig.getInstance()
            .setCustomFragment(true)
            .setExcludeFontScale(true)
            .setPrivateFontScale(0.8f)
            .setLog(false)
            .setBaseOnWidth(true)
            .setUseDeviceSize(true)
        configUnits()
    }

    private fun configUnits() {
        // Only dp and sp units are adapted; Subunits.NONE turns off the pt, in and mm subunits.
        AutoSizeConfig.getInstance().getUnitsManager()
            .setSupportDP(true)
            .setSupportSP(true)
            .setSupportSubunits(Subunits.NONE)
    }

    /**
     * Replaces the static Typeface.MONOSPACE field by reflection. Because the field is static, the
     * set uses a null receiver, and a failure only prints the stack trace, leaving the system font
     * in place.
     */
    private fun initFont() {
        val fromAsset: Typeface = Typeface.createFromAsset(assets, "fonts/Averta-Regular.ttf")
        try {
            val MONOSPACE = Typeface::class.java.getDeclaredField("MONOSPACE")
            MONOSPACE.isAccessible = true
            MONOSPACE[null] = fromAsset
        } catch (ex: NoSuchFieldException) {
            ex.printStackTrace()
        } catch (ex: IllegalAccessException) {
            ex.printStackTrace()
        }
    }

    private fun initData() {
        obtainWindowSize()
        obtainAppVersion()
    }

    private fun obtainAppVersion() {
        try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            versionName = packageInfo.versionName
            // From API 28 the long code is read. Below that, the int code is widened to Long.
            versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode
            } else {
                packageInfo.versionCode.toLong()
            }
        } catch (e: PackageManager.NameNotFoundException) {
            // On failure versionName stays "-" and versionCode stays 0.
            LogTracer.print(
                TAG,
                "obtainAppVersion, Exception = ${e.message}"
            )
        }
    }

    private fun obtainWindowSize() {
        try {
            val windowManager = this.getSystemService(WINDOW_SERVICE) as WindowManager
            windowManager.apply {
                val display = defaultDisplay
                val point = Point()
                // getSize fills the point with the display width and height in pixels.
                display.getSize(point)
                windowWidth = point.x
                windowHeight = point.y
                val metrics = DisplayMetrics()
                display.getMetrics(metrics)
                // Scale from dp to pixels; for example, at 2.75 one dp is 2.75 pixels.
                density = metrics.density
                LogTracer.print(
                    TAG,
                    "obtainWindowSize, windowWidth = $windowWidth"
                )
                LogTracer.print(
                    TAG,
                    "obtainWindowSize, windowHeight = $windowHeight"
                )
                LogTracer.print(
                    TAG,
                    "obtainWindowSize, density = $density"
                )
            }
        } catch (e: Exception) {
            // Any failure leaves width, height and density at 0, which the getters then return.
            LogTracer.print(
                TAG,
                "obtainWindowSize, Exception = ${e.message}"
            )
        }
    }

    /**
     * These read companion fields, so every instance returns the same values.
     */
    fun getWindowHeight() = windowHeight

    fun getWindowWidth() = windowWidth

    fun getPhoneDensity() = density

    companion object {

        private val TAG = SweeperApplication::class.java.simpleName

        /**
         * Set in onCreate. getInstance throws UninitializedPropertyAccessException if called
         * before that.
         */
        private lateinit var instance: SweeperApplication

        private var versionCode: Long = 0

        private var versionName = "-"

        private var windowWidth: Int = 0

        private var windowHeight: Int = 0

        private var density: Float = 0.toFloat()

        fun getInstance(): SweeperApplication {
            return instance
        }
    }
}
