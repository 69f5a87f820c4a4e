/*
 * Serializable holder for one revoked entry: hex serial, revocation time and reason code, filled
 * by property name without mapping annotations.
 */
package com.ralvalor.pki.ca.certmanager.dao.models;

import java.io.Serializable;
import java.util.Date;

/**
 * 签发CRL/ARL时查询出的一条吊销记录（列别名与属性名一致）
 */
public class CrlBeanDo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userCertificateSerial; // 被吊销证书序列号（十六进制）
    private Date revocationDate; // 吊销时间
    /**
     * Primitive int, so an entry whose reason is never set reads 0.
     */
    private int reason; // 吊销原因

    public String getUserCertificateSerial() {
        return userCertificateSerial;
    }

    public void setUserCertificateSerial(String userCertificateSerial) {
        this.userCertificateSerial = userCertificateSerial;
    }

    public Date getRevocationDate() {
        // Returns the stored Date itself, not a copy.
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
