/*
 * Process-wide map from transaction ID to pending certificate data. getMap returns the live
 * ConcurrentHashMap, which rejects null keys and values.
 */
package com.ralvalor.pki.ra.core.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 签发操作员（管理员、接入实体）证书时，按事务ID暂存待确认的证书信息
 */
public class OperatorCertCache {

    private static final Map<String, Object> MAP = new ConcurrentHashMap<String, Object>();

    public static Map<String, Object> getMap() {
        return MAP;
    }
}
