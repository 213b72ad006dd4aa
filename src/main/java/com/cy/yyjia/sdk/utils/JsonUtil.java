/*
 * Thin wrapper over one shared Gson instance for parsing JSON into objects and lists.
 */
package com.cy.yyjia.sdk.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class JsonUtil {
    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    public static <T> List<T> parseList(String json, Class<T> cls) {
        // getParameterized builds List<cls>, so elements are real cls objects rather than Gson
        // maps.
        List<T> list = gson.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
        // Gson yields null for empty input or the literal null; that becomes an empty ArrayList,
        // so callers can loop without a null check.
        return list == null ? new ArrayList<T>() : new ArrayList<T>(list);
    }
}
