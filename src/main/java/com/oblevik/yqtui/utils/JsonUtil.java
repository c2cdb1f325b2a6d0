/*
 * Thin static wrappers over a single shared Gson, for mapping JSON to a class or to a generic Type
 * such as a parameterised list.
 */
package com.oblevik.yqtui.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Gson 转换
 */
public class JsonUtil {

    /**
     * One instance serves every call; Gson instances are thread-safe, so it can be shared across
     * threads.
     */
    private static final Gson gson = new Gson();

    public static <T> T fromJson(String strJson, Class<T> cls) {
        return gson.fromJson(strJson, cls);
    }

    public static <T> T fromJson(String strJson, Type type) {
        return gson.fromJson(strJson, type);
    }
}
