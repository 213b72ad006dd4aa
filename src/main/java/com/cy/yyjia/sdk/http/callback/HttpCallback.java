package com.cy.yyjia.sdk.http.callback;

/**
 * 接口回调：code 为 0 时回调 onSuccess(data)，否则回调 onError
 */
public interface HttpCallback<T> {
    void onSuccess(T data);

    /**
     * e is null for errors reported by the server and set for network or parse failures.
     */
    void onError(int code, String msg, Exception e);
}
