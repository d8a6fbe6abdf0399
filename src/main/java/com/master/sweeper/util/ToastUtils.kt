/*
 * Shows long toasts for a fixed failure message, a fixed success message, a string resource or a
 * raw string, and does nothing when the context is null.
 */
package com.master.sweeper.util

import android.content.Context
import android.widget.Toast

import com.master.sweeper.R

object ToastUtils {
    fun showCommonFailed(context: Context?) {
        // Each method returns early here on a null context, so callers need not check it first.
        context ?: return

        Toast.makeText(context, R.string.toast_common_failed, Toast.LENGTH_LONG).show()
    }

    fun showCommonSuccess(context: Context?) {
        context ?: return

        Toast.makeText(context, R.string.toast_common_success, Toast.LENGTH_LONG).show()
    }

    fun showLongToast(context: Context?, resId: Int) {
        context ?: return

        Toast.makeText(context, resId, Toast.LENGTH_LONG).show()
    }

    fun showLongToast(context: Context?, msg: String) {
        context ?: return

        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
    }
}
