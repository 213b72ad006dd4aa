/*
 * Carries the float ball status from BaseInfo as a string.
 */
package com.cy.yyjia.sdk.bean;

public class FloatBallInfo {
    private String status;

    public String getStatus() {
        return status;
    }
}
