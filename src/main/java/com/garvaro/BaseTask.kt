/*
 * Configures one HTTP request through setters, then sends it as an asynchronous POST or GET
 * through OkHttpUtil with the stored URL, parameters, JSON body, headers and optional certificate
 * stream. Replies come back to the private ReceiveListener, which passes the result code and
 * detail to handleRequestSuccess or handleRequestFailed. Both of those do nothing here, so a
 * subclass must override them to reach the NetworkTaskListener through the notify methods. Setters
 * must run before a start call, because each start reads the fields at that moment.
 */
package com.garvaro

import com.garvaro.http.HttpInfo
import com.garvaro.http.OkHttpUtil
import com.garvaro.http.callback.OnReceiveListener
import java.io.InputStream

open class BaseTask {
    private var mTaskType: Int = 0
    private var mUrl: String? = null
    private var mParamsMap: MutableMap<String, String>? = null
    private var mParamJson: String? = null
    private var mHeaderParamMap: MutableMap<String, String>? = null
    private var mNetworkTaskListener: NetworkTaskListener? = null
    private var mIsShowLog = false
    /**
     * One listener instance is reused for every request this task starts, POST or GET.
     */
    private val mReceiveListener: ReceiveListener = ReceiveListener()
    //set ssl certificate
    private var inputStream: InputStream? = null

    fun setCertificate(stream: InputStream) {
        this.inputStream = stream
    }

    fun getHeaderParamMap() = mHeaderParamMap

    fun setIsShowLog(isShow: Boolean) {
        mIsShowLog = isShow
    }

    fun setUrl(url: String) {
        mUrl = url
    }

    fun setParamJson(paramJson: String) {
        mParamJson = paramJson
    }

    fun setParamsMap(paramsMap: MutableMap<String, String>) {
        mParamsMap = paramsMap
    }

    fun setNetworkTaskListener(networkTaskListener: NetworkTaskListener?) {
        mNetworkTaskListener = networkTaskListener
    }

    fun setHeaderParams(headerParams: MutableMap<String, String>) {
        mHeaderParamMap = headerParams
    }

    fun setTaskType(taskType: Int) {
        mTaskType = taskType
    }

    /**
     * Params, JSON and headers are each added only when set, while the URL is passed even if it is
     * still null. Each call builds a fresh HttpInfo and a fresh OkHttpUtil and passes this task to
     * build.
     */
    fun startNetworkTask() {
        val httpInfoBuilder = HttpInfo.Builder()
        httpInfoBuilder.setUrl(mUrl)
        if (mParamsMap != null) {
            httpInfoBuilder.addParams(mParamsMap)
        }
        if (mParamJson != null) {
            httpInfoBuilder.addParamJson(mParamJson)
        }
        if (mHeaderParamMap != null) {
            httpInfoBuilder.addHeads(mHeaderParamMap)
        }

        OkHttpUtil.Builder()
            .setCacheType(4)
            .setShowHttpLog(mIsShowLog)
            .setConnectTimeout(30)
            .setHttpsCertificate(inputStream)
            .build(this).doPostAsync(httpInfoBuilder.build(), mReceiveListener)
    }

    /**
     * Identical to startNetworkTask except that the final call is doGetAsync instead of
     * doPostAsync.
     */
    fun startNetworkTaskByGet() {
        val httpInfoBuilder = HttpInfo.Builder()
        httpInfoBuilder.setUrl(mUrl)
        if (mParamsMap != null) {
            httpInfoBuilder.addParams(mParamsMap)
        }
        if (mParamJson != null) {
            httpInfoBuilder.addParamJson(mParamJson)
        }
        if (mHeaderParamMap != null) {
            httpInfoBuilder.addHeads(mHeaderParamMap)
        }

        OkHttpUtil.Builder()
            .setCacheType(4)
            .setShowHttpLog(mIsShowLog)
            .setConnectTimeout(30)
            .setHttpsCertificate(inputStream)
            .build(this).doGetAsync(httpInfoBuilder.build(), mReceiveListener)
    }

    open fun handleRequestSuccess(resultCode: Int, resultDetail: String) {
    }

    open fun handleRequestFailed(resultCode: Int, resultDetail: String) {
    }

    /**
     * Each notify method does nothing when no listener is set, and otherwise tags the callback
     * with the current mTaskType.
     */
    fun notifyRequestInProgress(percentage: Float, bytesWritten: Long, totalSize: Long) {
        if (mNetworkTaskListener != null) {
            mNetworkTaskListener!!.inProgress(mTaskType, percentage, bytesWritten, totalSize)
        }
    }

    fun notifyRequestSuccess(statusCode: Int, extraData: Any) {
        if (mNetworkTaskListener != null) {
            mNetworkTaskListener!!.onSuccess(mTaskType, statusCode, extraData)
        }
    }

    fun notifyRequestFailed(statusCode: Int, errorMsg: String) {
        if (mNetworkTaskListener != null) {
            mNetworkTaskListener!!.onFailed(mTaskType, statusCode, errorMsg)
        }
    }

    private inner class ReceiveListener : OnReceiveListener {
        override fun onSuccess(response: HttpInfo) {
            handleRequestSuccess(response.resultCode, response.resultDetail)
        }

        override fun onFailure(response: HttpInfo) {
            handleRequestFailed(response.resultCode, response.resultDetail)
        }
    }

    companion object {
        /**
         * Shared by every BaseTask and subclass instance; the init block adds one per
         * construction, so it counts tasks created, not tasks running.
         */
        protected var mTaskId = 0
    }

    init {
        mTaskId++
    }
}
