/*
 * Each constant pairs an int key, returned by getKey(), with a display label in value; both fields
 * are public.
 */
package com.ralvalor.pki.ca.securitymanager.service.vo;

public enum BasicContrainsEnum {


    /**
     * 证书基本约束取值：-1 不是CA，Integer.MAX_VALUE 没有限制
     */
    NOT_IS_CA(-1,"不是CA"),
    NONE_LIMIT(Integer.MAX_VALUE,"没有限制");

    public int key;

    public String value;

    BasicContrainsEnum(int key, String value) {
        this.key = key;
        this.value = value;
    }

    public int getKey() {
        return key;
    }
}
