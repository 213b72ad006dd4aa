/*
 * Holds the kefuUrl string that SdkInitInfo carries in kefuInfo.
 */
package com.cy.yyjia.sdk.bean;

public class KefuInfo {
    private String kefuUrl;

    public String getKefuUrl() {
        return kefuUrl;
    }
}
