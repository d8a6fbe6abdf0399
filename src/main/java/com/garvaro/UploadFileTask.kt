/*
 * Uploads one file to mUploadUrl under the name uploadFile, reusing the base class's header map
 * and notify methods but not its URL, params or ReceiveListener. startUpload checks the URL,
 * builds the HttpInfo with an UploadProgressListener, adds any headers and hands the request to
 * the default OkHttpUtil for this task. Progress and the final response reach the
 * NetworkTaskListener only through that inner listener.
 */
package com.garvaro

import com.garvaro.http.HttpInfo
import com.garvaro.http.OkHttpUtil
import com.garvaro.http.callback.ProgressCallback

class UploadFileTask : BaseTask() {
    private var mUploadUrl: String? = null
    /**
     * Passed to the builder as it stands; startUpload checks only the URL.
     */
    private var mUploadFilePath: String? = null
    /**
     * [mUploadUrl] 上传文件至服务器的url
     *
     * @param url
     */
    fun setUploadUrl(url: String) {
        mUploadUrl = url
    }

    fun setUploadFilePath(path: String) {
        mUploadFilePath = path
    }

    fun startUpload() {
        // With a missing or empty URL, nothing is sent and the listener gets onFailed with
        // REQUEST_PARAM_ERROR (15) straight away.
        if (mUploadUrl == null || mUploadUrl!!.isEmpty()) {
            notifyRequestFailed(ResultCode.REQUEST_PARAM_ERROR, "Upload url is null!")
            return
        }
        val builder = HttpInfo.Builder().setUrl(mUploadUrl).setRequestType(3)
            .addUploadFile(
                "uploadFile", mUploadFilePath,
                UploadProgressListener()
            )
        val headerParamMap = getHeaderParamMap()
        if (headerParamMap != null) {
            builder.addHeads(headerParamMap)
        }
        val httpInfo = builder.build()
        // The default OkHttpUtil is used, so the base class's log flag, certificate stream and
        // connect timeout are not applied here.
        OkHttpUtil.getDefault(this).doUploadFileAsync(httpInfo)
    }

    private inner class UploadProgressListener : ProgressCallback() {

        override fun onResponseMain(filePath: String?, response: HttpInfo) {
            super.onResponseMain(filePath, response)
            // ResultCode.SUCCESS counts as success; the file path must then be non-null, or this
            // throws.
            if (response.resultCode == ResultCode.SUCCESS) {
                notifyRequestSuccess(response.resultCode, filePath!!)
            } else {
                notifyRequestFailed(response.resultCode, response.resultDetail)
            }
        }

        override fun onProgressMain(
            percent: Int,
            bytesWritten: Long,
            contentLength: Long,
            done: Boolean
        ) {
            super.onProgressMain(percent, bytesWritten, contentLength, done)
            // The Int percent becomes a whole-number Float, as in the download task.
            notifyRequestInProgress(percent.toFloat(), bytesWritten, contentLength)
        }
    }

    companion object {
        private val TAG: String = UploadFileTask::class.java.simpleName
    }
}
