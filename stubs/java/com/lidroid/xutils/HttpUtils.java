// Stand-in for the xUtils HTTP client: sends each request with HttpURLConnection on a small pool of
// background threads and answers its callback on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Sends requests; the body of a successful answer reaches the callback as a String. */
public class HttpUtils {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "HttpUtils");
        t.setDaemon(true);
        return t;
    });
    private int mSoTimeout = 15000;

    /** Socket read timeout in ms for the requests sent from now on. */
    public void configSoTimeout(int timeout) {
        mSoTimeout = timeout;
    }

    /**
     * Posts onStart, then sends the request off the main thread. onSuccess gets the body; onFailure
     * gets a bad url, an IO error or a status of 300 or more.
     */
    @SuppressWarnings("unchecked")
    public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                         final RequestCallBack<T> callBack) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final int timeout = mSoTimeout;
        handler.post(callBack::onStart);
        EXECUTOR.execute(() -> {
            try {
                final String body = request(method, url, params == null ? new RequestParams() : params, timeout);
                handler.post(() -> callBack.onSuccess(new ResponseInfo<>((T) body)));
            } catch (Exception e) {
                final String msg = e.getMessage() != null ? e.getMessage() : e.toString();
                final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(msg, e);
                handler.post(() -> callBack.onFailure(error, msg));
            }
        });
    }

    private static String request(HttpRequest.HttpMethod method, String url, RequestParams params, int timeout)
            throws IOException, HttpException {
        if (method == HttpRequest.HttpMethod.GET) {
            String query = params.getQueryString();
            if (!query.isEmpty()) {
                url += (url.contains("?") ? "&" : "?") + query;
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod(method.name());
            if (method == HttpRequest.HttpMethod.POST) {
                RequestParams.BodyEntity entity = params.getEntity();
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", entity.getContentType());
                try (OutputStream out = conn.getOutputStream()) {
                    entity.writeTo(out);
                }
            }
            int code = conn.getResponseCode();
            if (code >= 300) {
                throw new HttpException(code + " " + conn.getResponseMessage(), null);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    body.write(buf, 0, n);
                }
            }
            return body.toString(StandardCharsets.UTF_8.name());
        } finally {
            conn.disconnect();
        }
    }
}
