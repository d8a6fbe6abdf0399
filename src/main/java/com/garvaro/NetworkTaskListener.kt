/*
 * Receives progress, success and failure callbacks, each tagged with the caller's task type.
 */
package com.garvaro

interface NetworkTaskListener {
    fun inProgress(taskType: Int, percentage: Float, bytesWritten: Long, totalSize: Long)

    fun onSuccess(taskType: Int, resultCode: Int, extraData: Any)

    fun onFailed(taskType: Int, errorCode: Int, errorMsg: String)
}
