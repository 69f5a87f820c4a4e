/*
 * Converts objects to JSON text and back using fastjson's default settings.
 */
package com.ralvalor.pki.cams.util;

import com.alibaba.fastjson.JSON;

/**
 * JSON 转换
 */
public class SdkJsonUtils {

    public static String object2Json(Object object) {
        return JSON.toJSONString(object);
    }

    public static <T> T json2Object(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }
}
