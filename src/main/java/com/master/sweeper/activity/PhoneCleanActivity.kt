/*
 * Shows the phone-cleaning screen: it supplies the layout and installs the toolbar as the action
 * bar with an up arrow and title, and generateIntent builds an explicit intent that opens it.
 */
package com.master.sweeper.activity

import android.content.Context
import android.content.Intent

import com.master.sweeper.R

class PhoneCleanActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_phone_clean
    }

    override fun initView() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.title_phone_cleaning)
    }

    companion object {
        fun generateIntent(context: Context): Intent {
            return Intent(context, PhoneCleanActivity::class.java)
        }
    }
}
