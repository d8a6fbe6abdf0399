/*
 * Shared compile-time constants: integer codes for scan states and feature or layout kinds,
 * fractional thresholds, matching index and label pairs for five junk categories, and paired
 * relative paths for Lottie animation JSON files and their image folders. It also holds a
 * preference key, a request code and lowercase referrer identifiers.
 */
package com.master.sweeper

object AppConstants {

    const val GARBAGE_SCANNING = 1

    const val GARBAGE_SCAN_COMPLETED = 2

    const val ABOVE_ROUNDED_RECTANGLE = 3

    const val RECTANGLE = 4

    const val BELOW_ROUNDED_RECTANGLE = 5

    const val ANTIVIRUS = 6

    const val PHONE_BOOST = 7

    const val APP_LOCK = 8

    const val CPU_COOLER = 9

    const val POWER_SAVING = 10

    const val COMMON_FUNCTIONS = 11

    /**
     * Negative, so it cannot be mistaken for either scan state code (1 or 2).
     */
    const val GARBAGE_SCANNING_DEFAULT = -1

    /**
     * 900000 milliseconds, that is 15 minutes (15 × 60 × 1000).
     */
    const val INTERVAL_LAST_CLEAN_TIME = 900000L

    /**
     * Fractions from 1.0 down to 0.2 in steps of 0.2.
     */
    const val PERCENT_ONE_HUNDRED = 1.0

    const val PERCENT_EIGHTY = 0.8

    const val PERCENT_SIXTY = 0.6

    const val PERCENT_FORTY = 0.4

    const val PERCENT_TWENTY = 0.2

    /**
     * The five indices cover 0 through 4 with no gaps or duplicates (system cache 0, app cache 1,
     * residuals 2, spam 3, useless package 4), and each pairs with the label of the same name
     * below.
     */
    const val ADVERTISING_SPAM_INDEX = 3

    const val APP_CACHE_INDEX = 1

    const val SYSTEM_CACHE_INDEX = 0

    const val UNINSTALL_RESIDUALS_INDEX = 2

    const val USELESS_PACKAGE_INDEX = 4

    const val ADVERTISING_SPAM = "Advertising Spam"

    const val APP_CACHE = "APP Cache"

    const val SYSTEM_CACHE = "System Cache"

    const val UNINSTALL_RESIDUALS = "Uninstall residuals"

    const val USELESS_PACKAGE = "Useless package"

    /**
     * Each animation has a JSON file and an images folder under one shared directory.
     */
    const val LOTTIE_ANIMATION_ROCKET_CLEANING_JSON_FILE = "lottie_rocket_cleaning/data.json"

    const val LOTTIE_ANIMATION_ROCKET_CLEANING_IMAGE_FOLDER = "lottie_rocket_cleaning/images"

    const val LOTTIE_ANIMATION_ROCKET_CLEAN_FINISH_JSON_FILE = "lottie_rocket_clean_finish/data.json"

    const val LOTTIE_ANIMATION_ROCKET_CLEAN_FINISH_IMAGE_FOLDER = "lottie_rocket_clean_finish/images"

    const val LOTTIE_ANIMATION_BATTERY_SCAN_JSON_FILE = "lottie_battery_scan/data.json"

    const val LOTTIE_ANIMATION_BATTERY_SCAN_IMAGE_FOLDER = "lottie_battery_scan/images"

    const val LOTTIE_ANIMATION_BATTERY_SAVING_JSON_FILE = "lottie_battery_saving/data.json"

    const val LOTTIE_ANIMATION_BATTERY_SAVING_IMAGE_FOLDER = "lottie_battery_saving/images"

    const val LOTTIE_ANIMATION_CPU_SCAN_JSON_FILE = "lottie_cpu_scan/data.json"

    const val LOTTIE_ANIMATION_CPU_SCAN_IMAGE_FOLDER = "lottie_cpu_scan/images"

    const val LOTTIE_ANIMATION_CPU_COOLING_JSON_FILE = "lottie_cpu_cooling/data.json"

    const val LOTTIE_ANIMATION_CPU_COOLING_IMAGE_FOLDER = "lottie_cpu_cooling/images"

    const val RECORD_CLEAN_STATE_KEY = "clean_state"

    const val USAGE_REQUEST_CODE = 50

    const val REFERRER_API_HUAWEI = "huawei"

    const val REFERRER_API_MOTO = "moto"

    const val REFERRER_API_OPPO = "oppo"

    const val REFERRER_API_XIAO_MI = "xiaomi"
}
