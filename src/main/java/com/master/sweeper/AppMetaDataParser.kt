/*
 * Reads string entries from the app's manifest meta-data, one public getter for each fixed key,
 * through a single shared lookup.
 */
package com.master.sweeper

import android.content.Context
import android.content.pm.PackageManager

object AppMetaDataParser {

    private const val META_DATA_NAME_CHANNEL = "CHANNEL"

    private const val META_DATA_NAME_HOST_IP = "HOST_IP"

    fun getHostIP(context: Context): String {
        return getMetaValue(context, META_DATA_NAME_HOST_IP)
    }

    fun getChannel(context: Context): String {
        return getMetaValue(context, META_DATA_NAME_CHANNEL)
    }

    /**
     * The GET_META_DATA flag is what fills the metaData bundle, and getString falls back to an
     * empty string when the key has no mapping.
     */
    private fun getMetaValue(context: Context, metaDataName: String): String {
        val appInfo = context.packageManager.getApplicationInfo(
            context.packageName,
            PackageManager.GET_META_DATA
        )
        return appInfo.metaData.getString(metaDataName, "")
    }
}
