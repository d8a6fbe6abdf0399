/*
 * Controls entry to the main screen. On every resume it requests external storage read and write
 * access; once both are granted, it moves on after half a second, or it shows a dialog asking for
 * usage-stats access if that access is missing. The dialog either goes straight on or sends the
 * user to the system usage access settings, and returning from that screen also leads to
 * MainActivity. Each path into MainActivity finishes this activity, so it does not stay on the
 * back stack.
 */
package com.master.sweeper.activity

import android.Manifest
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.master.sweeper.R
import com.master.sweeper.util.LogTracer
import com.master.sweeper.util.ToastUtils
import com.master.sweeper.view.CustomDialog
import com.master.sweeper.view.CustomDialog.OnCustomDialogItemClickListener

class SplashActivity : BaseActivity() {
	private lateinit var customDialog: CustomDialog
	override fun getLayoutId(): Int {
		return R.layout.activity_splash
	}

	override fun initView() {

	}

	/**
	 * The request is made here, not in initView, so the check runs again when the user comes back
	 * from the permission or usage access settings screens.
	 */
	override fun onResume() {
		super.onResume()
		obtainStoragePermission()
	}

	private fun obtainStoragePermission() {
		XXPermissions.with(this).permission(Manifest.permission.READ_EXTERNAL_STORAGE)
			.permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
			.request(object : OnPermissionCallback {
				override fun onGranted(permissions: MutableList<String>, all: Boolean) {
					// all is true only when every requested permission was granted. A partial
					// grant only logs and leaves the user here until the next resume asks again.
					if (all) {
						LogTracer.print(TAG,"external storage permission obtained successfully!")
						val isHasPermission = isHasUsageStatsPermission()
						LogTracer.print(TAG, "isHasPermission " + isHasPermission)
						if (isHasPermission) {
							// The 500 ms delay keeps the splash on screen briefly before
							// MainActivity starts and this activity finishes.
							Handler().postDelayed(
								{
									enterMainActivity()
									finish()
								}, 500
							)
						} else {
							showCustomDialog()
						}
					} else {
						LogTracer.print(TAG,"some permissions were obtained successfully, but some permissions were not granted properly!")
					}
				}

				// never is true for a permanent denial, where asking again would show no system
				// prompt. Otherwise only a failure toast appears, and the next resume asks again.
				override fun onDenied(permissions: MutableList<String>, never: Boolean) {
					if (never) {
						val grantStoragePrompt = resources.getString(R.string.grant_storage_permission_toast)
						ToastUtils.showLongToast(this@SplashActivity, grantStoragePrompt)
						// Permanently denied: the user has to grant them in the system settings.
						XXPermissions.startPermissionActivity(this@SplashActivity, permissions)
					} else {
						val grantStoragePrompt = resources.getString(R.string.grant_storage_permission_toast_fail)
						ToastUtils.showLongToast(this@SplashActivity, grantStoragePrompt)
					}
				}
			})
	}

	fun enterMainActivity() {
		startActivity(Intent(this@SplashActivity, MainActivity::class.java))
	}

	fun showCustomDialog() {
		// This is the only place customDialog is assigned. A resume while it shows keeps that one.
		if (::customDialog.isInitialized && customDialog.isShowing) return
		customDialog = CustomDialog(
			this@SplashActivity, R.layout.usage_stats_permis_dialog_layout,
			intArrayOf(R.id.btn_not_now, R.id.btn_continue, R.id.prompt_content)
		)
		customDialog.setOnDialogItemClickListener(object : OnCustomDialogItemClickListener {
			override fun OnCustomDialogItemClick(customDialog: CustomDialog?, view: View?) {
				// Any id other than the two buttons, prompt_content included, falls to the empty
				// branch.
				when (view?.id) {
					R.id.btn_not_now -> {
						enterMainActivity()
						finish()
					}

					R.id.btn_continue -> {
						val usageStatsPermisIntent = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
						startActivityForResult(usageStatsPermisIntent, mUsageRequestCode)
					}

					else -> {}
				}
			}

		})
		customDialog.show()
		customDialog.setIsDismissTouchOut(false)
		customDialog.setKeyDownForbid(true)
		val promptContent = customDialog.findViewById<TextView>(R.id.prompt_content)
		promptContent.setText(resources.getString(R.string.usage_permission_memory_desc))
		val highLightColor = ForegroundColorSpan(resources.getColor(R.color.toolbar_back_color))
		// The text is read back as a plain string so the color span can cover characters 6 through
		// 22. The string must be at least 23 characters long, or setSpan throws.
		val spannableString = SpannableStringBuilder(promptContent.text.toString())
		spannableString.setSpan(highLightColor, 6, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
		promptContent.setText(spannableString)
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		// resultCode and data are not checked, so MainActivity opens whether or not usage access
		// was granted.
		if (requestCode == mUsageRequestCode) {
			// This request code is only sent from the dialog's continue button, but an activity
			// recreated meanwhile has not shown a dialog.
			if (::customDialog.isInitialized) customDialog.dismiss()
			enterMainActivity()
			finish()
		}
	}

	override fun onWindowFocusChanged(hasFocus: Boolean) {
		super.onWindowFocusChanged(hasFocus)
		// Set the phone interface into full-screen mode.
		if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			val decorView = window.decorView
			// These flags hide the status and navigation bars and let the layout extend under
			// them. They are applied again each time the window regains focus, for example after
			// the dialog closes.
			val uiOptions = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					or View.SYSTEM_UI_FLAG_FULLSCREEN
					or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
					or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
			decorView.systemUiVisibility = uiOptions
		}
		// API 21 (Android 5.0) and above
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Let the window draw the system bar backgrounds
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
			// Set the status and navigation bar colors to white.
			window.statusBarColor = resources.getColor(R.color.white)
			window.navigationBarColor = resources.getColor(R.color.white)
		}
	}

	companion object {
		val TAG: String = SplashActivity::class.java.simpleName
	}
}
