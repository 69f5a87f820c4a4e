/*
 * Maps a response-ID code, given as a string, to its label; getDescFromType returns the desc of
 * the constant whose type equals the parsed code, e.g. "2" gives CA_CERT's desc.
 */
package com.ralvalor.pki.ocsp.issue.bean;

/**
 * @description 响应ID选择枚举类
 */
public enum ResponseIDEnum {

    OCSP_SIGN_CERT(1, "OCSP服务证书"),
    CA_CERT(2, "CA证书");

    public int type;
    public String desc;

    ResponseIDEnum(int type, String desc) {
        this.type = type;
        this.desc = desc;
    }

    public static String getDescFromType(String type) {
        for (ResponseIDEnum responseIDEnum : ResponseIDEnum.values()) {
            // A null or non-numeric code, such as "abc", throws NumberFormatException here on the
            // first pass.
            if (responseIDEnum.type == Integer.valueOf(type).intValue()) {
                return responseIDEnum.desc;
            }
        }

        throw new IllegalArgumentException(String.format("ResponseIDEnum 枚举转换异常[type=%s]", type));
    }
}
