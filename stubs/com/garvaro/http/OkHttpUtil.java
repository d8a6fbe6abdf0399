/*
 * Stand-in for the HTTP library behind com.garvaro's tasks, which no registry here serves. It does
 * the real requests through OkHttp and answers with com.garvaro.ResultCode values decided from
 * what happened: the HTTP status, or the kind of I/O failure. Results and the ...Main progress
 * calls arrive on the main thread.
 */
package com.garvaro.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.garvaro.ResultCode;
import com.garvaro.http.bean.DownloadFileInfo;
import com.garvaro.http.callback.OnReceiveListener;
import com.garvaro.http.callback.ProgressCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

public final class OkHttpUtil {
    private static final String TAG = "OkHttpUtil";
    private static final OkHttpClient BASE_CLIENT = new OkHttpClient();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final MediaType OCTET_STREAM = MediaType.get("application/octet-stream");
    private static final int BUFFER_SIZE = 8192;

    private final OkHttpClient client;
    private final Object requestTag;
    private final boolean showHttpLog;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OkHttpUtil(OkHttpClient client, Object requestTag, boolean showHttpLog) {
        this.client = client;
        this.requestTag = requestTag;
        this.showHttpLog = showHttpLog;
    }

    public static OkHttpUtil getDefault(Object requestTag) {
        return new Builder().build(requestTag);
    }

    /**
     * Posts the params as a form, or the JSON as the body with the params in the query.
     */
    public void doPostAsync(HttpInfo info, OnReceiveListener listener) {
        HttpUrl url = HttpUrl.parse(String.valueOf(info.url));
        if (url == null) {
            deliver(info.setResult(ResultCode.CHECK_URL, "Bad url: " + info.url), listener);
            return;
        }
        RequestBody body;
        if (info.paramJson != null) {
            url = withQuery(url, info.params);
            body = RequestBody.create(info.paramJson, JSON);
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : info.params.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
            body = form.build();
        }
        enqueue(info, request(info, url).post(body).build(), listener);
    }

    /**
     * Sends the params in the query. A GET carries no body, so a JSON body is not sent.
     */
    public void doGetAsync(HttpInfo info, OnReceiveListener listener) {
        HttpUrl url = HttpUrl.parse(String.valueOf(info.url));
        if (url == null) {
            deliver(info.setResult(ResultCode.CHECK_URL, "Bad url: " + info.url), listener);
            return;
        }
        enqueue(info, request(info, withQuery(url, info.params)).get().build(), listener);
    }

    public void doDownloadFileAsync(HttpInfo info) {
        for (DownloadFileInfo file : info.downloadFiles) {
            HttpInfo result = new HttpInfo.Builder().setUrl(file.getUrl()).build();
            ProgressCallback callback = file.getProgressCallback();
            HttpUrl url = HttpUrl.parse(String.valueOf(file.getUrl()));
            if (url == null) {
                finish(callback, null, result.setResult(ResultCode.CHECK_URL, "Bad url: " + file.getUrl()));
                continue;
            }
            client.newCall(request(info, url).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    finish(callback, null, result.setResult(resultCodeOf(e), String.valueOf(e)));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try (Response closing = response) {
                        if (!response.isSuccessful()) {
                            finish(callback, null, result.setResult(resultCodeOf(response.code()), response.body().string()));
                            return;
                        }
                        File saved = save(response, file.getSaveFileDir(), url, callback);
                        finish(callback, saved.getAbsolutePath(), result.setResult(ResultCode.SUCCESS, saved.getAbsolutePath()));
                    } catch (IOException e) {
                        finish(callback, null, result.setResult(resultCodeOf(e), String.valueOf(e)));
                    }
                }
            });
        }
    }

    /**
     * Sends the file as a multipart form part, by POST or, for the PUT request type, by PUT.
     */
    public void doUploadFileAsync(HttpInfo info) {
        ProgressCallback callback = info.uploadCallback;
        String path = info.uploadFilePath;
        HttpUrl url = HttpUrl.parse(String.valueOf(info.url));
        if (url == null) {
            finish(callback, path, info.setResult(ResultCode.CHECK_URL, "Bad url: " + info.url));
            return;
        }
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            finish(callback, path, info.setResult(ResultCode.REQUEST_PARAM_ERROR, "No file: " + path));
            return;
        }
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart(info.uploadParamName, file.getName(), new FileProgressBody(file, callback))
                .build();
        String method = info.requestType == HttpInfo.PUT ? "PUT" : "POST";
        client.newCall(request(info, url).method(method, body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(callback, path, info.setResult(resultCodeOf(e), String.valueOf(e)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response closing = response) {
                    int code = response.isSuccessful() ? ResultCode.SUCCESS : resultCodeOf(response.code());
                    finish(callback, path, info.setResult(code, response.body().string()));
                } catch (IOException e) {
                    onFailure(call, e);
                }
            }
        });
    }

    private Request.Builder request(HttpInfo info, HttpUrl url) {
        Request.Builder builder = new Request.Builder().url(url).tag(requestTag);
        for (Map.Entry<String, String> head : info.heads.entrySet()) {
            builder.header(head.getKey(), head.getValue());
        }
        return builder;
    }

    private static HttpUrl withQuery(HttpUrl url, Map<String, String> params) {
        HttpUrl.Builder builder = url.newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.addQueryParameter(param.getKey(), param.getValue());
        }
        return builder.build();
    }

    private void enqueue(HttpInfo info, Request request, OnReceiveListener listener) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(info.setResult(resultCodeOf(e), String.valueOf(e)), listener);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response closing = response) {
                    int code = response.isSuccessful() ? ResultCode.SUCCESS : resultCodeOf(response.code());
                    deliver(info.setResult(code, response.body().string()), listener);
                } catch (IOException e) {
                    onFailure(call, e);
                }
            }
        });
    }

    private void deliver(HttpInfo info, OnReceiveListener listener) {
        log(info);
        mainHandler.post(() -> {
            if (info.getResultCode() == ResultCode.SUCCESS) {
                listener.onSuccess(info);
            } else {
                listener.onFailure(info);
            }
        });
    }

    private void finish(ProgressCallback callback, String filePath, HttpInfo info) {
        log(info);
        callback.onResponseSync(filePath, info);
        mainHandler.post(() -> callback.onResponseMain(filePath, info));
    }

    private void log(HttpInfo info) {
        if (showHttpLog) {
            Log.d(TAG, info.url + " -> " + info.getResultCode() + " " + info.getResultDetail());
        }
    }

    private File save(Response response, String dir, HttpUrl url, ProgressCallback callback) throws IOException {
        File folder = new File(dir);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        String name = url.pathSegments().get(url.pathSize() - 1);
        File target = new File(folder, name.isEmpty() ? "download" : name);
        long total = response.body().contentLength();
        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(target)) {
            Progress progress = new Progress(callback, total);
            byte[] buffer = new byte[BUFFER_SIZE];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
                progress.add(read);
            }
            progress.done();
        }
        return target;
    }

    /**
     * Counts transferred bytes and reports each new whole percent; an unknown length reports 0
     * until the end.
     */
    private final class Progress {
        private final ProgressCallback callback;
        private final long total;
        private long written;
        private int lastPercent = -1;

        Progress(ProgressCallback callback, long total) {
            this.callback = callback;
            this.total = total;
        }

        void add(long bytes) {
            written += bytes;
            report(false);
        }

        void done() {
            report(true);
        }

        private void report(boolean done) {
            int percent = done ? 100 : total > 0 ? (int) (written * 100 / total) : 0;
            if (percent == lastPercent && !done) {
                return;
            }
            lastPercent = percent;
            long bytes = written;
            callback.onProgressAsync(percent, bytes, total, done);
            mainHandler.post(() -> callback.onProgressMain(percent, bytes, total, done));
        }
    }

    private final class FileProgressBody extends RequestBody {
        private final File file;
        private final ProgressCallback callback;

        FileProgressBody(File file, ProgressCallback callback) {
            this.file = file;
            this.callback = callback;
        }

        @Override
        public MediaType contentType() {
            return OCTET_STREAM;
        }

        @Override
        public long contentLength() {
            return file.length();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            Progress progress = new Progress(callback, file.length());
            try (InputStream in = new FileInputStream(file)) {
                byte[] buffer = new byte[BUFFER_SIZE];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    sink.write(buffer, 0, read);
                    progress.add(read);
                }
            }
            progress.done();
        }
    }

    static int resultCodeOf(int httpStatus) {
        switch (httpStatus) {
            case 404:
                return ResultCode.SERVER_NOT_FOUND;
            case 502:
                return ResultCode.GATEWAY_BAD;
            case 504:
                return ResultCode.GATEWAY_TIME_OUT;
            default:
                return httpStatus >= 500 ? ResultCode.NO_RESULT : ResultCode.MESSAGE;
        }
    }

    static int resultCodeOf(IOException e) {
        if (e instanceof SocketTimeoutException) {
            return String.valueOf(e.getMessage()).contains("connect")
                    ? ResultCode.CONNECTION_TIME_OUT : ResultCode.WRITE_AND_READ_TIME_OUT;
        }
        if (e instanceof ConnectException) {
            return ResultCode.CHECK_NET;
        }
        if (e instanceof UnknownHostException) {
            return ResultCode.CHECK_URL;
        }
        if (e instanceof ProtocolException) {
            return ResultCode.PROTOCOL_EXCEPTION;
        }
        if (e instanceof InterruptedIOException) {
            return ResultCode.WRITE_AND_READ_TIME_OUT;
        }
        return ResultCode.CONNECTION_INTERRUPTION;
    }

    public static final class Builder {
        private boolean showHttpLog;
        private int connectTimeout = 10;
        private int readTimeout = 10;
        private InputStream httpsCertificate;

        /**
         * This stand-in keeps no response cache, so every cache type reads from the network.
         */
        public Builder setCacheType(int cacheType) {
            return this;
        }

        public Builder setShowHttpLog(boolean showHttpLog) {
            this.showHttpLog = showHttpLog;
            return this;
        }

        /** In seconds. */
        public Builder setConnectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        /** In seconds. */
        public Builder setReadTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        /**
         * HTTPS then trusts the X.509 certificates read from the stream, and only them.
         */
        public Builder setHttpsCertificate(InputStream httpsCertificate) {
            this.httpsCertificate = httpsCertificate;
            return this;
        }

        public OkHttpUtil build(Object requestTag) {
            OkHttpClient.Builder builder = BASE_CLIENT.newBuilder()
                    .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                    .readTimeout(readTimeout, TimeUnit.SECONDS)
                    .writeTimeout(readTimeout, TimeUnit.SECONDS);
            if (httpsCertificate != null) {
                X509TrustManager trustManager = trustManagerOf(httpsCertificate);
                builder.sslSocketFactory(sslContextOf(trustManager).getSocketFactory(), trustManager);
            }
            return new OkHttpUtil(builder.build(), requestTag, showHttpLog);
        }

        private static X509TrustManager trustManagerOf(InputStream certificates) {
            try {
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                keyStore.load(null, null);
                int index = 0;
                for (Certificate certificate : CertificateFactory.getInstance("X.509").generateCertificates(certificates)) {
                    keyStore.setCertificateEntry("certificate" + index++, certificate);
                }
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init(keyStore);
                return (X509TrustManager) factory.getTrustManagers()[0];
            } catch (GeneralSecurityException | IOException e) {
                throw new IllegalArgumentException("Unreadable certificate", e);
            }
        }

        private static SSLContext sslContextOf(X509TrustManager trustManager) {
            try {
                SSLContext context = SSLContext.getInstance("TLS");
                context.init(null, new TrustManager[]{trustManager}, null);
                return context;
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
