/*
 * Stand-in for the HTTP library behind com.garvaro's tasks (see OkHttpUtil): hears the progress
 * and the result of a download or upload. The ...Async methods run on the transfer's thread, the
 * ...Main methods on the main thread; subclasses override the ones they need.
 */
package com.garvaro.http.callback;

import com.garvaro.http.HttpInfo;

public abstract class ProgressCallback {

    public void onProgressAsync(int percent, long bytesWritten, long contentLength, boolean done) {
    }

    public void onProgressMain(int percent, long bytesWritten, long contentLength, boolean done) {
    }

    public void onResponseSync(String filePath, HttpInfo info) {
    }

    public void onResponseMain(String filePath, HttpInfo info) {
    }
}
