/*
 * Thin wrappers over fastjson's static JSON methods that turn beans into JSON text and back. Field
 * mapping follows fastjson's bean rules.
 */
package com.ralvalor.pki.ca.openpki.cmp.utils;

import com.alibaba.fastjson.JSON;

/**
 * JSON与对象互转
 */
public class JsonUtils {

    private JsonUtils() {
    }

    public static String object2Json(Object object) {
        return JSON.toJSONString(object);
    }

    public static <T> T json2Object(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }
}
