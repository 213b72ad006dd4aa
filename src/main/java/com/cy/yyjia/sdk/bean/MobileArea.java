/*
 * One entry of SdkInitInfo's mobileAreas list. code has a getter and a setter, while name and
 * orderBy have setters only.
 */
package com.cy.yyjia.sdk.bean;

public class MobileArea {
    private String code;
    private String name;
    private String orderBy;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }
}
