/*
 * Payment outcome callback in which only success passes data, a message and an order id.
 */
package com.cy.yyjia.sdk.listener;

public interface PayListener {
    void onSuccess(String msg, String orderId);

    void onError();

    void onCancel();
}
