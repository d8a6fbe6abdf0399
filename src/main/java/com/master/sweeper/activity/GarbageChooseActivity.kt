/*
 * Shows the scanned junk as five collapsible groups and passes the user's choice of groups to a
 * bound cleaning service. initView builds the group list, gives it to a node adapter, checks usage
 * access and binds CleanerService. Once the service connects, this activity registers itself as
 * the service's ScanStatus listener. The service's callbacks then update each group's scan state,
 * children and size, the package being scanned and the clean button, and several of them do their
 * view work inside runOnUiThread. On a clean, the adapter's selection map goes to the service.
 * Each per-type success empties its group and shows "0B", and a true overall result opens
 * CleanSuccessActivity.
 */
package com.master.sweeper.activity

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.entity.node.BaseNode
import com.master.sweeper.AppConstants
import com.master.sweeper.CleanerService
import com.master.sweeper.R
import com.master.sweeper.adapter.AppGarbageTypeItem
import com.master.sweeper.adapter.CleanTypeNode
import com.master.sweeper.adapter.NodeSectionAdapter
import com.master.sweeper.model.ScanStatus
import com.master.sweeper.util.LogTracer
import com.master.sweeper.util.ToastUtils
import com.master.sweeper.view.CustomDialog

/**
 * 选择扫描出来的垃圾
 *
 */
class GarbageChooseActivity : BaseActivity(), ScanStatus {
    /**
     * These views are looked up once in initView and are used only through safe calls. If an id is
     * missing from the layout, the related update does nothing instead of crashing.
     */
    private var mRecycleView: RecyclerView? = null
    private var mCleanGarbageBtn: TextView? = null
    private var mCurrentGarbageText: TextView? = null

    // 正在扫描垃圾
    private var mCurrentPackageScan: TextView? = null
    /**
     * The adapter is created in initView and dereferenced with !! there and in cleanGarbage, so
     * both rely on initView having run first. The callbacks reach it with ?. instead.
     */
    private var mNodeAdapter: NodeSectionAdapter? = null
    /**
     * The top-level list handed to the adapter holds exactly the five CleanTypeNode groups
     * declared below, one per junk category, and initData fills it.
     */
    private val mAllCacheInfoList = ArrayList<BaseNode>()
    private val mSystemCache = CleanTypeNode()
    private val mAppCache = CleanTypeNode()
    private val mUnInstallResiduals = CleanTypeNode()
    private val mAdvertisingSpam = CleanTypeNode()
    private val mUselessPackage = CleanTypeNode()
    /**
     * These are the child lists of the five groups, and initData assigns each one to its group's
     * childNode. The scan callbacks refill them with clear and addAll rather than assigning a new
     * list to childNode.
     */
    private val mSystemCacheChild = ArrayList<BaseNode>()
    private val mAppCacheChild = ArrayList<BaseNode>()
    private val mUnInstallResidualsChild = ArrayList<BaseNode>()
    private val mAdvertisingSpamChild = ArrayList<BaseNode>()
    private val mUselessPackageChild = ArrayList<BaseNode>()
    /**
     * This is null until onServiceConnected runs, and null again after onDestroy. Every use goes
     * through ?., so a call made while the service is unbound is skipped.
     */
    private var mCleanService: CleanerService? = null
    /**
     * It is assigned only in checkUsageStatsPermission, when usage access is missing. If access is
     * already held it stays uninitialized, and reading it then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var customDialog: CustomDialog

    override fun initView() {
        mRecycleView = findViewById(R.id.garbage_type_recycler)
        mCurrentGarbageText = findViewById(R.id.current_garbage_size)
        mCurrentPackageScan = findViewById(R.id.package_being_scanned)
        mCleanGarbageBtn = findViewById(R.id.btn_clean_garbage)

        // 执行清理垃圾
        mCleanGarbageBtn?.setOnClickListener {
            cleanGarbage()
        }

        // 设置RecycleView的布局
        mRecycleView?.layoutManager = LinearLayoutManager(this)

        // 设置垃圾类型的Adapter
        mNodeAdapter = NodeSectionAdapter()
        // initData fills mAllCacheInfoList before setList, so the adapter receives all five groups
        // in one call. The notifyDataSetChanged inside initData runs before the adapter has this
        // list or is attached to the RecyclerView.
        initData()
        mNodeAdapter!!.setList(mAllCacheInfoList)
        mRecycleView?.adapter = mNodeAdapter
        // This plays the RecyclerView's layout animation on the first layout after the adapter is
        // attached.
        mRecycleView?.scheduleLayoutAnimation()
        initToolbar()
        val intent = Intent(this@GarbageChooseActivity, CleanerService::class.java)
        // BIND_AUTO_CREATE creates the service if needed. The connection arrives later through
        // serviceConnection, so mCleanService stays null for a while after initView returns.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
    }


    /**
     * The clean request goes out unless the service reports a total of exactly 0L. Example: while
     * unbound, mCleanService?.getTotalGarbageSize() is null and null == 0L is false. The method
     * goes on, and the ?. on the service call then skips it, so the tap does nothing and shows no
     * toast.
     */
    private fun cleanGarbage() {
        // 如果是 0B 就直接返回
        if (mCleanService?.getTotalGarbageSize() == 0L) {
            LogTracer.print(TAG, "totalGarbageSize = 0L")
            ToastUtils.showLongToast(this,resources.getString(R.string.no_garbage_text_toast))
            return
        }

        // 开始清理
        val currentCleanStatus: Map<Int, Boolean> = mNodeAdapter!!.mCleanTypeProvider.currentCleanStatus
        mCleanService?.cleanGarbage(currentCleanStatus)
    }

    /**
     * Every group gets a title, fixed child items, a size of "1G" and the GARBAGE_SCANNING state,
     * so the list can render before any scan result arrives. The scan callbacks later overwrite
     * the children, sizes and states.
     */
    private fun initData() {
        //初始化系统缓存数据以及相关Item
        val systemGarbageTypeItem1 =
            AppGarbageTypeItem(resources.getDrawable(R.drawable.icon_app_lock), "YouTube", "579.2MB")
        val systemGarbageTypeItem2 =
            AppGarbageTypeItem(resources.getDrawable(R.drawable.icon_app_lock), "YouTube", "579.2MB")
        val systemGarbageTypeItem3 =
            AppGarbageTypeItem(resources.getDrawable(R.drawable.icon_app_lock), "YouTube", "579.2MB")
        mSystemCacheChild.add(systemGarbageTypeItem1)
        mSystemCacheChild.add(systemGarbageTypeItem2)
        mSystemCacheChild.add(systemGarbageTypeItem3)
        mSystemCache.childNode = mSystemCacheChild
        mSystemCache.mCleanTypeTitle = resources.getString(R.string.label_system_cache)
        mSystemCache.mGarbageSize = "1G"
        mSystemCache.mGarbageScanState = AppConstants.GARBAGE_SCANNING

        //初始化APP缓存数据以及相关Item
        val appGarbageTypeItem1 =
            AppGarbageTypeItem(resources.getDrawable(R.drawable.icon_app_lock), "YouTube", "579.2MB")
        val appGarbageTypeItem2 =
            AppGarbageTypeItem(resources.getDrawable(R.drawable.icon_app_lock), "YouTube", "579.2MB")

        mAppCacheChild.add(appGarbageTypeItem1)
        mAppCacheChild.add(appGarbageTypeItem2)
        mAppCache.childNode = mAppCacheChild
        mAppCache.mCleanTypeTitle = resources.getString(R.string.label_app_cache)
        mAppCache.mGarbageSize = "1G"
        mAppCache.mGarbageScanState = AppConstants.GARBAGE_SCANNING


        //初始化卸载残留数据相关Item
        val uninstallGarbageTypeItem1 =
            AppGarbageTypeItem(resources.getDrawable(R.drawable.icon_app_lock), "YouTube", "579.2MB")
        val uninstallGarbageTypeItem2 =
            AppGarbageTypeItem(resources.getDrawable(R.drawable.icon_app_lock), "YouTube", "579.2MB")
        val uninstallGarbageTypeItem3 =
            AppGarbageTypeItem(resources.getDrawable(R.drawable.icon_app_lock), "YouTube", "579.2MB")
        mUnInstallResidualsChild.add(uninstallGarbageTypeItem1)
        mUnInstallResidualsChild.add(uninstallGarbageTypeItem2)
        mUnInstallResidualsChild.add(uninstallGarbageTypeItem3)
        mUnInstallResiduals.childNode = mUnInstallResidualsChild
        mUnInstallResiduals.mCleanTypeTitle = resources.getString(R.string.label_uninstall_residuals)
        mUnInstallResiduals.mGarbageSize = "1G"
        mUnInstallResiduals.mGarbageScanState = AppConstants.GARBAGE_SCANNING

        // 初始化广告信息数据相关Item
        val advertisingGarbageTypeItem1 =
            AppGarbageTypeItem(resources.getDrawable(R.drawable.icon_app_lock), "YouTube", "579.2MB")
        val advertisingGarbageTypeItem2 =
            AppGarbageTypeItem(resources.getDrawable(R.drawable.icon_app_lock), "YouTube", "579.2MB")
        val advertisingGarbageTypeItem3 =
            AppGarbageTypeItem(resources.getDrawable(R.drawable.icon_app_lock), "YouTube", "579.2MB")
        mAdvertisingSpamChild.add(advertisingGarbageTypeItem1)
        mAdvertisingSpamChild.add(advertisingGarbageTypeItem2)
        mAdvertisingSpamChild.add(advertisingGarbageTypeItem3)
        mAdvertisingSpam.childNode = mAdvertisingSpamChild
        mAdvertisingSpam.mCleanTypeTitle = resources.getString(R.string.label_advertising_spam)
        mAdvertisingSpam.mGarbageSize = "1G"
        mAdvertisingSpam.mGarbageScanState = AppConstants.GARBAGE_SCANNING

        // 初始化无用安装包相关数据Item
        val uselessPackageGarbageTypeItem1 =
            AppGarbageTypeItem(resources.getDrawable(R.drawable.icon_app_lock), "YouTube", "579.2MB")
        val uselessPackageGarbageTypeItem2 =
            AppGarbageTypeItem(resources.getDrawable(R.drawable.icon_app_lock), "YouTube", "579.2MB")
        val uselessPackageGarbageTypeItem3 =
            AppGarbageTypeItem(resources.getDrawable(R.drawable.icon_app_lock), "YouTube", "579.2MB")
        mUselessPackageChild.add(uselessPackageGarbageTypeItem1)
        mUselessPackageChild.add(uselessPackageGarbageTypeItem2)
        mUselessPackageChild.add(uselessPackageGarbageTypeItem3)
        mUselessPackage.childNode = mUselessPackageChild
        mUselessPackage.mCleanTypeTitle = resources.getString(R.string.label_useless_package)
        mUselessPackage.mGarbageSize = "1G"
        mUselessPackage.mGarbageScanState = AppConstants.GARBAGE_SCANNING
        // 设置为不展开
        mSystemCache.isExpanded = false
        mAppCache.isExpanded = false
        mUnInstallResiduals.isExpanded = false
        mAdvertisingSpam.isExpanded = false
        mUselessPackage.isExpanded = false
        // The five groups are added in this order so that they take the category indexes 0 to 4.
        // Every cleanCallBack index in this class assumes this order, so reordering these adds
        // means updating the *_INDEX values in AppConstants. Rows are refreshed at their current
        // adapter positions.
        mAllCacheInfoList.add(mSystemCache)
        mAllCacheInfoList.add(mAppCache)
        mAllCacheInfoList.add(mUnInstallResiduals)
        mAllCacheInfoList.add(mAdvertisingSpam)
        mAllCacheInfoList.add(mUselessPackage)
        mNodeAdapter?.notifyDataSetChanged()
        // This is called from inside initData, so it runs before initView attaches the adapter and
        // binds the service.
        checkUsageStatsPermission()
    }


    /**
     * 检查权限，如果没有用量得权限，提示用户开启权限
     */
    private fun checkUsageStatsPermission() {
        // When usage access is already present, nothing else happens here and no dialog is
        // created.
        val hasPermission = isHasUsageStatsPermission()
        LogTracer.print(TAG, "isHasPermission $hasPermission")
        if (!hasPermission) {
            customDialog = CustomDialog(
                this@GarbageChooseActivity, R.layout.usage_stats_permis_dialog_layout,
                intArrayOf(R.id.btn_not_now, R.id.btn_continue, R.id.prompt_content)
            )

            // 对话的事件
            customDialog.setOnDialogItemClickListener(object : CustomDialog.OnCustomDialogItemClickListener {
                // Only the two button ids do anything. A null view or any other id from the array
                // passed to the dialog has no effect. Continue opens the usage-access settings but
                // leaves the dialog up; onActivityResult closes it on return.
                override fun OnCustomDialogItemClick(dialog: CustomDialog, view: View?) {
                    // 点击的View Id
                    val viewId = view?.id
                    if (viewId != null && viewId == R.id.btn_not_now) {
                        // 取消对话框
                        customDialog.dismiss()
                    } else if (viewId != null && viewId == R.id.btn_continue) {
                        // 跳转到系统的设置界面
                        val intent = Intent("android.settings.USAGE_ACCESS_SETTINGS")
                        startActivityForResult(intent, mUsageRequestCode)
                    }
                }
            })
            customDialog.show()
            customDialog.setIsDismissTouchOut(false)
            customDialog.setKeyDownForbid(true)
            // The prompt is first set from the string resource and then read back into a
            // SpannableStringBuilder, so the color span lies over that resource text.
            val promptContent = customDialog.findViewById<TextView>(R.id.prompt_content)
            promptContent.text = resources.getString(R.string.usage_permission_memory_desc)
            //构建一个样式的Builder
            val foregroundColorSpan = ForegroundColorSpan(resources.getColor(R.color.toolbar_back_color))
            val sp = SpannableStringBuilder(promptContent.text.toString())
            // This colors characters 6 through 22, since the end index 23 is exclusive. The prompt
            // string must be at least 23 characters long in every locale, or setSpan throws
            // IndexOutOfBoundsException.
            sp.setSpan(foregroundColorSpan, 6, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            promptContent.text = sp
        }
    }


    /**
     * 从系统的设置界面返回
     *
     * @param requestCode 传的值
     * @param resultCode  传回来的值
     * @param data        数据
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 判断是否是记得权限页面
        if (requestCode == mUsageRequestCode) {
            // In this class, mUsageRequestCode is only started from the dialog's continue button,
            // but an activity recreated meanwhile with access granted has no dialog. The dialog is
            // closed whether or not access was granted.
            if (::customDialog.isInitialized) customDialog.dismiss()
        }
    }


    private fun initToolbar() {
        // 初始化Toolbar
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        // The navigation icon finishes the activity, and its teardown in onDestroy removes the
        // listener and unbinds the service.
        toolbar.setNavigationOnClickListener {
            finish()
        }
    }


    // ---------------------------- 以下代码为处理Service服务的监听者 -----------------------------------------------------
    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        // A disconnect leaves mCleanService and the listener registration as they are.
        override fun onServiceDisconnected(componentName: ComponentName) {}
        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            // 设置监听者
            mCleanService = (iBinder as CleanerService.CleanerServiceBinder).getService()
            mCleanService?.setScanStatus(this@GarbageChooseActivity)
            // The size label is filled from the service as soon as the connection is made, instead
            // of waiting for the next updateGarbage2Ui call.
            mCurrentGarbageText?.text = mCleanService?.getCurrentGarbageSize()
        }
    }


    companion object {
        /**
         * Used as the tag by every LogTracer call in this class.
         */
        var TAG = GarbageChooseActivity::class.java.simpleName
    }


    /**
     * 扫描状态
     */
    override fun OnScanStatus(scanStatus: Map<String, Int>) {
        // Each entry's key is a category constant and its value the new scan state. A group is
        // stored and rebound only when the value differs from its current state, so repeated
        // reports cause no redraw. Example: {SYSTEM_CACHE to v} with v equal to the stored state
        // does nothing; any other v is stored and the system-cache header is refreshed. Keys that
        // match none of the five constants are ignored.
        LogTracer.print(GarbageChooseActivity.TAG, "OnScanStatus$scanStatus")
        runOnUiThread {
            scanStatus?.let {
                for (entry in scanStatus.entries) {
                    val key = entry.key
                    val value = entry.value
                    LogTracer.print(Companion.TAG, "OnScanStatus key = $key value = $value")
                    when (key) {
                        AppConstants.SYSTEM_CACHE -> {
                            if (mSystemCache.mGarbageScanState != value) {
                                mSystemCache.mGarbageScanState = value
                                mNodeAdapter?.run { notifyItemChanged(getItemPosition(mSystemCache)) }
                            }
                        }
                        AppConstants.APP_CACHE -> {
                            if (mAppCache.mGarbageScanState != value) {
                                mAppCache.mGarbageScanState = value
                                mNodeAdapter?.run { notifyItemChanged(getItemPosition(mAppCache)) }
                            }
                        }
                        AppConstants.UNINSTALL_RESIDUALS -> {
                            if (mUnInstallResiduals.mGarbageScanState != value) {
                                mUnInstallResiduals.mGarbageScanState = value
                                mNodeAdapter?.run { notifyItemChanged(getItemPosition(mUnInstallResiduals)) }
                            }
                        }
                        AppConstants.ADVERTISING_SPAM -> {
                            if (mAdvertisingSpam.mGarbageScanState != value) {
                                mAdvertisingSpam.mGarbageScanState = value
                                mNodeAdapter?.run { notifyItemChanged(getItemPosition(mAdvertisingSpam)) }
                            }
                        }
                        AppConstants.USELESS_PACKAGE -> {
                            if (mUselessPackage.mGarbageScanState != value) {
                                mUselessPackage.mGarbageScanState = value
                                mNodeAdapter?.run { notifyItemChanged(getItemPosition(mUselessPackage)) }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 正在扫描的 Package
     */
    override fun OnScanPackage(packageName: String) {
        runOnUiThread {
            // The label is overwritten by each package name as it is reported.
            mCurrentPackageScan?.text = packageName
        }
    }

    /**
     * 扫描系统缓存垃圾的回调
     *
     * @param systemGarbageTypeItemList 系统缓存垃圾列表
     * @param totalSize                总大小
     */
    override fun OnSystemCacheSizeScan(systemGarbageTypeItemList: List<BaseNode> , totalSize: String) {
        // The group's children are replaced with the scanned list and totalSize is shown on its
        // header. The uninstall, advertising and useless-package callbacks below follow the same
        // clear, addAll and header-refresh steps for their own group.
        LogTracer.print(Companion.TAG, "OnSystemCacheSizeScan")
        mSystemCacheChild.clear()
        mSystemCacheChild.addAll(systemGarbageTypeItemList)
        mSystemCache.mGarbageSize = totalSize
        mNodeAdapter?.run { notifyItemChanged(getItemPosition(mSystemCache)) }
    }

    /**
     * 扫描App缓存的回调
     *
     * @param appGarbageTypeItemList app缓存的列表
     * @param appCacheSize           总大小
     */
    override fun OnAppCacheSizeScan(appGarbageTypeItemList: List<BaseNode>, appCacheSize: String) {
        LogTracer.print(Companion.TAG, "OnAppCacheSizeScan")
        // The list swap, the size change and the header refresh happen together in one UI-thread
        // task, so the adapter sees the new children and the new size at the same time.
        runOnUiThread {
            mAppCacheChild.clear()
            mAppCacheChild.addAll(appGarbageTypeItemList)
            mAppCache.mGarbageSize = appCacheSize
            mNodeAdapter?.run { notifyItemChanged(getItemPosition(mAppCache)) }
        }
    }

    /**
     * 扫描卸载残留的回调
     *
     * @param unInstallGarbageTypeItemList 卸载残留列表
     * @param totalSize                    总大小
     */
    override fun OnUninstallResidualsScan(unInstallGarbageTypeItemList: List<BaseNode>, totalSize: String) {
        // An empty list leaves this group with no children, while its header still shows totalSize
        // exactly as given.
        mUnInstallResidualsChild.clear()
        mUnInstallResidualsChild.addAll(unInstallGarbageTypeItemList)
        mUnInstallResiduals.mGarbageSize = totalSize
        mNodeAdapter?.run { notifyItemChanged(getItemPosition(mUnInstallResiduals)) }
    }

    /**
     * 扫描广告推送的回调
     *
     * @param advertisingGarbageTypeItemList 广告推送列表
     * @param totalSize                      总大小
     */
    override fun OnAdvertisingSpamScan(advertisingGarbageTypeItemList: List<BaseNode>, totalSize: String) {
        // If the list passed in is the same object as mAdvertisingSpamChild, clear empties it
        // before addAll runs, and the group ends up with no children.
        mAdvertisingSpamChild.clear()
        mAdvertisingSpamChild.addAll(advertisingGarbageTypeItemList)
        mAdvertisingSpam.mGarbageSize = totalSize
        mNodeAdapter?.run { notifyItemChanged(getItemPosition(mAdvertisingSpam)) }
    }

    /**
     * 扫描无用安装包的回调
     *
     * @param uselessPackageGarbageTypeItemList 无用安装包列表
     * @param totalSize                         总大小
     */
    override fun OnUselessPackageScan(uselessPackageGarbageTypeItemList: List<BaseNode>, totalSize: String) {
        mUselessPackageChild.clear()
        mUselessPackageChild.addAll(uselessPackageGarbageTypeItemList)
        // The size string is shown exactly as the service formats it; no parsing or unit
        // conversion happens here.
        mUselessPackage.mGarbageSize = totalSize
        mNodeAdapter?.run { notifyItemChanged(getItemPosition(mUselessPackage)) }
    }

    /**
     * 更新当前垃圾共计的大小
     *
     * @param currentGarbageSize    当前垃圾的总大小
     * @param currentGarbagePercent 当前垃圾的百分比
     */
    override fun updateGarbage2Ui(currentGarbageSize: String, currentGarbagePercent: String) {
        runOnUiThread {
            // This replaces the text that onServiceConnected first put in the label.
            mCurrentGarbageText?.text = currentGarbageSize
        }
    }

    /**
     * 扫描状态改变
     *
     * @param isScan 是否正在扫描垃圾
     */
    override fun scanStatus(isScan: Boolean) {
        // While a scan runs, the button shows the scan text and is disabled, so a tap cannot reach
        // cleanGarbage. scanStatus(false) turns it back into the clean button.
        runOnUiThread {
            if (isScan) {
                mCleanGarbageBtn?.text = getString(R.string.scan_text)
                mCleanGarbageBtn?.isEnabled = false
            } else {
                mCleanGarbageBtn?.text = getString(R.string.garbage_clean)
                mCleanGarbageBtn?.isEnabled = true
            }
        }
    }

    /**
     * 清理回调
     *
     * @param cleanTypeIndex   清理垃圾类型的索引(在Provider类中查看)
     * @param cleanResult 清理结果
     */
    override fun cleanCallBack(cleanTypeIndex: Int, cleanResult: Boolean) {
        runOnUiThread {
            // These indices match the provider's clean-type indices 0 to 4. On failure nothing
            // changes, so the row keeps its items and size.
            when (cleanTypeIndex) {
                AppConstants.SYSTEM_CACHE_INDEX ->  // 系统垃圾已经被清理完毕，将相应的清理粒子清楚即可
                    if (cleanResult) {
                        // nodeReplaceChildData with an empty list removes the group's children
                        // from the adapter data. The size then becomes "0B" and the header is
                        // rebound, and the other four branches do the same for their own group.
                        // Example: an index equal to APP_CACHE_INDEX with cleanResult true empties
                        // only mAppCache, and an index matching none of the five constants changes
                        // nothing.
                        mNodeAdapter?.nodeReplaceChildData(mSystemCache, emptyList())
                        mSystemCache.mGarbageSize = "0B"
                        mNodeAdapter?.run { notifyItemChanged(getItemPosition(mSystemCache)) }
                    }
                AppConstants.APP_CACHE_INDEX -> if (cleanResult) {
                    mNodeAdapter?.nodeReplaceChildData(mAppCache, emptyList())
                    mAppCache.mGarbageSize = "0B"
                    mNodeAdapter?.run { notifyItemChanged(getItemPosition(mAppCache)) }
                }
                AppConstants.UNINSTALL_RESIDUALS_INDEX -> if (cleanResult) {
                    mNodeAdapter?.nodeReplaceChildData(mUnInstallResiduals, emptyList())
                    mUnInstallResiduals.mGarbageSize = "0B"
                    mNodeAdapter?.run { notifyItemChanged(getItemPosition(mUnInstallResiduals)) }
                }
                AppConstants.ADVERTISING_SPAM_INDEX -> if (cleanResult) {
                    mNodeAdapter?.nodeReplaceChildData(mAdvertisingSpam, emptyList())
                    mAdvertisingSpam.mGarbageSize = "0B"
                    mNodeAdapter?.run { notifyItemChanged(getItemPosition(mAdvertisingSpam)) }
                }
                AppConstants.USELESS_PACKAGE_INDEX -> if (cleanResult) {
                    mNodeAdapter?.nodeReplaceChildData(mUselessPackage, emptyList())
                    mUselessPackage.mGarbageSize = "0B"
                    mNodeAdapter?.run { notifyItemChanged(getItemPosition(mUselessPackage)) }
                }
            }
        }
    }

    /**
     * 清理的最终结果
     *
     * @param isClean 是否清理成功
     */
    override fun cleanStatus(isClean: Boolean) {
        // A false result leaves the user on this screen with the rows unchanged. On true,
        // CleanSuccessActivity is started on top, and this activity is not finished here.
        if (isClean) {
            startActivity(Intent(this@GarbageChooseActivity, CleanSuccessActivity::class.java))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The activity unregisters itself as the service's listener, so later scan or clean
        // callbacks do not reach a destroyed activity. The service reference and the binding are
        // dropped afterwards.
        mCleanService?.removeScanStatus(this@GarbageChooseActivity)
        mCleanService = null
        unbindService(serviceConnection)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_garbage_choose
    }

}
