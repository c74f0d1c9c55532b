// Stand-in for the xUtils HTTP client's callback: called on the main thread for each request.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/** Told when a request starts, and then of its success or its failure. */
public abstract class RequestCallBack<T> {

    /** Before the request is sent; does nothing unless overridden. */
    public void onStart() {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);
}
