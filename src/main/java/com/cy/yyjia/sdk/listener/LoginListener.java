/*
 * Login outcome callback with three ends: success, cancel, or error with a message.
 */
package com.cy.yyjia.sdk.listener;

public interface LoginListener {
    void onSuccess();

    void onCancel();

    void onError(String msg);
}
