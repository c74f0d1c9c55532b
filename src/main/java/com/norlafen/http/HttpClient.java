/*
 * Process-wide HTTP helper: one lazily created instance wraps an xUtils HttpUtils for asynchronous
 * GET/POST with a 10-second socket timeout and hands file downloads to the system DownloadManager.
 * Callers get the instance through getInstance(); request results reach them only through the
 * supplied RequestCallBack, while downloads return the DownloadManager ID for later tracking.
 */
package com.norlafen.http;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.norlafen.R;

public class HttpClient {
    /**
     * volatile makes the instance fully built before another thread reads it outside the lock in
     * getInstance().
     */
    private static volatile HttpClient mInstance = null;
    /**
     * Empty array used only as the lock object for creating the instance.
     */
    private static final int[] mLock = {};
    private HttpUtils mHttpUtils = null;

    private HttpClient() {
        mHttpUtils = new HttpUtils();
    }

    public static HttpClient getInstance() {
        // Double-checked: the outer test skips locking once the instance exists, and the inner
        // test stops two threads that both saw null from each creating one.
        if (mInstance == null) {
            synchronized (mLock) {
                if (mInstance == null) {
                    mInstance = new HttpClient();
                }
            }
        }
        return mInstance;
    }

    public <T> void post(String url, RequestParams params, RequestCallBack<T> callBack) {
        lg("post url = " + url);
        // The timeout is set on the shared HttpUtils before every request, so it applies to this
        // send and to later ones.
        mHttpUtils.configSoTimeout(10000);
        mHttpUtils.send(HttpRequest.HttpMethod.POST, url,
                params, callBack);
    }

    /**
     * Delegates with null params, so the GET carries only what is in the URL.
     */
    public <T> void get(String url, RequestCallBack<T> callBack) {
        get(url, null, callBack);
    }

    public <T> void get(String url, RequestParams params, RequestCallBack<T> callBack) {
        lg("get url = " + url);
        mHttpUtils.configSoTimeout(10000);
        mHttpUtils.send(HttpRequest.HttpMethod.GET, url,
                params, callBack);
    }

    /**
     * Returns at once with the enqueue ID; the file is fetched in the background by the system.
     */
    public long download(Context context, String url, String fileName) {
        lg("download url = " + url + ", fileName = " + fileName);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // 漫游网络是否可以下载
        request.setAllowedOverRoaming(false);

        // Saved under "<app name>/download/<fileName>" in the external public directory, with the
        // folder named after the app_name string resource.
        request.setDestinationInExternalPublicDir(context.getString(R.string.app_name) + "/download/", fileName);
        // 设置允许使用的网络类型，这里是移动网络和wifi都可以
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        // Notification shows progress and stays visible after the download completes.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        //将下载请求放入队列， 返回一个下载ID
        return downloadManager.enqueue(request);
    }

    private void lg(String msg) {
        Log.d("httpclient", msg);
    }

}
