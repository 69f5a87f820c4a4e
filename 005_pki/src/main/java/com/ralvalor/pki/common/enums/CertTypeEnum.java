/*
 * Kinds of certificate the system issues, each with a display description.
 */
package com.ralvalor.pki.common.enums;

/**
 * 证书种类
 */
public enum CertTypeEnum {

    ADMIN("管理员证书"),
    PERSON_USER("个人用户证书"),
    DEVICE_USER("设备用户证书"),
    SUB_CA("下级CA证书"),
    THIRD_APP("第三方应用证书");

    public final String des;

    CertTypeEnum(String des) {
        this.des = des;
    }
}
