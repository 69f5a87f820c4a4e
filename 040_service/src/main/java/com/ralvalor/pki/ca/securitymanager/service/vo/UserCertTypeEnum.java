/*
 * Each constant carries its integer code in the public value field, set by the constructor.
 */
package com.ralvalor.pki.ca.securitymanager.service.vo;

public enum UserCertTypeEnum {

    // 证书类型 1.单证书 2.双证书签名 3.双证书加密
    SINGLECERT(1), SIGNCERT(2), ENCCERT(3);


    public int value;

    UserCertTypeEnum(int value) {
        this.value = value;
    }

}
