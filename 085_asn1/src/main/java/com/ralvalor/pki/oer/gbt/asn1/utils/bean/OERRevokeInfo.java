/*
 * Describes one revoked entry of a CRL in two forms. The string fields hold the 10-byte issuer
 * hash ID, the algorithm and the expiry. The typed fields hold a Date, the raw bytes and a
 * CertHashTypeEnum.
 */
package com.ralvalor.pki.oer.gbt.asn1.utils.bean;

import com.ralvalor.pki.oer.gbt.asn1.utils.enums.CertHashTypeEnum;

import java.util.Date;

public class OERRevokeInfo {

    //10字节
    private String issueHashId10;

    //算法
    private String hashAlgorithm;

    //过期时间
    private String expiry;

    /**
     * These typed fields are independent of the string fields above; setting one form does not
     * update the other.
     */
    private Date   expireDate;
    private byte[] issueHashId10s;
    private CertHashTypeEnum algorithm;
    public String getIssueHashId10() {
        return issueHashId10;
    }

    public void setIssueHashId10(String issueHashId10) {
        this.issueHashId10 = issueHashId10;
    }

    public String getHashAlgorithm() {
        return hashAlgorithm;
    }

    public void setHashAlgorithm(String hashAlgorithm) {
        this.hashAlgorithm = hashAlgorithm;
    }

    public String getExpiry() {
        return expiry;
    }

    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }

    public Date getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(Date expireDate) {
        this.expireDate = expireDate;
    }

    /**
     * Returns the stored array itself, so changes made by the caller show up in this object.
     */
    public byte[] getIssueHashId10s() {
        return issueHashId10s;
    }

    public void setIssueHashId10s(byte[] issueHashId10s) {
        this.issueHashId10s = issueHashId10s;
    }

    public CertHashTypeEnum getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(CertHashTypeEnum algorithm) {
        this.algorithm = algorithm;
    }

    /**
     * Only the three string fields are printed; expireDate, issueHashId10s and algorithm are left
     * out.
     */
    @Override
    public String toString() {
        return "OERRevokeInfo{" +
                "issueHashId10='" + issueHashId10 + '\'' +
                ", hashAlgorithm='" + hashAlgorithm + '\'' +
                ", expiry='" + expiry + '\'' +
                '}';
    }
}
