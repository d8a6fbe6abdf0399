/*
 * Shows the settings screen with a toolbar that has an up arrow, plus two rows: one opens the
 * privacy policy address through an ACTION_VIEW intent, and the other opens AboutActivity.
 * initView sets up the toolbar and registers this activity as the click listener for both rows.
 * onClick then routes each click by view id.
 */
package com.master.sweeper.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.master.sweeper.R

class SettingsActivity : BaseActivity(), View.OnClickListener{
    override fun getLayoutId(): Int = R.layout.activity_settings

    override fun initView() {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.title_settings)

        findViews()
    }

    private fun findViews() {
        findViewById<View>(R.id.layout_privacy).setOnClickListener(this)
        findViewById<View>(R.id.layout_about_us).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // The view parameter is nullable. A null view or any other id matches no branch, and the
        // click does nothing.
        when (v?.id) {
            R.id.layout_privacy -> {
                onPrivacyClicked()
            }

            R.id.layout_about_us -> {
                onAboutUsClicked()
            }
        }
    }

    private fun onPrivacyClicked() {
        val useIntent = Intent(Intent.ACTION_VIEW)
        useIntent.data = Uri.parse(LINK_PRIVACY_POLICY)
        startActivity(useIntent)
    }

    private fun onAboutUsClicked() {
        startActivity(AboutActivity.generateIntent(this@SettingsActivity))
    }

    companion object {
        private const val LINK_PRIVACY_POLICY = "https://sweeper-site.example/policy"
        private const val LINK_TERMS = "https://sweeper-site.example/term"
        /**
         * Other screens open settings through this explicit intent, which carries no extras.
         */
        fun generateIntent(context: Context): Intent {
            return Intent(context, SettingsActivity::class.java)
        }
    }
}
