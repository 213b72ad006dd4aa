/*
 * Callback with Object data that adds nothing to HttpCallback.
 */
package com.cy.yyjia.sdk.http.callback;

public interface PayCallback extends HttpCallback<Object> {
}
