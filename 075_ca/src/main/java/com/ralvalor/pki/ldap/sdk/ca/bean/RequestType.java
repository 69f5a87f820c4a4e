/*
 * Two request kinds, each pairing a numeric id with a description.
 */
package com.ralvalor.pki.ldap.sdk.ca.bean;

public enum RequestType {

    HTTP_REQUEST(0, "http请求"),
    HTTPS_REQUEST(1, "https请求");

    public int id;
    public String describe;

    RequestType(int id, String describe){
        this.id = id;
        this.describe = describe;
    }

    /**
     * 根据枚举值id获取名字。
     */
    public static String getValueFromId(int id) {
        // Linear scan: id 1 returns HTTPS_REQUEST's description, and id 2 matches nothing and
        // falls through to the exception.
        for(RequestType t : values()) {
            if (t.id == id) {
                return t.describe;
            }
        }
        throw new IllegalArgumentException(String.format("RequestType 枚举转换异常[id=%d]", id));
    }

}
