/*
 * Turns init config JSON into SdkInitInfo, and returns null alike for a Gson parse error, a null
 * result or a missing baseInfo.
 */
package com.cy.yyjia.sdk.data;

import com.cy.yyjia.sdk.bean.SdkInitInfo;
import com.cy.yyjia.sdk.utils.JsonUtil;
import com.google.gson.JsonParseException;

public class InitInfoParser {

    // 无法解析时返回 null
    public static SdkInitInfo parse(String text) {
        try {
            SdkInitInfo info = JsonUtil.fromJson(text, SdkInitInfo.class);
            return info == null || info.getBaseInfo() == null ? null : info;
        } catch (JsonParseException e) {
            return null;
        }
    }
}
