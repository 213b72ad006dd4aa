/*
 * Marker interface with no methods, so implementing it adds no callbacks.
 */
package com.cy.yyjia.sdk.listener;

public interface ExtraListener {
}
