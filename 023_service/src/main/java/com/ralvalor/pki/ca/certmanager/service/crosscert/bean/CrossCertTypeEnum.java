/*
 * Numbers the three cross-certificate states, normal, revoked and expired, as 1, 2 and 3, readable
 * through value or getValue.
 */
package com.ralvalor.pki.ca.certmanager.service.crosscert.bean;

/**
 * @Title：交叉证书类型
 */
public enum  CrossCertTypeEnum {
    /**
     * 交叉证书类型：有效、已吊销、过期
     */
    CROSSCERT_STATUS_NORMAL(1),
    CROSSCERT_STATUS_REVOKED(2),
    CROSSCERT_STATUS_OUTDATE(3);
    public int value;

    private CrossCertTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
