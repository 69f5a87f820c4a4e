/*
 * Numeric codes for issuing from a submitted PKCS#10 request or from system-generated keys.
 */
package com.ralvalor.pki.common.enums;

/**
 * 证书签发方式：1-使用P10申请书；2-系统产生密钥
 */
public enum CertIssueTypeEnum {

    ISSUE_WITH_P10(1),
    ISSUE_WITHOUT_P10(2);

    public final int type;

    CertIssueTypeEnum(int type) {
        this.type = type;
    }
}
