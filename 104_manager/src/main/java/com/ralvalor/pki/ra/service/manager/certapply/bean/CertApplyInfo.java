/*
 * Holds the details of a request, with one slot for each of five kinds (issue, update, revoke,
 * recovery, freeze). This mirrors the five payload slots of ApplyLaunch but uses the Info types.
 * No code here picks or checks which slot is filled, so any of them may be null. toString prints
 * the slots in declaration order, with unset ones shown as null.
 */
package com.ralvalor.pki.ra.service.manager.certapply.bean;

public class CertApplyInfo {
    //证书签发信息
    private IssueApplyInfo issueApplyInfo;
    //证书更新申请信息
    private UpdateApplyInfo updateApplyInfo;
    //证书撤销申请信息
    private RevokeApplyInfo revokeApplyInfo;
    //证书恢复信息
    private RecoveryApplyInfo recoveryApplyInfo;
    //证书冻结信息
    private FreezeApplyInfo freezeApplyInfo;

    /**
     * Each getter returns the stored reference itself, so changes made through it alter this
     * object's contents.
     */
    public IssueApplyInfo getIssueApplyInfo() {
        return issueApplyInfo;
    }

    public void setIssueApplyInfo(IssueApplyInfo issueApplyInfo) {
        this.issueApplyInfo = issueApplyInfo;
    }

    public UpdateApplyInfo getUpdateApplyInfo() {
        return updateApplyInfo;
    }

    public void setUpdateApplyInfo(UpdateApplyInfo updateApplyInfo) {
        this.updateApplyInfo = updateApplyInfo;
    }

    public RevokeApplyInfo getRevokeApplyInfo() {
        return revokeApplyInfo;
    }

    public void setRevokeApplyInfo(RevokeApplyInfo revokeApplyInfo) {
        this.revokeApplyInfo = revokeApplyInfo;
    }

    public RecoveryApplyInfo getRecoveryApplyInfo() {
        return recoveryApplyInfo;
    }

    public void setRecoveryApplyInfo(RecoveryApplyInfo recoveryApplyInfo) {
        this.recoveryApplyInfo = recoveryApplyInfo;
    }

    public FreezeApplyInfo getFreezeApplyInfo() {
        return freezeApplyInfo;
    }

    public void setFreezeApplyInfo(FreezeApplyInfo freezeApplyInfo) {
        this.freezeApplyInfo = freezeApplyInfo;
    }

    @Override
    public String toString() {
        // StringBuilder.append(Object) calls each nested object's own toString, so the output
        // grows with the nested details.
        final StringBuilder sb = new StringBuilder("CertApplyInfo{");
        sb.append("issueApplyInfo=").append(issueApplyInfo);
        sb.append(", updateApplyInfo=").append(updateApplyInfo);
        sb.append(", revokeApplyInfo=").append(revokeApplyInfo);
        sb.append(", recoveryApplyInfo=").append(recoveryApplyInfo);
        sb.append(", freezeApplyInfo=").append(freezeApplyInfo);
        sb.append('}');
        return sb.toString();
    }
}
