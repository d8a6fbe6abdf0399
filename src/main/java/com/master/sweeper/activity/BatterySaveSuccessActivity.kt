/*
 * Shows the battery-saving result screen, with a message chosen from the number of cleaned apps
 * passed in the launch intent.
 */
package com.master.sweeper.activity

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.master.sweeper.R

class BatterySaveSuccessActivity : BaseActivity() {

    companion object {
        /**
         * Both the intent builder and findViews use this key, so the count written at launch is
         * the one read back.
         */
        private const val INTENT_KEY_CLEAN_APP_COUNT = "intent_key_clean_app_count"

        fun generateIntent(context: Context, cleanAppsCount: Int): Intent {
            return Intent(context, BatterySaveSuccessActivity::class.java).apply {
                putExtra(INTENT_KEY_CLEAN_APP_COUNT, cleanAppsCount)
            }
        }

        /**
         * Leaves out the count, so findViews reads 0 and shows the generic optimized message.
         */
        fun generateIntent(context: Context) = Intent(context, BatterySaveSuccessActivity::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_battery_save_success
    }

    override fun initView() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)

        setSupportActionBar(toolbar)

        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            setTitle(R.string.title_save_battery)
        }

        findViews()
    }

    private fun findViews() {
        val textViewSuccess = findViewById<TextView>(R.id.text_view_success)
        // Picks the text by count: 3 gives the plural format with 3 filled in, and 1 gives the
        // fixed singular text. 0, a negative number or a missing extra (read as 0) gives the
        // generic optimized text.
        val cleanAppsCount = intent.getIntExtra(INTENT_KEY_CLEAN_APP_COUNT, 0)
        val cleanAppsStringBuilder = StringBuilder()

        if (cleanAppsCount > 1) {
            val formatText = getString(R.string.text_battery_save_success_plural)

            cleanAppsStringBuilder.append(String.format(formatText, cleanAppsCount))
        } else if (cleanAppsCount == 1) {
            val singularText = getString(R.string.text_battery_save_success_singular)

            cleanAppsStringBuilder.append(singularText)
        } else {
            val singularText = getString(R.string.text_optimized_successfully)

            cleanAppsStringBuilder.append(singularText)
        }

        textViewSuccess.text = cleanAppsStringBuilder.toString()
    }

}
