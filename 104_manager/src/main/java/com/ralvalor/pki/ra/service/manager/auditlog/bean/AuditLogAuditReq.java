/*
 * Carries one audit-log review request: the log's id, the reviewer's note and a verify flag, each
 * read and set through plain accessors.
 */
package com.ralvalor.pki.ra.service.manager.auditlog.bean;

/**
 * 审计日志审核参数
 */
public class AuditLogAuditReq {
    private int id;
    private String auditNote;
    /**
     * This is a plain int, so an unset value reads as 0, which matches neither
     * AuditLogIsVerifyEnum id (1 or 2).
     */
    private int isVerify;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAuditNote() {
        return auditNote;
    }

    public void setAuditNote(String auditNote) {
        this.auditNote = auditNote;
    }

    public int getIsVerify() {
        return isVerify;
    }

    public void setIsVerify(int isVerify) {
        this.isVerify = isVerify;
    }

    @Override
    public String toString() {
        return "AuditLogAuditReq{" +
                "id=" + id +
                ", auditNote='" + auditNote + '\'' +
                ", isVerify=" + isVerify +
                '}';
    }
}
