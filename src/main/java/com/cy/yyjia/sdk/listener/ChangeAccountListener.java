/*
 * Single-method callback that the logout dialog's change button fires, registered through
 * SdkCenter.
 */
package com.cy.yyjia.sdk.listener;

public interface ChangeAccountListener {
    void changeSmallAccount();
}
