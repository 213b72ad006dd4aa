package com.cy.yyjia.sdk.core.callback;

import com.cy.yyjia.sdk.http.callback.HttpCallback;

/**
 * 登录状态检查回调，onSuccess 收到服务器的整个应答
 */
public interface TimerCallback extends HttpCallback<Object> {
}
