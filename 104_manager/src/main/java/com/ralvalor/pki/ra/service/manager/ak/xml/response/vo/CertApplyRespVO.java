/*
 * Result of a certificate apply, holding refNO and authCode under the same names as the matching
 * fields in CertDownReqVO; both serialize as child elements.
 */
package com.ralvalor.pki.ra.service.manager.ak.xml.response.vo;

public class CertApplyRespVO {

    /** 申请请求业务流水号 */
    private String refNO;
    /** 证书授权码 */
    private String authCode;

    public String getRefNO() {
        return refNO;
    }

    public void setRefNO(String refNO) {
        this.refNO = refNO;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }
}
