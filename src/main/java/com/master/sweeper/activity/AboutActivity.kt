/*
 * Shows the about screen: a toolbar with an up arrow and the about title, plus a text view filled
 * with the installed app's version name and version code through a format string. BaseActivity's
 * onCreate sets the layout before calling initView, so the views exist when they are looked up.
 */
package com.master.sweeper.activity

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.master.sweeper.R
import com.master.sweeper.util.LogTracer

class AboutActivity : BaseActivity() {

    companion object {
        fun generateIntent(context: Context) = Intent(context, AboutActivity::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_about
    }

    override fun initView() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)

        setSupportActionBar(toolbar)

        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setTitle(R.string.title_about)
        }

        findViews()
    }

    private fun findViews() {
        try {
            // Looks up this app's own package; if that fails, the exception is only logged and the
            // version text keeps whatever the layout shows.
            val packageInfo = packageManager.getPackageInfo(packageName, 0)

            findViewById<TextView>(R.id.text_view_current_version).run {
                text = String.format(getString(R.string.text_app_version), packageInfo.versionName, packageInfo.versionCode)
            }
        } catch (e: PackageManager.NameNotFoundException) {
            LogTracer.print(TAG, "findViews(), exception = ${e.message}")
        }

    }

}
