/*
 * Wraps fastjson serialization and parsing so that any failure surfaces as an SdkJsonException
 * with the cause attached; a parse failure also puts the whole input JSON in the message.
 */
package com.ralvalor.pki.scms.util;

import com.alibaba.fastjson.JSON;
import com.ralvalor.pki.scms.Exception.SdkJsonException;

/**
 * JSON 转换
 */
public class SdkJsonUtils {

    public static String object2Json(Object object) {
        try {
            return JSON.toJSONString(object);
        } catch (Exception e) {
            throw new SdkJsonException("对象转JSON失败", e);
        }
    }

    public static <T> T json2Object(String json, Class<T> clazz) {
        try {
            return JSON.parseObject(json, clazz);
        } catch (Exception e) {
            throw new SdkJsonException("JSON转对象失败:" + json, e);
        }
    }
}
