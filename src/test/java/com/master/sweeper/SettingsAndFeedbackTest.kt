/*
 * Reaches the settings, about, feedback, deep clean and phone clean screens, from the main
 * screen's drawer or by their own generateIntent. For each it checks what the screen shows and
 * what it starts. A feedback send is checked twice. The first check runs through the screen, its
 * toast and its finishing. The second runs through RecordingAnalytics, a Robolectric shadow that
 * replaces FirebaseAnalytics.logEvent and keeps each event in a shared list that the test clears
 * first.
 */
package com.master.sweeper

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.master.sweeper.activity.AboutActivity
import com.master.sweeper.activity.DeepCleanActivity
import com.master.sweeper.activity.FeedbackActivity
import com.master.sweeper.activity.PhoneCleanActivity
import com.master.sweeper.activity.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import com.google.firebase.analytics.FirebaseAnalytics
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsAndFeedbackTest {
    /**
     * Opens the main screen the user's way, clicks a drawer row and starts the activity that row
     * asked for.
     */
    private fun fromTheDrawer(row: Int): Activity {
        Phone.openMain().findViewById<View>(row).performClick()
        return Phone.follow()
    }

    @Test
    fun settingsOpensThePrivacyPolicyAndAboutShowsTheVersion() {
        val settings = fromTheDrawer(R.id.layout_settings)
        assertEquals(SettingsActivity::class.java, settings.javaClass)
        settings.findViewById<View>(R.id.layout_privacy).performClick()
        // The privacy row asks for a view intent on a web page rather than an app screen, so the
        // intent is read off the queue, not followed.
        val privacy = Phone.nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, privacy.action)
        assertEquals("https://sweeper-site.example/policy", privacy.dataString)
        // The privacy intent was already popped, so follow starts About, the next one asked for.
        settings.findViewById<View>(R.id.layout_about_us).performClick()
        val about = Phone.follow()
        assertEquals(AboutActivity::class.java, about.javaClass)
        assertEquals("Version 1.0.0 (1)", about.findViewById<TextView>(R.id.text_view_current_version).text)
    }

    private fun type(feedback: Activity, description: String, email: String) {
        feedback.findViewById<EditText>(R.id.edit_text_description).setText(description)
        feedback.findViewById<EditText>(R.id.edit_text_email).setText(email)
    }

    @Test
    fun feedbackIsSentOnlyWithADescriptionThenTheScreenCloses() {
        val feedback = fromTheDrawer(R.id.layout_feedback)
        assertEquals(FeedbackActivity::class.java, feedback.javaClass)
        val send = feedback.findViewById<View>(R.id.text_view_send)
        // Send starts disabled and is enabled only while the description has text; the length line
        // counts its characters, 8 for Too slow.
        assertFalse(send.isEnabled)
        type(feedback, "Too slow", "")
        assertTrue(send.isEnabled)
        assertEquals("8", feedback.findViewById<TextView>(R.id.text_view_length).text)
        type(feedback, "", "")
        assertFalse(send.isEnabled)
        assertEquals("0", feedback.findViewById<TextView>(R.id.text_view_length).text)
        // The email is optional; after a send a Success toast appears and the screen finishes.
        type(feedback, "Too slow", "me@example.com")
        send.performClick()
        assertEquals("Success", ShadowToast.getTextOfLatestToast())
        assertTrue(feedback.isFinishing)
    }

    /** Records what the app hands to Firebase Analytics, in place of the real call. */
    @Implements(FirebaseAnalytics::class)
    class RecordingAnalytics {
        /**
         * Stands in for the real logEvent so nothing reaches Firebase; each name and bundle is
         * kept in the order logged.
         */
        @Implementation
        fun logEvent(name: String, params: Bundle?) {
            events.add(name to params)
        }

        companion object {
            /**
             * Held in the companion, so it outlives a test and must be cleared before it is read.
             */
            val events = mutableListOf<Pair<String, Bundle?>>()
        }
    }

    @Test
    @Config(shadows = [RecordingAnalytics::class], instrumentedPackages = ["com.google.firebase.analytics"])
    fun aBlankEmailIsSentAsADash() {
        RecordingAnalytics.events.clear()
        // An email of two spaces is logged as a dash; a real one is logged as typed.
        for (email in listOf("  ", "me@example.com")) {
            // Each pass starts a fresh feedback screen from its own intent rather than through the
            // drawer.
            val feedback = Phone.follow(FeedbackActivity.generateIntent(Phone.app))
            type(feedback, "Too slow", email)
            feedback.findViewById<View>(R.id.text_view_send).performClick()
        }
        assertEquals(listOf("feedback", "feedback"), RecordingAnalytics.events.map { it.first })
        assertEquals(listOf("Too slow", "Too slow"), RecordingAnalytics.events.map { it.second!!.getString("content") })
        assertEquals(listOf("-", "me@example.com"), RecordingAnalytics.events.map { it.second!!.getString("email") })
    }

    @Test
    fun deepCleanAndPhoneCleanShowTheirTitlesAndGoUp() {
        // Each screen's action bar carries its title, and the home item finishes it.
        for ((intent, title) in listOf(DeepCleanActivity.generateIntent(Phone.app) to "Deep Cleaning",
                PhoneCleanActivity.generateIntent(Phone.app) to "Phone Cleaning")) {
            val activity = Phone.follow(intent) as AppCompatActivity
            assertEquals(title, activity.supportActionBar!!.title)
            shadowOf(activity).clickMenuItem(android.R.id.home)
            assertTrue(activity.isFinishing)
        }
    }
}
