/*
 * Integer codes for the certificate state returned by OCSPResponseUtil.getOCSPStatus.
 */
package com.ralvalor.pki.ocsp.client.prop;

public class OCSPResponseStatus {
    // 证书正常
    public final static int OCSP_GOOD = 0;
    // 证书被吊销
    public final static int OCSP_REVOKED = 1;
    // 证书状态未知
    public final static int OCSP_UNKNOWN = 2;
}
