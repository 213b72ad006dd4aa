/*
 * One no-argument success callback for a password change; it carries no result data.
 */
package com.cy.yyjia.sdk.listener;

public interface ChangePasswordListener {
    void onSuccess();
}
