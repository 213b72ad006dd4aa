/*
 * Holds realName, idCard and age as strings with getters only; age is text, not a number.
 */
package com.cy.yyjia.sdk.bean;

public class UserInfo {
    private String realName;
    private String idCard;
    private String age;

    public String getRealName() {
        return realName;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getAge() {
        return age;
    }
}
