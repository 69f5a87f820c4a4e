/*
 * Holds a single process-wide map that every caller shares through getMap.
 */
package com.ralvalor.pki.ca.openapi.cmp;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * CMP事务缓存：以RA的事务ID为键，保存CA生成的随机数等事务信息（{@link com.ralvalor.pki.ca.openapi.cmp.vo.BaseCMPInfo}）
 */
public class CommonVariable {

    /**
     * ConcurrentHashMap allows concurrent access, but it rejects null keys and null values.
     */
    private static final Map<String, Object> MAP = new ConcurrentHashMap<>();

    private CommonVariable() {
    }

    public static Map<String, Object> getMap() {
        return MAP;
    }
}
