/*
 * Turns BaseTask's request failures into the codes and messages that listeners receive.
 * handleRequestFailed, an override of BaseTask, takes a raw code and detail string, picks the code
 * to report and finds a message. It passes both through handleGeneralError to notifyRequestFailed.
 * The message is the errorInfo field when the detail is a JSON object, the raw detail when it is
 * not JSON, or a string resource read through the application instance. The init block turns off
 * logging for each instance.
 */
package com.master.sweeper.network

import com.master.sweeper.R
import com.master.sweeper.SweeperApplication
import com.garvaro.BaseTask
import com.garvaro.ResultCode
import org.json.JSONObject

open class BaseNetworkTask: BaseTask() {

    protected val PARAM_RESULT_CODE = "resultCode"
    /**
     * JSON key that parseResultErrorInfo reads the user-facing message from.
     */
    protected val PARAM_ERROR_INFO = "errorInfo"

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
     * collapse to NO_INTERNET_CONNECTION. NO_RESULT keeps its code but gets a localized
     * server-error message, and CHECK_NET gets the no-connection message. MESSAGE,
     * SERVER_NOT_FOUND and any unlisted code pass through unchanged.
     */
    override fun handleRequestFailed(resultCode: Int, resultDetail: String) {
        when (resultCode) {
            ResultCode.NO_NETWORK, ResultCode.PROTOCOL_EXCEPTION
            -> {
                handleGeneralError(NetworkResultCode.NO_INTERNET_CONNECTION, parseResultErrorInfo(resultDetail))
            }
            ResultCode.NO_RESULT -> {
                handleGeneralError(resultCode, getAppString(R.string.toast_network_internal_server_error))
            }
            ResultCode.CHECK_URL -> {
                handleGeneralError(NetworkResultCode.NO_INTERNET_CONNECTION, parseResultErrorInfo(resultDetail))
            }
            ResultCode.CHECK_NET -> {
                handleGeneralError(NetworkResultCode.NO_INTERNET_CONNECTION, getAppString(R.string.toast_no_internet_connection))
            }
            ResultCode.CONNECTION_TIME_OUT, ResultCode.WRITE_AND_READ_TIME_OUT,
            ResultCode.CONNECTION_INTERRUPTION, ResultCode.NETWORK_ON_MAIN_THREAD_EXCEPTION
            -> {
                handleGeneralError(NetworkResultCode.NO_INTERNET_CONNECTION, parseResultErrorInfo(resultDetail))
            }
            ResultCode.MESSAGE -> {
                handleGeneralError(resultCode, parseResultErrorInfo(resultDetail))
            }
            ResultCode.GATEWAY_TIME_OUT, ResultCode.GATEWAY_BAD
            -> {
                handleGeneralError(NetworkResultCode.NO_INTERNET_CONNECTION, parseResultErrorInfo(resultDetail))
            }
            ResultCode.SERVER_NOT_FOUND -> {
                handleGeneralError(resultCode, parseResultErrorInfo(resultDetail))
            }
            // REQUEST_PARAM_ERROR reports nothing, because notifyRequestFailed is never called
            // for it.
            ResultCode.REQUEST_PARAM_ERROR -> {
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
        // Reads resources through the application singleton, so no activity context is needed, but
        // SweeperApplication must already be set up when a failure is handled.
        return SweeperApplication.getInstance().getString(resId)
    }

    private fun parseResultErrorInfo(resultDetail: String): String {
        return try {
            // A detail of {"errorInfo":"Token expired"} yields "Token expired". JSONObject throws
            // on text that is not a JSON object, so a plain detail comes back unchanged. A JSON
            // object without errorInfo gives an empty message instead of the raw text, because
            // optString falls back to its default.
            JSONObject(resultDetail).optString(PARAM_ERROR_INFO)
        } catch (e: Exception) {
            resultDetail
        }
    }

}
