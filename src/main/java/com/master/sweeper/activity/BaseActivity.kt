/*
 * Base for the app's screens: onCreate colours the status and navigation bars, inflates the layout
 * given by getLayoutId and only then calls initView, so subclasses find their views after the
 * content is set. It also offers a usage-stats access check, navigation-bar detection and an
 * OK/Cancel dialog builder, and it finishes the screen when the toolbar's home button is pressed.
 */
package com.master.sweeper.activity

import android.app.Activity
import android.app.AlertDialog
import android.app.AppOpsManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.master.sweeper.AppConstants
import com.master.sweeper.R
import com.master.sweeper.util.LogTracer

abstract class BaseActivity : AppCompatActivity() {
    val TAG = "BaseActivity"
    val mUsagePermission = "android.permission.PACKAGE_USAGE_STATS"
    var mUsagePermissionGranted: Boolean = false
    val mUsageRequestCode = AppConstants.USAGE_REQUEST_CODE

    protected abstract fun getLayoutId(): Int
    protected abstract fun initView()

    /**
     * Starts from the framework's config_showNavigationBar boolean resource when it exists, then
     * lets the qemu.hw.mainkeys system property override it: "1" gives false, "0" gives true, and
     * any other value keeps the resource result.
     */
    open fun checkDeviceHasNavigationBar(): Boolean {
        //通过判断设备是否有返回键、菜单键(不是虚拟键,是手机屏幕外的按键)来确定是否有navigation bar
        var hasNavigationBar = false
        val id = resources.getIdentifier("config_showNavigationBar", "bool", "android")
        if (id > 0) {
            hasNavigationBar = resources.getBoolean(id)
        }
        // SystemProperties is a hidden class reached by reflection; if it cannot be found or
        // invoked, the exception is swallowed and the resource-based answer stands.
        try {
            val systemPropertiesClass = Class.forName("android.os.SystemProperties")
            val m = systemPropertiesClass.getMethod("get", String::class.java)
            val navBarOverride = m.invoke(systemPropertiesClass, "qemu.hw.mainkeys")
            if ("1" == navBarOverride) {
                hasNavigationBar = false
            } else if ("0" == navBarOverride) {
                hasNavigationBar = true
            }
        } catch (e: Exception) {

        }
        return hasNavigationBar
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        LogTracer.print(localClassName, "onCreate")
        initWindow()
        setContentView(getLayoutId())
        initView()
    }

    /**
     * Called from onCreate before setContentView; FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for
     * the status and navigation bar colours set below to be drawn.
     */
    protected open fun initWindow() {
        LogTracer.print(TAG, "initWindow")
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = resources.getColor(R.color.garbage_bg_start_color)
        window.navigationBarColor = resources.getColor(R.color.garbage_bg_end_color)
    }

    override fun onResume() {
        super.onResume()

        LogTracer.print(TAG, "onResume")
    }

    /**
     * Checks the usage-stats app-op for this app's uid, because that access is granted from system
     * settings rather than as a runtime permission. On KITKAT and below the check is skipped and
     * -1 never equals MODE_ALLOWED, so the result is false.
     */
    protected fun isHasUsageStatsPermission(): Boolean {
        LogTracer.print(TAG, "isHasUsageStatsPermission()")

        val manager = getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager

        return (if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            manager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), packageName)
        } else -1) == AppOpsManager.MODE_ALLOWED
    }

    private fun isHasPermission(permission: String): Boolean {
        val result = checkCallingOrSelfPermission(permission)
        return result == PackageManager.PERMISSION_GRANTED
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun shouldShowRationale(activity: Activity, msg: String, okListener: DialogInterface.OnClickListener, cancelListener: DialogInterface.OnClickListener) {
        showMessageOKCancel(activity, msg, okListener, cancelListener)
    }

    private fun showMessageOKCancel(activity: Activity, msg: String, okListener: DialogInterface.OnClickListener, cancelListener: DialogInterface.OnClickListener) {
        AlertDialog.Builder(this)
                .setMessage(msg)
                .setPositiveButton(resources.getString(R.string.dialog_ok), okListener)
                .setNegativeButton(resources.getString(R.string.dialog_cancel), cancelListener)
                .create()
                .show()
    }

    /**
     * The toolbar's up arrow arrives as android.R.id.home; the screen finishes, and the item is
     * still passed to the superclass for its default handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }

        return super.onOptionsItemSelected(item)
    }
}
