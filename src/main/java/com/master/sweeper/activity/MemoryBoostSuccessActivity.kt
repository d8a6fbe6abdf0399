/*
 * Shows the memory-boost result and words the message from an app count passed in the launching
 * intent. Both factories build an explicit intent. Only the two-argument factory stores the count,
 * so the other one leads to the generic message.
 */
package com.master.sweeper.activity

import android.content.Context
import android.content.Intent
import android.widget.TextView

import com.master.sweeper.R

class MemoryBoostSuccessActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_memory_boost_success
    }

    override fun initView() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.title_boost_memory)
        findViews()
    }

    private fun findViews() {
        val textViewSuccess = findViewById<TextView>(R.id.text_view_success)
        // A missing extra reads as 0.
        val cleanAppCount = intent.getIntExtra(INTENT_KEY_CLEAN_APP_COUNT, 0)
        // Counts above one are formatted into the plural template, so 3 fills in "3". Exactly one
        // uses the singular text. Zero or a negative count falls back to the generic success text.
        when {
            cleanAppCount > 1 -> {
                val successResourceText = getString(R.string.text_apps_optimized_successfully_plural)
                textViewSuccess.text = String.format(successResourceText, cleanAppCount)
            }
            cleanAppCount == 1 -> {
                textViewSuccess.text = getString(R.string.text_apps_optimized_successfully_singular)
            }
            else -> {
                textViewSuccess.text = getString(R.string.text_optimized_successfully)
            }
        }
    }

    companion object {
        private const val INTENT_KEY_CLEAN_APP_COUNT = "intent_key_clean_app_count"

        fun generateIntent(context: Context, cleanAppsCount: Int): Intent {
            val intent = Intent(context, MemoryBoostSuccessActivity::class.java)
            intent.putExtra(INTENT_KEY_CLEAN_APP_COUNT, cleanAppsCount)
            return intent
        }

        fun generateIntent(context: Context): Intent {
            return Intent(context, MemoryBoostSuccessActivity::class.java)
        }
    }

}
