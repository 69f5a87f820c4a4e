/*
 * Names the certificate status codes 1 to 4; getValue returns the code, which for every constant
 * equals ordinal() plus one.
 */
package com.ralvalor.pki.ca.securityaudit.dao.models;

/**
 * @Description : 证书状态的枚举类
 */
public enum CertStatusEnum {
    //正常
    NORMAL(1),
    //冻结
    FREEZE(2),
    //吊销
    REVOKED(3),
    //无效
    OUTDATE(4);


    public int value;

    CertStatusEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
