/*
 * Payload of a key restore request, wrapped by KeyRestoreReq; every field binds from a child
 * element. It carries the same keyLength, certType and p10Cert fields as CertDownReqVO but names
 * the certificate by certSN.
 */
package com.ralvalor.pki.ra.service.manager.ak.xml.request.vo;

public class KeyRestoreReqVO {

    /** 密钥长度 */
    private Integer keyLength;
    /** 证书类型 */
    private CertType certType;
    /** P10证书请求文件 */
    private String p10Cert;
    /** 证书序列号 */
    private String certSN;

    /**
     * Null when the element is absent.
     */
    public Integer getKeyLength() {
        return keyLength;
    }

    public void setKeyLength(Integer keyLength) {
        this.keyLength = keyLength;
    }

    public CertType getCertType() {
        return certType;
    }

    public void setCertType(CertType certType) {
        this.certType = certType;
    }

    public String getP10Cert() {
        return p10Cert;
    }

    public void setP10Cert(String p10Cert) {
        this.p10Cert = p10Cert;
    }

    public String getCertSN() {
        return certSN;
    }

    public void setCertSN(String certSN) {
        this.certSN = certSN;
    }
}
