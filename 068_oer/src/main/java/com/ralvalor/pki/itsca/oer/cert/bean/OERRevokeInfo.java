/*
 * Describes one revoked entry in an OERCRL: the issuer HashId10 as a string and as bytes, the hash
 * algorithm as a string and as a CertHashType, and the expiry as a string and as a Date. Each form
 * has its own setter, and nothing here keeps the two forms of a pair in agreement.
 */
package com.ralvalor.pki.itsca.oer.cert.bean;

import java.util.Date;

public class OERRevokeInfo {

    private String issueHashId10;

    private String hashAlgorithm;

    private String expiry;

    /**
     * expiry时间
     */
    private Date expireDate;

    private byte[] issueHashId10s;

    private CertHashType algorithm;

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

    public byte[] getIssueHashId10s() {
        return issueHashId10s;
    }

    /**
     * Stores and returns the array itself, so changes through either reference affect this object.
     */
    public void setIssueHashId10s(byte[] issueHashId10s) {
        this.issueHashId10s = issueHashId10s;
    }

    public CertHashType getAlgorithm() {
        return algorithm;
    }

    public void setAlgorithm(CertHashType algorithm) {
        this.algorithm = algorithm;
    }

    @Override
    public String toString() {
        // Prints only the three string fields; expireDate, issueHashId10s and algorithm are left
        // out.
        return "OERRevokeInfo{" +
                "issueHashId10='" + issueHashId10 + '\'' +
                ", hashAlgorithm='" + hashAlgorithm + '\'' +
                ", expiry='" + expiry + '\'' +
                '}';
    }
}
