/*
 * One entry of SdkInitInfo's loginTypes list, holding a type string.
 */
package com.cy.yyjia.sdk.bean;

public class LoginType {
    private String type;

    public String getType() {
        return type;
    }
}
