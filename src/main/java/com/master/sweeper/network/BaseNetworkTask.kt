package com.master.sweeper.network

import com.master.sweeper.R
import com.master.sweeper.SweeperApplication
import com.garvaro.BaseTask
import org.json.JSONObject

open class BaseNetworkTask: BaseTask() {

    protected val PARAM_RESULT_CODE = "resultCode"
    protected val PARAM_ERROR_INFO = "errorInfo"

    /**
     * Each network task starts with BaseTask logging switched off.
     */
    init {
        setIsShowLog(false)
    }

    /*************************************************************   public method   **************************************************************/

    fun handleJsonParseError(e: Exception) {
        
    }

    open fun startDummySuccessTask(){

    }

    open fun startDummyFailedTask(){

    }

    /**
     * Maps failure codes from BaseTask onto what listeners receive. Most connection-level codes
     * collapse to NO_INTERNET_CONNECTION. Code 4 keeps its number but gets a localized
     * server-error message, and 6 gets the no-connection message. Codes 11, 14 and any unlisted
     * code pass through unchanged.
     */
    override fun handleRequestFailed(resultCode: Int, resultDetail: String) {
        when (resultCode) {
            2, 3
            -> {
                handleGeneralError(NetworkResultCode.NO_INTERNET_CONNECTION, parseResultErrorInfo(resultDetail))
            }
            4 -> {
                handleGeneralError(resultCode, getAppString(R.string.toast_network_internal_server_error))
            }
            5 -> {
                handleGeneralError(NetworkResultCode.NO_INTERNET_CONNECTION, parseResultErrorInfo(resultDetail))
            }
            6 -> {
                handleGeneralError(NetworkResultCode.NO_INTERNET_CONNECTION, getAppString(R.string.toast_no_internet_connection))
            }
            7, 8, 9, 10
            -> {
                handleGeneralError(NetworkResultCode.NO_INTERNET_CONNECTION, parseResultErrorInfo(resultDetail))
            }
            11 -> {
                handleGeneralError(resultCode, parseResultErrorInfo(resultDetail))
            }
            12, 13
            -> {
                handleGeneralError(NetworkResultCode.NO_INTERNET_CONNECTION, parseResultErrorInfo(resultDetail))
            }
            14 -> {
                handleGeneralError(resultCode, parseResultErrorInfo(resultDetail))
            }
            // Code 15 reports nothing, because notifyRequestFailed is never called for it.
            15 -> {
            }
            else -> {
                handleGeneralError(resultCode, parseResultErrorInfo(resultDetail))
            }
        }
    }

    /*************************************************************   private method   **************************************************************/

    private fun handleGeneralError(resultCode: Int, resultDetail: String) {
        notifyRequestFailed(resultCode, resultDetail)
    }

    private fun getAppString(resId: Int): String {
        return SweeperApplication.getInstance().getString(resId)
    }

    /**
     * A JSON object body yields its errorInfo value, or an empty string when that key is absent.
     * Text that does not parse as a JSON object, arrays included, is returned unchanged.
     */
    private fun parseResultErrorInfo(resultDetail: String): String {
        return try {
            JSONObject(resultDetail).optString(PARAM_ERROR_INFO)
        } catch (e: Exception) {
            resultDetail
        }
    }

}
