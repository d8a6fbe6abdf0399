/*
 * Serves as the home screen. It binds to CleanerService when its view is created, registers itself
 * as the service's ScanStatus listener once connected, and starts a cache scan. Scan progress
 * comes back through updateGarbage2Ui and scanStatus, which post to the UI thread to update the
 * progress circle, the size text and the label. A grid of three cards opens the phone boost, CPU
 * cooler and power saving screens, and the circular area opens GarbageChooseActivity. onDestroy
 * removes the listener and unbinds.
 */
package com.master.sweeper.fragment

import android.app.AppOpsManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Process
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.node.BaseNode
import com.master.sweeper.AppConstants
import com.master.sweeper.AppSettingManager
import com.master.sweeper.CleanerService
import com.master.sweeper.R
import com.master.sweeper.SweeperApplication
import com.master.sweeper.activity.BatteryScanningProcessActivity
import com.master.sweeper.activity.CoolCpuActivity
import com.master.sweeper.activity.GarbageChooseActivity
import com.master.sweeper.activity.MemoryScanningProcessActivity
import com.master.sweeper.bean.HomeCard
import com.master.sweeper.model.ScanStatus
import com.master.sweeper.util.LogTracer
import com.master.sweeper.view.CustomDialog
import com.master.sweeper.view.MagicProgressCircle
import com.master.sweeper.viewmodel.ScanViewModel
import java.util.Locale

/**
 * Acts as the click listener for the circular area, the receiver of the service's scan callbacks
 * and the card adapter's item listener.
 */
class MainFragment : Fragment(), View.OnClickListener, ScanStatus,
  HomeCardRecycleAdapter.OnItemClickListener {
  private lateinit var mAdd: Button
  private lateinit var mRecycleView: RecyclerView
  private lateinit var mDatas: ArrayList<HomeCard>
  /**
   * Assigned only in onServiceConnected, so it stays uninitialized until the bind completes.
   * onDestroy checks isInitialized before using it.
   */
  private lateinit var mCleanerService: CleanerService
  private lateinit var mMagicProgressCircle: MagicProgressCircle
  private lateinit var mScanTextLayout: ConstraintLayout
  private lateinit var mGarbageSizeView: TextView
  private lateinit var mGarbageLabelView: TextView
  private lateinit var mScanViewModel: ScanViewModel

  /**
   * Assigned only in showCustomDialog. onActivityResult may run without it being set, so it is
   * guarded there.
   */
  private lateinit var customDialog: CustomDialog

  /**
   * The same instance is passed to bindService and unbindService, so it must not be replaced while
   * the fragment lives.
   */
  private val serviceConnection = object : ServiceConnection {
    override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
      LogTracer.print(TAG, "onServiceConnected" + Thread.currentThread())
      // Works only for the service's own local binder type. Any other IBinder would throw
      // ClassCastException here.
      val cleanerServiceBinder = iBinder as CleanerService.CleanerServiceBinder
      mCleanerService = cleanerServiceBinder.getService()
      // The listener is registered before scanCache is called, so the first progress report
      // already reaches this fragment.
      mCleanerService.setScanStatus(this@MainFragment)
      mCleanerService.scanCache()
    }

    // Only logs. mCleanerService keeps its last reference, which onDestroy still uses to remove
    // the listener.
    override fun onServiceDisconnected(componentName: ComponentName) {
      LogTracer.print(TAG, "onServiceDisconnected" + Thread.currentThread())
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View { // Inflate the layout for this fragment
    val view = inflater.inflate(R.layout.fragment_main, container, false)
    val circularContainerView = view.findViewById<ConstraintLayout>(R.id.layout_circular_container)
    mMagicProgressCircle = view.findViewById(R.id.file_clean_progress)
    mScanTextLayout = view.findViewById(R.id.scan_text)
    mGarbageSizeView = mScanTextLayout.findViewById(R.id.garbage_size)
    mGarbageLabelView = mScanTextLayout.findViewById(R.id.label)
    mRecycleView = view.findViewById(R.id.fun_recycle)
    circularContainerView.setOnClickListener(this)
    val layoutManager = CardGridLayoutManager(activity, 3)
    layoutManager.isSmoothScrollbarEnabled = false
    mRecycleView.layoutManager = layoutManager
    // The datas getter already assigns mDatas itself, so this assignment stores the same freshly
    // built list.
    mDatas = datas
    // With no context the adapter stays null, and the RecyclerView is left with no adapter and no
    // item listener.
    var adapter: HomeCardRecycleAdapter? = null
    context?.let {
      adapter = HomeCardRecycleAdapter(it, mDatas)
    }
    adapter?.onItemClickListener = this
    mRecycleView.adapter = adapter
    // BIND_AUTO_CREATE starts the service if needed. The connection callback arrives later, so the
    // scan begins only after onCreateView has returned.
    activity?.bindService(
      Intent(activity, CleanerService::class.java),
      serviceConnection, Context.BIND_AUTO_CREATE
    )
    return view
  }

  // Function types: 7 = phone boost, 9 = cpu cooler, 10 = power saving
  private val datas: ArrayList<HomeCard>
    /**
     * Each read builds a new list and reassigns mDatas. Each card's function type must match a case
     * in onItemClicked.
     */
    private get() {
      // A fresh list is built on each read, so the cards are recreated together with the view.
      mDatas = ArrayList()
      mDatas.add(
        HomeCard(
          activity?.getDrawable(R.drawable.bg_blue),
          activity?.resources?.getString(R.string.label_phone_boost),
          activity?.getDrawable(R.drawable.icon_phone_boost),
          AppConstants.PHONE_BOOST
        )
      )
      mDatas.add(
        HomeCard(
          activity?.getDrawable(R.drawable.bg_blue),
          activity?.resources?.getString(R.string.label_cpu_cooler),
          activity?.getDrawable(R.drawable.icon_cpu_cooler),
          AppConstants.CPU_COOLER
        )
      )
      mDatas.add(
        HomeCard(
          activity?.getDrawable(R.drawable.bg_blue),
          activity?.resources?.getString(R.string.label_power_saving),
          activity?.getDrawable(R.drawable.icon_power_saving),
          AppConstants.POWER_SAVING
        )
      )
      return mDatas
    }

  private fun circularClick() {
    startActivity(Intent(activity, GarbageChooseActivity::class.java))
  }

  /**
   * Only the circular container registers this listener. Clicks from any other id fall through and
   * are ignored.
   */
  override fun onClick(view: View?) {
    when (view?.id) {
      R.id.layout_circular_container -> circularClick()
      else -> {
      }
    }
  }

  private fun onCoolCpuClicked() {
    if (!checkContext()) {
      return
    }
    val context: Context = requireContext()
    val intent = CoolCpuActivity.generateIntent(context)
    startActivity(intent)
  }

  /**
   * Returns true only when the fragment has an activity and is added. Callers rely on this so that
   * the following requireContext does not throw.
   */
  private fun checkContext(): Boolean {
    val activity = activity
    if (activity == null) {
      LogTracer.print(TAG, "checkContext, activity is null!")
      return false
    }
    if (!isAdded) {
      LogTracer.print(TAG, "checkContext, fragment is NOT added!")
      return false
    }
    return true
  }

  private fun onSaveBatteryClicked() {
    if (!checkContext()) {
      return
    }
    val context: Context = requireContext()
    val intent = BatteryScanningProcessActivity.generateIntent(context)
    startActivity(intent)
  }

  private fun onPhoneBoosterClicked() {
    LogTracer.print(TAG, "onPhoneBoosterClicked")
    if (activity == null) {
      LogTracer.print(TAG, "onPhoneBoosterClicked, activity is null!")
      return
    }
    if (!isAdded) {
      LogTracer.print(TAG, "onPhoneBoosterClicked, fragment is NOT added!")
      return
    }
    // On API levels below 21 the phone boost card does nothing beyond logging.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      LogTracer.print(TAG, "onPhoneBoosterClicked, api < 21")
      return
    }
    // True only when the usage-stats app op is MODE_ALLOWED for this app's uid.
    val hasPermission = isHasUsageStatsPermission
    if (hasPermission) {
      LogTracer.print(TAG, "onPhoneBoosterClicked, hasUsageStatsPermission")
      val context: Context = requireContext()
      val intent = MemoryScanningProcessActivity.generateIntent(context)
      startActivity(intent)
    } else {
      // Without the permission, the user is asked first through the dialog instead of going
      // straight to the scan.
      showCustomDialog()
    }
  }

  private fun showCustomDialog() {
    val context: Context = requireContext()
    customDialog = CustomDialog(
      context,
      R.layout.usage_stats_permis_dialog_layout,
      intArrayOf(R.id.btn_not_now, R.id.btn_continue, R.id.prompt_content)
    )
    customDialog.setOnDialogItemClickListener(object : CustomDialog.OnCustomDialogItemClickListener {
      override fun OnCustomDialogItemClick(dialog: CustomDialog, view: View?) {
        when (view?.id) {
          // "Not now" still opens the memory scan, just without usage-stats access.
          R.id.btn_not_now -> {
            customDialog.dismiss()
            val context: Context = requireContext()
            val intent = MemoryScanningProcessActivity.generateIntent(context)
            startActivity(intent)
          }
          // The dialog stays open while settings are shown. onActivityResult closes it when
          // USAGE_REQUEST_CODE comes back.
          R.id.btn_continue -> {
            val intent = Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS)
            this@MainFragment.startActivityForResult(
              intent,
              AppConstants.USAGE_REQUEST_CODE
            )
          }
          else -> {
          }
        }
      }
    })
    // The prompt view is looked up and restyled only after the dialog has been shown.
    customDialog.show()
    customDialog.setIsDismissTouchOut(false)
    customDialog.setKeyDownForbid(true)

    val contentView = customDialog.findViewById<TextView>(R.id.prompt_content)
    contentView.text = resources.getString(R.string.usage_permission_memory_desc)

    val color = resources.getColor(R.color.toolbar_back_color)
    val foregroundColorSpan = ForegroundColorSpan(color)

    // The span range is fixed, so the localized prompt must be at least 23 characters long;
    // otherwise setSpan throws IndexOutOfBoundsException.
    val contentString = contentView.text.toString()
    val spannableStringBuilder = SpannableStringBuilder(contentString)
    // Highlight characters 6 to 23 of the prompt
    spannableStringBuilder.setSpan(foregroundColorSpan, 6, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    contentView.text = spannableStringBuilder
  }

  override fun onActivityResult(
    requestCode: Int,
    resultCode: Int,
    data: Intent?
  ) {
    super.onActivityResult(requestCode, resultCode, data)
    if (requestCode == AppConstants.USAGE_REQUEST_CODE) {
      // USAGE_REQUEST_CODE matches the settings launch in showCustomDialog. A fragment recreated
      // meanwhile has not shown that dialog.
      if (::customDialog.isInitialized) customDialog.dismiss()
    }
  }

  /**
   * appOpStatus starts at -1, which never equals MODE_ALLOWED (0). As a result, API 19 and below
   * always report false. The cast needs a non-null activity, which every caller has already
   * checked.
   */
  protected val isHasUsageStatsPermission: Boolean
    protected get() {
      LogTracer.print(TAG, "isHasUsageStatsPermission()")
      val appOpsManager = activity?.getSystemService("appops") as AppOpsManager
      var appOpStatus = -1
      if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
        val uid = Process.myUid()
        val usageType = AppOpsManager.OPSTR_GET_USAGE_STATS
        // checkOpNoThrow returns the mode for this uid and package instead of throwing
        // SecurityException.
        appOpStatus = appOpsManager.checkOpNoThrow(usageType, uid, requireActivity().packageName)
      }
      return appOpStatus == AppOpsManager.MODE_ALLOWED
    }

  private fun getSpecialPhoneTips(): String {
    val app = SweeperApplication.getInstance()
    val sysPhoneManufacturer = Build.MANUFACTURER.lowercase(Locale.ENGLISH)
    var result = app.getString(R.string.usage_permission_samsung)
    if (TextUtils.equals(sysPhoneManufacturer, "huawei")) {
      result = app.getString(R.string.usage_permission_huawei)
    } else if (TextUtils.equals(sysPhoneManufacturer, "xiaomi")) {
      result = app.getString(R.string.usage_permission_xiaomi)
    } else if (TextUtils.equals(sysPhoneManufacturer, "oppo")) {
      result = app.getString(R.string.usage_permission_oppo)
    } else if (sysPhoneManufacturer.contains("moto")) {
      result = app.getString(R.string.usage_permission_moto)
    }
    return result
  }

  /**
   * Called by the service, and it may run off the main thread, so the view changes are posted. The
   * percent string is parsed directly: "42.5" sets the circle to 42.5f, while non-numeric text
   * throws NumberFormatException. With no activity the update is dropped.
   */
  override fun updateGarbage2Ui(
    currentGarbageSize: String,
    currentGarbagePercent: String
  ) {
    activity?.runOnUiThread {
      mMagicProgressCircle.percent = currentGarbagePercent.toFloat()
      mGarbageSizeView.setText(currentGarbageSize)
    }
  }

  /**
   * 检测是否可以扫描垃圾
   */
  private fun checkWhetherScan(): Boolean {
    val lastCleanAppTimeStamp =
      activity?.let { AppSettingManager.readLastCleanAppTimeStamp(it.packageName) }
    LogTracer.print(TAG, "checkWhetherScan" + lastCleanAppTimeStamp)
    val thisTime = System.currentTimeMillis()
    // 15 minutes since the last clean
    return thisTime - lastCleanAppTimeStamp!! > AppConstants.INTERVAL_LAST_CLEAN_TIME
  }

  /**
   * The first report with isScan true makes the hidden text block visible. Later reports only
   * switch the label between scanning and scan-finished.
   */
  override fun scanStatus(isScan: Boolean) {
    activity?.runOnUiThread {
      // A report queued before the fragment left its activity finds no resources: it is dropped.
      if (!isAdded) return@runOnUiThread
      if (isScan) {
        if (mScanTextLayout.visibility == View.GONE) {
          mScanTextLayout.visibility = View.VISIBLE
        }
        mGarbageLabelView.text = resources.getString(R.string.label_progress_scan)
      } else {
        mGarbageLabelView.text = resources.getString(R.string.label_progress_scan_end)
      }
    }
  }

  /**
   * This screen reacts only to progress and scan status. The remaining ScanStatus callbacks have
   * empty bodies here.
   */
  override fun cleanCallBack(cleanTypeIndex: Int, cleanResult: Boolean) {
  }

  override fun OnAdvertisingSpamScan(
    advertisingGarbageTypeItemList: List<BaseNode>,
    totalSize: String
  ) {
  }

  override fun OnAppCacheSizeScan(
    appGarbageTypeItemList: List<BaseNode>,
    totalSize: String
  ) {
  }

  override fun OnScanPackage(packageName: String) {
  }

  override fun OnScanStatus(scanStatus: Map<String, Int>) {
  }

  override fun OnSystemCacheSizeScan(
    systemGarbageTypeItemList: List<BaseNode>,
    totalSize: String
  ) {
  }

  override fun OnUninstallResidualsScan(
    unInstallGarbageTypeItemList: List<BaseNode>,
    totalSize: String
  ) {
  }

  override fun OnUselessPackageScan(
    uselessPackageGarbageTypeItemList: List<BaseNode>,
    totalSize: String
  ) {
  }

  override fun cleanStatus(isClean: Boolean) {
  }

  /**
   * The listener is removed before unbinding, so the service holds no reference back to this
   * destroyed fragment.
   */
  override fun onDestroy() {
    super.onDestroy()
    if (::mCleanerService.isInitialized) {
      mCleanerService.removeScanStatus(this)
    }
    activity?.unbindService(serviceConnection)
  }

  /**
   * funType comes from the HomeCard that was tapped. Any value other than the three constants is
   * ignored.
   */
  override fun onItemClicked(funType: Int) {
    LogTracer.print(TAG, "The first home page function $funType was clicked.")
    when (funType) {
      AppConstants.PHONE_BOOST -> {
        onPhoneBoosterClicked()
      }

      AppConstants.CPU_COOLER -> {
        onCoolCpuClicked()
      }

      AppConstants.POWER_SAVING -> {
        onSaveBatteryClicked()
      }

      else -> {
      }
    }
  }

  companion object {
    private val TAG = this.javaClass.simpleName

    private const val REQUEST_CODE_PERMISSION_USAGE_STATE = 0x1111
  }
}
