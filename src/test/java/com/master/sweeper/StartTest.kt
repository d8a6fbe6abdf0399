/*
 * Robolectric tests of the launch path from the launched splash activity to MainActivity: the
 * storage permission request and each answer to it, then the usage-access dialog, its two buttons,
 * and the return from usage settings, including a return into a recreated splash. Each test first
 * sets storage and usage access, then launches. answer() must run only after a launch, because it
 * reads the permission request the splash has just made.
 */
package com.master.sweeper

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import android.view.View
import com.master.sweeper.activity.MainActivity
import com.master.sweeper.view.CustomDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * The order matters: answer() compares the request with this array as lists, so the splash has
     * to ask for exactly these two permissions in this order.
     */
    private val storage = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /** The user answers the system's permission dialog that the splash opened. */
    private fun answer(splash: Activity, grant: Boolean) {
        // The first start after launch has to be the system's permission request. If another
        // activity was started first, this assertion fails before the answer is given.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, Phone.nextStarted()!!.action)
        val request = shadowOf(splash).lastRequestedPermission
        assertEquals(storage.toList(), request.requestedPermissions.toList())
        // Storage is granted before the result is delivered, so any permission check made while
        // the result is handled sees the same answer as the array passed below.
        if (grant) Phone.grantStorage()
        val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // IntArray(2) { result } gives one result per requested permission, and both carry the
        // same answer.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(2) { result })
    }

    @Test
    fun grantingStorageWithUsageAccessOpensMainAfterHalfASecond() {
        Phone.setUsageAccess(true)
        val splash = Phone.launch().get()
        answer(splash, grant = true)
        // Together with the check at 600 ms, this places the opening of main after 400 ms of
        // idling and no later than 600 ms.
        Phone.idle(400)
        assertNull(Phone.nextStarted())
        Phone.idle(200)
        assertEquals(MainActivity::class.java.name, Phone.nextStarted()!!.component!!.className)
        assertTrue(splash.isFinishing)
    }

    /**
     * Storage is granted first, so the launch goes straight to the usage-access dialog without a
     * permission request. The test fails here if the latest dialog is not a CustomDialog that is
     * showing.
     */
    private fun usageDialogAfterLaunch(): Pair<Activity, CustomDialog> {
        Phone.grantStorage()
        Phone.setUsageAccess(false)
        val splash = Phone.launch().get()
        val dialog = ShadowDialog.getLatestDialog() as CustomDialog
        assertTrue(dialog.isShowing)
        return splash to dialog
    }

    @Test
    fun withoutUsageAccessNotNowOpensMain() {
        val (splash, dialog) = usageDialogAfterLaunch()
        dialog.findViewById<View>(R.id.btn_not_now).performClick()
        assertEquals(MainActivity::class.java.name, Phone.nextStarted()!!.component!!.className)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun withoutUsageAccessContinueOpensUsageSettingsAndTheReturnOpensMain() {
        val (splash, dialog) = usageDialogAfterLaunch()
        dialog.findViewById<View>(R.id.btn_continue).performClick()
        // The usage settings page is started for a result, so its return is delivered through
        // receiveResult. RESULT_CANCELED shows that main opens whatever code comes back.
        val settings = shadowOf(splash).nextStartedActivityForResult
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.intent.action)
        shadowOf(splash).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        assertEquals(MainActivity::class.java.name, Phone.nextStarted()!!.component!!.className)
        assertTrue(!dialog.isShowing && splash.isFinishing)
    }

    @Test
    fun aSplashRecreatedWhileInUsageSettingsOpensMainOnTheReturn() {
        Phone.grantStorage()
        Phone.setUsageAccess(false)
        val controller = Phone.launch()
        (ShadowDialog.getLatestDialog() as CustomDialog).findViewById<View>(R.id.btn_continue).performClick()
        val settings = shadowOf(controller.get()).nextStartedActivityForResult
        Phone.setUsageAccess(true)
        // The result goes to the recreated splash, not the one that started the settings page.
        // Main still has to open, so the pending request has to survive recreation.
        shadowOf(Phone.recreate(controller)).receiveResult(settings.intent, Activity.RESULT_OK, null)
        assertEquals(MainActivity::class.java.name, Phone.nextStarted()!!.component!!.className)
    }

    @Test
    fun deniedShowsTheFailToastAndTheNextResumeAsksAgain() {
        // With a rationale to show for both permissions, the denial below counts as a denial for
        // now, not for good. So only the fail toast appears, and no settings page is started.
        storage.forEach { shadowOf(Phone.app.packageManager).setShouldShowRequestPermissionRationale(it, true) }
        val controller = Phone.launch()
        val splash = controller.get()
        val firstRequest = shadowOf(splash).lastRequestedPermission.requestCode
        answer(splash, grant = false)
        assertEquals(splash.getString(R.string.grant_storage_permission_toast_fail), ShadowToast.getTextOfLatestToast())
        assertNull(Phone.nextStarted())
        // Pausing and resuming makes the splash ask again. A request code that differs from the
        // first request's code shows that this is a new request.
        controller.pause().resume()
        assertTrue(shadowOf(splash).lastRequestedPermission.requestCode != firstRequest)
    }

    @Test
    fun deniedForGoodShowsTheToastAndOpensTheAppsPermissionSettings() {
        // No rationale is set here, so shouldShowRequestPermissionRationale answers false. The
        // denial therefore counts as a denial for good, which leads to the other toast and the
        // app's details page.
        val splash = Phone.launch().get()
        answer(splash, grant = false)
        assertEquals(splash.getString(R.string.grant_storage_permission_toast), ShadowToast.getTextOfLatestToast())
        val settings: Intent = Phone.nextStarted()!!
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:" + splash.packageName, settings.dataString)
    }
}
