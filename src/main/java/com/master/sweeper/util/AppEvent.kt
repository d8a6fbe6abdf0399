/*
 * Logs user feedback to Firebase Analytics as one event. uploadFeedback puts content and email
 * into a Bundle, writing a dash in place of any null so both parameters are always present.
 * sendEventViaFirebase then logs the Bundle under the event name feedback.
 */
package com.master.sweeper.util

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.master.sweeper.SweeperApplication

object AppEvent {


    /**
     * Resolved when AppEvent is first used, so the application instance must exist by then.
     */
    private val context = SweeperApplication.getInstance()

    private const val EVENT_NAME_FEEDBACK = "feedback"

    private const val PARAM_NAME_FEEDBACK_CONTENT = "content"
    private const val PARAM_NAME_FEEDBACK_EMAIL = "email"

    fun uploadFeedback(content: String?, email: String?) {
        val bundle = Bundle()
        bundle.putString(PARAM_NAME_FEEDBACK_CONTENT, content ?: "-")
        bundle.putString(PARAM_NAME_FEEDBACK_EMAIL, email ?: "-")
        sendEventViaFirebase(EVENT_NAME_FEEDBACK, bundle)
    }


    /******************************************************* private method  **********************************************************/

    private fun sendEventViaFirebase(eventName: String, extraParams: Bundle?) {
        FirebaseAnalytics.getInstance(context).logEvent(eventName, extraParams)
    }

}
