/*
 * Translates a CA certificate status code into the status code an OCSP response reports, with the
 * CA side of each constant taken from CertStatusEnum when the enum loads.
 */
package com.ralvalor.pki.ca.core.enums;

/**
 * ca 证书状态与ocsp响应给的证书状态对应关系，枚举此关系
 */
public enum CaOcspCertStatusEnum {
    NORMAL(CertStatusEnum.NORMAL.getValue(), 0), //0 正常
    FROZEN(CertStatusEnum.FROZEN.getValue(), 2), //2 未知
    REVOKE(CertStatusEnum.REVOKE.getValue(), 1), //1 吊销
    ;

    int caCertStatus;
    int ocspCertStatus;

    CaOcspCertStatusEnum(int caCertStatus, int ocspCertStatus) {
        this.caCertStatus = caCertStatus;
        this.ocspCertStatus = ocspCertStatus;
    }

    public static int getOcspCertStatus(int caCertCertStatus) {
        for (CaOcspCertStatusEnum caOcspCertStatusEnum : values()) {
            if (caOcspCertStatusEnum.caCertStatus == caCertCertStatus) {
                return caOcspCertStatusEnum.ocspCertStatus;
            }
        }
        // Any unmatched code, such as EXPIRE's 4, falls through to 0, the same value NORMAL maps
        // to.
        return 0;
    }
}
