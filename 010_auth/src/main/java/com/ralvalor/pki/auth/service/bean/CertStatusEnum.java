/*
 * Only NORMAL exists, and it carries 1 in its public value field.
 */
package com.ralvalor.pki.auth.service.bean;

/**
 * @Description: 管理员证书状态
 */
public enum CertStatusEnum {

    //正常
    NORMAL(1);

    public int value;

    CertStatusEnum(int value) {
        this.value = value;
    }
}
