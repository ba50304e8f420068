package com.lanvadex.core;

/**
 * Result of one RequestManager request, always delivered on the main thread.
 */
public interface RequestCallBack {

    /** HTTP 200: the raw response body (JSON). */
    void onRequestSuccess(String body);

    /** The server did not answer in time. */
    void onRequestTimeout(String msg);

    /** Any other failure (no connection, HTTP status other than 200, ...). */
    void onRequestError(String msg);
}
