// Stand-in for the xUtils HTTP client's request type: only its method names are used.
package com.lidroid.xutils.http.client;

/** Holder of the HTTP methods a request may use. */
public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }
}
