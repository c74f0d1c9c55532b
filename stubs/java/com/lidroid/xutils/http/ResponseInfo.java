// Stand-in for the xUtils HTTP client's response holder: the body of a successful request.
package com.lidroid.xutils.http;

/** The answer to a request; {@code result} is the response body. */
public class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
