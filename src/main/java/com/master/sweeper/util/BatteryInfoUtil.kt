/*
 * Reads battery data from an ACTION_BATTERY_CHANGED broadcast intent and from two sysfs files, and
 * formats it as text. parseBatteryInfoIntent pulls status, level, scale, health, voltage and
 * technology from the intent's extras. It labels them through getStatus, getHealth, getLevel and
 * getBatteryVolt, then writes the report to LogTracer without returning it. getTemperature
 * converts the temperature extra to whole degrees. The sysfs readers return raw integers, which
 * the Str helpers scale to volts or amps.
 */
package com.master.sweeper.util

import android.content.Intent
import android.os.BatteryManager
import java.io.BufferedReader
import java.io.FileNotFoundException
import java.io.FileReader
import java.io.IOException

object BatteryInfoUtil {
    private val TAG: String = BatteryInfoUtil::class.java.getSimpleName()

    /**
     * Logs which branch it took and returns true only when the action equals
     * ACTION_BATTERY_CHANGED.
     */
    private fun checkAction(intent: Intent): Boolean {
        val action = intent.getAction()
        if (Intent.ACTION_BATTERY_CHANGED == action) {
            LogTracer.print(TAG, "checkAction, Right!")
            return true
        } else {
            LogTracer.print(TAG, "checkAction, Wrong!")
            return false
        }
    }

    private fun getCurrentChargingVoltageStr(currentChargingVoltage: Int): String {
        // Treats the input as microvolts: 4200000 / 1e6 prints "4.200 V"; String.format uses the
        // default locale, so the decimal mark can be a comma.
        return String.format("%.3f V", currentChargingVoltage / (1e6))
    }

    private fun getCurrentChargingCurrentStr(currentChargingCurrent: Int): String {
        // Treats the input as milliamps: 1500 / 1e3 prints "1.500 A".
        return String.format("%.3f A", currentChargingCurrent / (1e3))
    }

    /**
     * Only the first line of the file is parsed. A missing file, empty file or read error leaves
     * the result at 0, while a line that is not an integer throws NumberFormatException, which
     * neither catch handles.
     */
    private fun getCurrentChargingCurrent(): Int {
        LogTracer.print(TAG, "getCurrentChargingCurrent")

        val currentFile = "/sys/class/power_supply/battery/BatteryAverageCurrent"
        var reader: BufferedReader? = null
        var currentComingCurrent = 0
        try {
            reader = BufferedReader(FileReader(currentFile))
            val currentLine = reader.readLine()

            if (currentLine != null) {
                currentComingCurrent = Integer.parseInt(currentLine)
            }
            reader.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            if (reader != null) {
                try {
                    reader.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
        }

        return currentComingCurrent
    }

    /**
     * Same read-first-line pattern as getCurrentChargingCurrent, applied to the batt_vol file,
     * with the same 0 fallback and the same uncaught NumberFormatException.
     */
    private fun getCurrentChargingVoltage(): Int {
        LogTracer.print(TAG, "getCurrentChargingVoltage()")
        val currentFile = "/sys/class/power_supply/battery/batt_vol"
        var reader: BufferedReader? = null

        var currentComingVoltage = 0

        try {
            reader = BufferedReader(FileReader(currentFile))
            val currentLine = reader.readLine()

            if (currentLine != null) {
                currentComingVoltage = Integer.parseInt(currentLine)
            }
            reader.close()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            if (reader != null) {
                try {
                    reader.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
        }

        return currentComingVoltage
    }

    private fun getMaxChargingMicroVolt(maxChargingMicroVolt: Int): String {
        // Divides by one million and keeps one decimal: 9000000 prints "9.0 V".
        return String.format("%.1f V", maxChargingMicroVolt / (1000.0 * 1000))
    }

    private fun getMaxChargingMicroAmp(maxChargingMicroAmp: Int): String {
        return String.format("%.1f A", maxChargingMicroAmp / (1000.0 * 1000))
    }

    private fun getBatteryVolt(batteryVolt: Int): String {
        // Treats the input as millivolts: 3850 prints "3.850 V", and the -1 default used when the
        // voltage extra is absent prints "-0.001 V".
        return String.format("%.3f V", batteryVolt / 1000.0)
    }

    fun getTemperature(intent: Intent): Int {
        // The extra is in tenths of a degree Celsius; integer division truncates toward zero, so
        // 325 gives 32, -55 gives -5, and a missing extra gives 0.
        return intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10
    }

    private fun getLevel(level: Int): String {
        // %% is a literal percent sign, so 85 becomes "85 %".
        return String.format("%d %%", level)
    }

    private fun getHealth(health: Int): String {
        // Starts as Unknown, which BATTERY_HEALTH_UNKNOWN and any value not listed below keep.
        var healthString = "Unknown"
        when (health) {
            BatteryManager.BATTERY_HEALTH_UNKNOWN -> {
            }
            BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE -> {
                healthString = "Unspecified Failure"
            }
            BatteryManager.BATTERY_HEALTH_COLD -> {
                healthString = "Cold"
            }
            BatteryManager.BATTERY_HEALTH_DEAD -> {
                healthString = "Dead"
            }
            BatteryManager.BATTERY_HEALTH_GOOD -> {
                healthString = "Good"
            }
            BatteryManager.BATTERY_HEALTH_OVERHEAT -> {
                healthString = "OverHeat"
            }
            BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE -> {
                healthString = "Over Voltage"
            }
            else -> {
            }
        }

        return healthString
    }

    fun parseBatteryInfoIntent(intent: Intent) {

        val batteryStatus = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN)
        val currentLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
        // EXTRA_SCALE is the level's maximum; getLevel appends a percent sign to it too, e.g. "100
        // %", and the level is never divided by it.
        val maxLevel = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0)
        val batteryHealth = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN)
        val batteryVolt = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1)
        // May be null when the extra is absent, in which case the report shows the text null.
        val technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY)

        val statusStr = getStatus(batteryStatus)
        val healthStr = getHealth(batteryHealth)

        val levelStr = getLevel(currentLevel)
        val maxLevelStr = getLevel(maxLevel)

        val result = "Send Command: adb shell dumpsys battery \n\n Current Battery Level: $levelStr" +
                "\n Current Battery Voltage: ${getBatteryVolt(batteryVolt)}" +
                "\n Battery Status: $statusStr" +
                "\n Battery Health: $healthStr" +
                "\n Max Battery Level: $maxLevelStr" +
                "\n Battery Technology Describing: $technology"

        LogTracer.print(TAG, "result = $result")
    }

    private fun getStatus(status: Int): String {
        // Any status not matched below, including BATTERY_STATUS_UNKNOWN, stays Unknown.
        var statusString = "Unknown"

        when (status) {
            BatteryManager.BATTERY_STATUS_CHARGING -> {
                statusString = "Charging"
            }
            BatteryManager.BATTERY_STATUS_DISCHARGING -> {
                statusString = "DisCharging"
            }
            BatteryManager.BATTERY_STATUS_FULL -> {
                statusString = "Full"
            }
            BatteryManager.BATTERY_STATUS_NOT_CHARGING -> {
                statusString = "Not Charging"
            }

            else -> {
            }
        }

        return statusString
    }

}
