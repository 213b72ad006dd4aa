/*
 * post encodes the params with encodeForm and runs request on a pool thread. request reads the
 * body whatever the HTTP status is. dispatch then parses the JSON envelope on the main thread and
 * picks onSuccess or onError. Transport failures go through deliverError, which also posts to the
 * main thread, so both callbacks may touch views.
 */
package com.cy.yyjia.sdk.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cy.yyjia.sdk.http.callback.HttpCallback;
import com.cy.yyjia.sdk.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SDK 网络请求：后台线程发送表单 POST，应答在主线程交给回调
 */
public class SdkCore {
    private static final class InstanceHolder {
        private static final SdkCore instance = new SdkCore();
    }

    /**
     * Cached pool: each post takes an idle thread or starts a new one, so concurrent requests do
     * not queue behind each other.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Tied to the main looper, so callbacks run on the UI thread no matter which pool thread
     * finished the request.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;

    public static SdkCore getInstance() {
        return InstanceHolder.instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * 应答为 {"code":0,"message":"…","data":…}；whole 为 true 时把整个应答交给 onSuccess
     */
    public void post(final String url, final Map<String, String> params, final HttpCallback callback, final boolean whole) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final String body;
                try {
                    // An IOException covers connect, write, read and timeout failures. A 4xx or
                    // 5xx status is not an exception here; its body still goes on to dispatch.
                    body = request(url, encodeForm(params));
                } catch (final IOException e) {
                    LogUtil.error("request " + url + " failed: " + e);
                    // Code -1 marks a transport failure, the same code dispatch uses for a body
                    // that is not JSON.
                    deliverError(callback, -1, e.getMessage(), e);
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dispatch(body, callback, whole);
                    }
                });
            }
        });
    }

    /**
     * Example: a body with code 0 and data {uid:5} gives onSuccess with the text {"uid":5}. Code 3
     * with message bad gives onError(3, bad, null). A missing code counts as -1 and so is an
     * error. A null or absent data gives onSuccess with an empty string.
     */
    private void dispatch(String body, HttpCallback callback, boolean whole) {
        LogUtil.debug("response: " + body);
        JSONObject json;
        try {
            json = new JSONObject(body);
        } catch (JSONException e) {
            // A body that is not a JSON object, such as an HTML error page or an empty body,
            // reaches onError with the raw text as the message.
            callback.onError(-1, body, e);
            return;
        }
        // Whole mode skips the code check, so even a nonzero code reaches onSuccess, and the
        // caller must read the code from the body.
        if (whole) {
            callback.onSuccess(body);
            return;
        }
        int code = json.optInt("code", -1);
        if (code != 0) {
            callback.onError(code, json.optString("message"), null);
            return;
        }
        Object data = json.opt("data");
        callback.onSuccess(data == null || data == JSONObject.NULL ? "" : data.toString());
    }

    private void deliverError(final HttpCallback callback, final int code, final String msg, final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(code, msg, e);
            }
        });
    }

    /**
     * Joins key=value pairs with & in the map's iteration order, URL-encoding both sides as UTF-8,
     * and treats a null value as empty. Example: a=x y, b=null gives a=x+y&b=. An empty map gives
     * an empty string.
     */
    public static String encodeForm(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                String value = entry.getValue() == null ? "" : entry.getValue();
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    private String request(String url, String form) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(form.getBytes(StandardCharsets.UTF_8));
            out.close();
            // Statuses of 400 and above are read from the error stream, so the server's error body
            // still reaches dispatch. A null stream yields an empty body, which then fails JSON
            // parsing.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] bytes = new byte[4096];
            int n;
            while (in != null && (n = in.read(bytes)) != -1) {
                buffer.write(bytes, 0, n);
            }
            return buffer.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
