/*
 * Keeps three process-wide string-to-string maps of certificate-application settings in static
 * fields, one each for general, tbox and ra certificates. Every caller shares the same maps
 * through the static getters and setters, and each map starts as an empty ConcurrentHashMap.
 */
package com.ralvalor.pki.ra.service.manager.certapply.bean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 证书申请相关配置变量
 */
public class ApplyVariable {
    /**
     * 用于管理一般证书变量
     */
    public static Map<String,String> normalMap = new ConcurrentHashMap<String,String>();
    /**
     * 用于管理tbox证书变量
     */
    public static Map<String,String> tboxMap = new ConcurrentHashMap<String,String>();

    /**
     * 用于管理ra证书变量
     */
    public static Map<String,String> raMap = new ConcurrentHashMap<String,String>();


    public static Map<String, String> getTboxMap() {
        return tboxMap;
    }

    /**
     * Swaps in the passed map itself instead of copying its entries, so later getTboxMap calls
     * return the caller's map, and the same holds for the other two setters.
     */
    public static void setTboxMap(Map<String, String> tboxMap) {
        ApplyVariable.tboxMap = tboxMap;
    }

    public static Map<String, String> getRaMap() {
        return raMap;
    }

    public static void setRaMap(Map<String, String> raMap) {
        ApplyVariable.raMap = raMap;
    }

    public static Map<String, String> getNormalMap() {
        return normalMap;
    }

    public static void setNormalMap(Map<String, String> normalMap) {
        ApplyVariable.normalMap = normalMap;
    }
}
