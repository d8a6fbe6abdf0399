/*
 * Holds one installed app's label, package name and icon; all start null and are set after
 * construction, and toString prints them for logging.
 */
package com.master.sweeper.bean

import android.graphics.drawable.Drawable

class AppInfo {
    var mAppName: String? = null
    var mAppPackageName: String? = null
    var mAppIcon: Drawable? = null


    override fun toString(): String {
        return "AppInfo{" +
                "mAppName='" + mAppName + '\'' +
                ", mAppPackageName='" + mAppPackageName + '\'' +
                ", mAPPIcon=" + mAppIcon +
                '}'
    }
}
