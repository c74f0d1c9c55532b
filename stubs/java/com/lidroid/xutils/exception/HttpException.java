// Stand-in for the xUtils HTTP client's error type: what a failed request hands to onFailure.
package com.lidroid.xutils.exception;

/** A request that failed: bad url, IO error or an HTTP status of 300 or more. */
public class HttpException extends Exception {

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
