/*
 * Empty element type for SdkInitInfo's payTypes list, with no fields.
 */
package com.cy.yyjia.sdk.bean;

public class PayType {
}
