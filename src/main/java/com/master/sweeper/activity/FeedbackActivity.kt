/*
 * Collects a free-text feedback description and an optional email, then submits them and closes.
 * initView installs the toolbar and calls findViews. findViews binds a text watcher to the
 * description that keeps a character counter current and enables the send button only while the
 * description is non-empty. Tapping send reaches uploadFeedback through onClick, which passes both
 * fields to AppEvent, shows a success toast and finishes the activity.
 */
package com.master.sweeper.activity

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.master.sweeper.R
import com.master.sweeper.util.AppEvent
import com.master.sweeper.util.LogTracer
import com.master.sweeper.util.ToastUtils

class FeedbackActivity : BaseActivity(), View.OnClickListener {
    private lateinit var mEditTextDescription: EditText
    private lateinit var mEditTextEmail: EditText
    private lateinit var mTextViewSend: TextView

    override fun getLayoutId(): Int {
        return R.layout.activity_feed_back
    }

    override fun initView() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setTitle(R.string.title_feedback)
        findViews()
    }

    private fun findViews() {
        mEditTextEmail = findViewById(R.id.edit_text_email)
        mEditTextDescription = findViewById(R.id.edit_text_description)

        val textViewLength = findViewById<TextView>(R.id.text_view_length)
        bindTextWatcher(mEditTextDescription, textViewLength)

        mTextViewSend = findViewById(R.id.text_view_send)
        mTextViewSend.setOnClickListener(this)
        // Starts disabled so an empty description cannot be sent; the watcher bound above is the
        // only code that enables it again.
        mTextViewSend.isEnabled = false
    }

    private fun bindTextWatcher(editText: EditText, textView: TextView) {
        editText.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            // s is the whole current text, so typing "abc" sets the counter to "3" and enables
            // send, and deleting back to nothing shows "0" and disables it again.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                textView.text = s.length.toString()
                mTextViewSend.isEnabled = s.isNotEmpty()
            }
        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.text_view_send -> uploadFeedback()
        }
    }

    private fun uploadFeedback() {
        LogTracer.print(TAG, "uploadFeedback()")

        val description = mEditTextDescription.text.toString()
        var email = mEditTextEmail.text.toString()
        // A blank or whitespace-only email is sent as "-", so the event always receives a
        // non-empty email value.
        if (email.isBlank()) {
            email = "-"
        }

        AppEvent.uploadFeedback(description, email)
        ToastUtils.showCommonSuccess(this)
        finish()
    }

    companion object {
        fun generateIntent(context: Context): Intent {
            return Intent(context, FeedbackActivity::class.java)
        }
    }
}
