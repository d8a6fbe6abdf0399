package com.master.sweeper.util

import android.util.Log

/**
 * The app's one log channel: every line goes to the Android debug log under the caller's tag.
 */
object LogTracer {
    fun print(tag: String?, msg: String?) {
        Log.d(tag, msg ?: "null")
    }
}
