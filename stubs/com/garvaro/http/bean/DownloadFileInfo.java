/*
 * Stand-in for the HTTP library behind com.garvaro's tasks (see OkHttpUtil): one file to download
 * into a folder, named after the last segment of its URL.
 */
package com.garvaro.http.bean;

import com.garvaro.http.callback.ProgressCallback;

public class DownloadFileInfo {
    private final String url;
    private final String saveFileDir;
    private final ProgressCallback progressCallback;

    public DownloadFileInfo(String url, String saveFileDir, ProgressCallback progressCallback) {
        this.url = url;
        this.saveFileDir = saveFileDir;
        this.progressCallback = progressCallback;
    }

    public String getUrl() {
        return url;
    }

    public String getSaveFileDir() {
        return saveFileDir;
    }

    public ProgressCallback getProgressCallback() {
        return progressCallback;
    }
}
