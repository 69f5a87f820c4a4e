/*
 * Mutable holder that ties one certificate to a revocation reason, a status time and an integer
 * status code; the constructor sets all four, each has a plain getter and setter, and nothing is
 * validated, so any field may be null.
 */
package com.ralvalor.pki.issue;

import java.security.cert.X509Certificate;
import java.util.Date;

/**
 * PkixIssue中的证书状态封装
 */
public class PkixIssueCertStatus {

    private TBSIssueCRLReason reason;
    private X509Certificate certificate;
    private Date statusTime;
    /**
     * Boxed Integer, so it may be null; no range of status codes is checked here.
     */
    private Integer certStatus;

    /**
     * PkixIssueCertStatus的构造函数
     *
     * @param reason 原因
     * @param certificate 证书
     * @param time 时间
     * @param certStatus 证书状态
     */
    public PkixIssueCertStatus(TBSIssueCRLReason reason, X509Certificate certificate, Date time, Integer certStatus) {
        this.reason = reason;
        this.certificate = certificate;
        // The Date reference is stored as passed, and the getter hands back that same object, so a
        // caller changing it changes this holder.
        this.statusTime = time;
        this.certStatus = certStatus;
    }

    public TBSIssueCRLReason getReason() {
        return reason;
    }

    public void setReason(TBSIssueCRLReason reason) {
        this.reason = reason;
    }

    public X509Certificate getCertificate() {
        return certificate;
    }

    public void setCertificate(X509Certificate certificate) {
        this.certificate = certificate;
    }

    public Date getStatusTime() {
        return statusTime;
    }

    public void setStatusTime(Date statusTime) {
        this.statusTime = statusTime;
    }

    public Integer getCertStatus() {
        return certStatus;
    }

    public void setCertStatus(Integer certStatus) {
        this.certStatus = certStatus;
    }
}
