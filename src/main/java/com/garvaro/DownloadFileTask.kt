/*
 * Downloads one file from a URL into a save directory and reports to a NetworkTaskListener.
 * startDownload wraps the URL, directory and a ProgressListener in a DownloadFileInfo, builds an
 * HttpInfo from it and starts an asynchronous download through OkHttpUtil with a read timeout of
 * 120. The inner ProgressListener turns main-thread progress and response callbacks into
 * inProgress, onSuccess or onFailed calls, each tagged with mTaskType. Unlike the request task,
 * this class keeps its own listener field and notify methods rather than inheriting them.
 */
package com.garvaro

import com.garvaro.http.HttpInfo
import com.garvaro.http.OkHttpUtil
import com.garvaro.http.bean.DownloadFileInfo
import com.garvaro.http.callback.ProgressCallback

class DownloadFileTask(
    private val mUrl: String,
    private val mSaveFileDir: String,
    listener: NetworkTaskListener
) {
    private lateinit var mNetworkTaskListener: NetworkTaskListener
    /**
     * Defaults to 0, so set it before startDownload if callbacks should carry a different type.
     */
    private var mTaskType = 0

    init {
        setNetworkTaskListener(listener)
    }

    fun setTaskType(type: Int) {
        mTaskType = type
    }

    fun setNetworkTaskListener(networkTaskListener: NetworkTaskListener) {
        mNetworkTaskListener = networkTaskListener
    }

    fun startDownload() {
        val progressCallback: ProgressCallback = ProgressListener()
        val downloadFileInfo = DownloadFileInfo(mUrl, mSaveFileDir, progressCallback)
        val httpInfo = HttpInfo.Builder().addDownloadFile(downloadFileInfo).build()
        OkHttpUtil.Builder().setReadTimeout(120).build(this).doDownloadFileAsync(httpInfo)
    }

    private inner class ProgressListener : ProgressCallback() {

        override fun onResponseMain(filePath: String?, response: HttpInfo?) {
            super.onResponseMain(filePath, response)
            // A null response produces no callback at all, so the listener hears neither success
            // nor failure.
            if (response != null) {
                // Only ResultCode.SUCCESS counts; any other code is passed to onFailed with
                // its detail text.
                if (response.resultCode == ResultCode.SUCCESS) {
                    // On success the listener's extraData is the saved file path, and a null path
                    // makes this line throw.
                    notifyRequestSuccess(response.resultCode, filePath!!)
                } else {
                    notifyRequestFailed(response.resultCode, response.resultDetail)
                }
            }
        }

        /**
         * The sync response and async progress hooks only defer to ProgressCallback and report
         * nothing to the listener.
         */
        override fun onResponseSync(filePath: String?, response: HttpInfo?) {
            super.onResponseSync(filePath, response)
        }

        override fun onProgressAsync(
            percent: Int,
            bytesWritten: Long,
            contentLength: Long,
            done: Boolean
        ) {
            super.onProgressAsync(percent, bytesWritten, contentLength, done)
        }

        override fun onProgressMain(
            percent: Int,
            bytesWritten: Long,
            contentLength: Long,
            done: Boolean
        ) {
            super.onProgressMain(percent, bytesWritten, contentLength, done)
            // Percent arrives as an Int, so the listener sees whole values such as 42.0 and never
            // fractions.
            notifyRequestInProgress(percent.toFloat(), bytesWritten, contentLength)
        }
    }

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

    companion object {
        private val TAG = DownloadFileTask::class.java
    }

}
