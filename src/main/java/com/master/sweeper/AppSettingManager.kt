/*
 * Persists timestamps in one private SharedPreferences file named "config". The context comes from
 * the SweeperApplication instance on every access, so no call may happen before that application's
 * onCreate has stored its instance. Public methods keep one last-clean time per package and one
 * last-boost time. Each typed helper opens the file itself and writes with apply(), which updates
 * memory at once and writes to disk in the background.
 */
package com.master.sweeper

import android.content.Context

/**
 * Setting entries. This class provides methods for read/save setting entries.
 */
object AppSettingManager {

    /**
     * A package name is appended to this prefix, so "com.example.app" is stored under
     * "key_last_clean_app_time_stamp_com.example.app".
     */
    private const val KEY_LAST_CLEAN_APP_TIME_STAMP = "key_last_clean_app_time_stamp_"

    private const val KEY_LAST_BOOST_TIME_STAMP = "key_last_boost_time_stamp"

    /**
     * Configuration file.
     */
    private const val USER_PREFERENCES_FILE = "config"

    /**
     * This getter is evaluated on each access, not cached, and throws if the application's
     * lateinit instance is not yet set.
     */
    private val context: Context
        get() = SweeperApplication.getInstance().applicationContext

    fun saveLastCleanAppTimeStamp(timeStamp: Long, pkgName: String) {
        saveLong(context, timeStamp, KEY_LAST_CLEAN_APP_TIME_STAMP + pkgName)
    }

    /**
     * Returns 0 for a package that has never been saved.
     */
    fun readLastCleanAppTimeStamp(pkgName: String): Long {
        return readLong(context, KEY_LAST_CLEAN_APP_TIME_STAMP + pkgName, 0)
    }

    /**
     * Stores the current wall-clock time, so the caller passes no value.
     */
    fun saveLastBoostTimeStamp() {
        saveLong(context, System.currentTimeMillis(), KEY_LAST_BOOST_TIME_STAMP)
    }

    fun readLastBoostTimeStamp(): Long {
        return readLong(context, KEY_LAST_BOOST_TIME_STAMP, 0)
    }

    private fun saveBoolean(
        context: Context, `val`: Boolean, key: String
    ) {
        val sp = context.getSharedPreferences(USER_PREFERENCES_FILE, Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putBoolean(key, `val`)
        editor.apply()
    }

    private fun readBoolean(
        context: Context, key: String, def: Boolean
    ): Boolean {
        val sp = context.getSharedPreferences(USER_PREFERENCES_FILE, Context.MODE_PRIVATE)
        return sp.getBoolean(key, def)
    }

    private fun saveString(
        context: Context, value: String?, key: String
    ) {
        val sp = context.getSharedPreferences(USER_PREFERENCES_FILE, Context.MODE_PRIVATE)
        val editor = sp.edit()
        // A null value deletes the key rather than storing null, so a later read returns the
        // caller's default.
        if (value == null) {
            editor.remove(key)
        } else {
            editor.putString(key, value)
        }
        editor.apply()
    }

    private fun readString(context: Context, key: String, def: String?): String? {
        // If getString yields null, the elvis operator returns def.
        return context.getSharedPreferences(USER_PREFERENCES_FILE, Context.MODE_PRIVATE)
            ?.getString(key, def) ?: def
    }

    private fun saveFloat(
        context: Context, `val`: Float, key: String
    ) {
        val sp = context.getSharedPreferences(USER_PREFERENCES_FILE, Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putFloat(key, `val`)
        editor.apply()
    }

    private fun readFloat(context: Context, key: String, def: Float): Float {
        val sp = context.getSharedPreferences(USER_PREFERENCES_FILE, Context.MODE_PRIVATE)
        return sp.getFloat(key, def)
    }

    private fun saveInt(context: Context, `val`: Int, key: String) {
        val sp = context.getSharedPreferences(USER_PREFERENCES_FILE, Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putInt(key, `val`)
        editor.apply()
    }

    private fun saveLong(context: Context, `val`: Long, key: String) {
        val sp = context.getSharedPreferences(USER_PREFERENCES_FILE, Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putLong(key, `val`)
        editor.apply()
    }

    private fun readLong(context: Context, key: String, def: Long): Long {
        val sp = context.getSharedPreferences(USER_PREFERENCES_FILE, Context.MODE_PRIVATE)
        return sp.getLong(key, def)
    }

    private fun readInt(context: Context, key: String, def: Int): Int {
        val sp = context.getSharedPreferences(USER_PREFERENCES_FILE, Context.MODE_PRIVATE)
        return sp.getInt(key, def)
    }

    /**
     * Deletes the key, so later reads return their defaults.
     */
    private fun removeValue(context: Context, key: String) {
        val sp = context.getSharedPreferences(USER_PREFERENCES_FILE, Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.remove(key)
        editor.apply()
    }
}
