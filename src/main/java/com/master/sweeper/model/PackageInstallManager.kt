/*
 * Lists the installed apps that lack the system flag as AppInfo records with label, package name
 * and icon, read through the application's PackageManager. The class is a lazily created
 * singleton, and getPackages is private, so only code inside this class can reach the list.
 */
package com.master.sweeper.model

import android.annotation.SuppressLint
import android.content.pm.ApplicationInfo
import com.master.sweeper.SweeperApplication
import com.master.sweeper.bean.AppInfo
import com.master.sweeper.util.LogTracer

/**
 * 该类用于管理已安装的应用程序
 */
class PackageInstallManager private constructor() {

    /**
     * 获取所有已安装的非系统应用
     */
    @SuppressLint("QueryPermissionsNeeded")
    private fun getPackages(): List<AppInfo> {
        val appInfoList = ArrayList<AppInfo>()
        val packageManager = SweeperApplication.getInstance().packageManager
        // Flags 0 asks for basic package data only; each entry's label and icon are loaded one by
        // one below.
        val packagesInfos = packageManager.getInstalledPackages(0)
        for (item in packagesInfos) {
            //非系统应用
            if (item.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM == 0) {
                val appInfo = AppInfo()
                appInfo.mAppName = item.applicationInfo.loadLabel(packageManager).toString()
                appInfo.mAppPackageName = item.packageName
                appInfo.mAppIcon = item.applicationInfo.loadIcon(packageManager)
                appInfoList.add(appInfo)
                LogTracer.print(TAG, appInfo.toString())
            }
        }

        return appInfoList
    }


    companion object {
        /**
         * 单例引用
         */
        @Volatile
        private var mPackageInstallManager: PackageInstallManager? = null

        private val TAG = PackageInstallManager::class.java.simpleName

        /**
         * Double-checked locking on a volatile field, so at most one instance is ever created even
         * when threads race.
         */
        fun getPackageInstallManager(): PackageInstallManager {
            if (null == mPackageInstallManager) {
                synchronized(PackageInstallManager::class.java) {
                    if (null == mPackageInstallManager)
                        mPackageInstallManager = PackageInstallManager()
                }
            }

            return mPackageInstallManager!!
        }
    }

}
