/*
 * Holds one revoked certificate from a CRL: its serial as hex text, the revocation date and a
 * numeric reason code, read and written through plain getters and setters.
 */
package com.ralvalor.pki.gmssl.x509.utils.bean;

import java.util.Date;

/**
 * CRL 中的一条吊销记录
 */
public class CRLEntry {
    /**
     * 被吊销证书序列号（十六进制）
     */
    private String userCertificateSerial;
    /**
     * 吊销时间
     */
    private Date revocationDate;
    /**
     * 吊销原因，取值同 CRLReason
     */
    private int reason;

    /**
     * Leaves all fields at their defaults (null serial and date, reason 0) for filling through the
     * setters.
     */
    public CRLEntry() {
    }

    /**
     * Stores the Date reference as given.
     */
    public CRLEntry(String userCertificateSerial, Date revocationDate, int reason) {
        this.userCertificateSerial = userCertificateSerial;
        this.revocationDate = revocationDate;
        this.reason = reason;
    }

    public String getUserCertificateSerial() {
        return userCertificateSerial;
    }

    public void setUserCertificateSerial(String userCertificateSerial) {
        this.userCertificateSerial = userCertificateSerial;
    }

    public Date getRevocationDate() {
        return revocationDate;
    }

    public void setRevocationDate(Date revocationDate) {
        this.revocationDate = revocationDate;
    }

    public int getReason() {
        return reason;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }
}
