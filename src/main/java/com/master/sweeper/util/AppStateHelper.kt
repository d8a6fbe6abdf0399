/*
 * Detects when the whole app moves between foreground and background by counting started
 * activities. registerAppState stores the listener and hooks the lifecycle callbacks into the
 * Application. The start and stop callbacks raise or lower the count and notify only on the 0→1
 * and 1→0 transitions. unregisterAppState removes the callbacks but leaves the listener and count
 * as they are.
 */
package com.master.sweeper.util

import android.app.Activity
import android.app.Application
import android.os.Bundle

class AppStateHelper {

    companion object {
        /**
         * Lives in the companion object, so every AppStateHelper instance shares one count.
         */
        private var activityCount = 0
    }

    private var mOnStateChangedListener: OnStateChangedListener? = null

    interface OnStateChangedListener {
        fun onChange2Background()

        fun onChange2Front()
    }

    private val activityLifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

        override fun onActivityStarted(activity: Activity) {
            // Switching from activity A to B starts B before A stops, so the count goes 1→2→1 and
            // neither listener method fires.
            activityCount++
            if (activityCount == 1) {
                mOnStateChangedListener?.onChange2Front()
            }
        }

        override fun onActivityResumed(activity: Activity) {}

        override fun onActivityStopped(activity: Activity) {
            activityCount--
            if (activityCount == 0) {
                mOnStateChangedListener?.onChange2Background()
            }
        }

        override fun onActivityPaused(activity: Activity) {}

        override fun onActivityDestroyed(activity: Activity) {}

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    }

    fun registerAppState(application: Application, listener: OnStateChangedListener) {
        mOnStateChangedListener = listener
        application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks)
    }

    fun unregisterAppState(application: Application) {
        application.unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks)
    }

}
