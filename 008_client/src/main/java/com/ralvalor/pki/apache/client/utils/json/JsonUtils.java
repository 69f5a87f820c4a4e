/*
 * Thin static wrapper over fastjson that turns a JSON string into an instance of the given class.
 */
package com.ralvalor.pki.apache.client.utils.json;

import com.alibaba.fastjson.JSON;

/**
 * JSON 工具（fastjson）
 */
public class JsonUtils {

    /**
     * JSON字符串转对象
     */
    public static <T> T json2Object(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }
}
