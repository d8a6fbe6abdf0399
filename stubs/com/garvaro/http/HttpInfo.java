/*
 * Stand-in for the HTTP library behind com.garvaro's tasks (see OkHttpUtil): what one request
 * sends, and then its result code (com.garvaro.ResultCode) and detail text.
 */
package com.garvaro.http;

import com.garvaro.http.bean.DownloadFileInfo;
import com.garvaro.http.callback.ProgressCallback;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HttpInfo {
    /** Request types, as callers pass them: the HTTP method an upload is sent with. */
    static final int POST = 1;
    static final int PUT = 3;

    final String url;
    final Map<String, String> params;
    final String paramJson;
    final Map<String, String> heads;
    final int requestType;
    final List<DownloadFileInfo> downloadFiles;
    final String uploadParamName;
    final String uploadFilePath;
    final ProgressCallback uploadCallback;
    private int resultCode;
    private String resultDetail = "";

    private HttpInfo(Builder builder) {
        url = builder.url;
        params = builder.params;
        paramJson = builder.paramJson;
        heads = builder.heads;
        requestType = builder.requestType;
        downloadFiles = builder.downloadFiles;
        uploadParamName = builder.uploadParamName;
        uploadFilePath = builder.uploadFilePath;
        uploadCallback = builder.uploadCallback;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultDetail() {
        return resultDetail;
    }

    HttpInfo setResult(int resultCode, String resultDetail) {
        this.resultCode = resultCode;
        this.resultDetail = resultDetail == null ? "" : resultDetail;
        return this;
    }

    public static class Builder {
        private String url;
        private final Map<String, String> params = new LinkedHashMap<>();
        private String paramJson;
        private final Map<String, String> heads = new LinkedHashMap<>();
        private int requestType = POST;
        private final List<DownloadFileInfo> downloadFiles = new ArrayList<>();
        private String uploadParamName;
        private String uploadFilePath;
        private ProgressCallback uploadCallback;

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder addParams(Map<String, String> params) {
            if (params != null) {
                this.params.putAll(params);
            }
            return this;
        }

        public Builder addParamJson(String paramJson) {
            this.paramJson = paramJson;
            return this;
        }

        public Builder addHeads(Map<String, String> heads) {
            if (heads != null) {
                this.heads.putAll(heads);
            }
            return this;
        }

        public Builder setRequestType(int requestType) {
            this.requestType = requestType;
            return this;
        }

        public Builder addDownloadFile(DownloadFileInfo downloadFile) {
            downloadFiles.add(downloadFile);
            return this;
        }

        public Builder addUploadFile(String paramName, String filePath, ProgressCallback callback) {
            uploadParamName = paramName;
            uploadFilePath = filePath;
            uploadCallback = callback;
            return this;
        }

        public HttpInfo build() {
            return new HttpInfo(this);
        }
    }
}
