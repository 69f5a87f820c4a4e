package com.ralvalor.pki.auth.service.bean;

/**
 * 功能描述 :   审核安全审计日志请求
 *
 */
public class AuditLogAuditReq {
    /**
     * A primitive int, so an id that was never set reads as 0.
     */
    private int id;
    private String auditNote;
    /**
     * Defaults to 0 when unset, and AuditLogIsVerifyEnum.getValueFromId rejects 0.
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
