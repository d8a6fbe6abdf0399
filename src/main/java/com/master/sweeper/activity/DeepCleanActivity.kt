/*
 * Shows the deep cleaning screen, setting only a toolbar with an up button and a title.
 */
package com.master.sweeper.activity

import android.content.Context
import android.content.Intent

import androidx.appcompat.widget.Toolbar

import com.master.sweeper.R

class DeepCleanActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_deep_clean

    override fun initView() {
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.title_deep_cleaning)
    }

    companion object{
        /**
         * Builds the explicit intent callers use to start this screen.
         */
        fun generateIntent(context: Context)= Intent(context, DeepCleanActivity::class.java)
    }
}
