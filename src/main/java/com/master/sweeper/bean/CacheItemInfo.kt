/*
 * Mutable record for one app's cache entry, with the size kept as display text rather than a byte
 * count; every field starts null and is assigned after construction.
 */
package com.master.sweeper.bean

import android.graphics.drawable.Drawable

class CacheItemInfo {
    var mCacheSize: String? = null
    var mPackageName: String? = null
    var mApplicationName: String? = null
    var mIcon: Drawable? = null

    override fun toString(): String {
        return "CacheItemInfo{" +
                "mCacheSize=" + mCacheSize +
                ", mPackageName='" + mPackageName + '\'' +
                ", mApplicationName='" + mApplicationName + '\'' +
                ", mIcon=" + mIcon +
                '}'
    }
}
