/*
 * Wraps fastjson to convert objects to JSON text and back. A null object, or null or blank text,
 * becomes null before the library is called, so callers get null back instead of a parse result.
 */
package com.ralvalor.pki.ra.core.util.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

/**
 * JSON 工具（fastjson）
 */
public class JsonUtils {

    /**
     * 对象转JSON字符串，null 转为 null
     */
    public static String object2Json(Object object) {
        if (object == null) {
            return null;
        }
        return JSON.toJSONString(object);
    }

    /**
     * JSON字符串转对象，空串转为 null
     */
    public static <T> T json2Object(String json, Class<T> clazz) {
        // Text that is only whitespace, such as "   ", counts as empty and yields null rather than
        // reaching the parser.
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        return JSON.parseObject(json, clazz);
    }

    /**
     * JSON字符串转泛型对象，空串转为 null
     */
    public static <T> T json2Object(String json, TypeReference<T> type) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        // The TypeReference keeps generic arguments, such as the element type of a list, which a
        // plain Class cannot carry.
        return JSON.parseObject(json, type);
    }
}
