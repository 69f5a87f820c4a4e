/*
 * Carries one certificate request launch: an Integer request type plus one slot for each of five
 * payloads (issue, update, revoke, recovery, freeze). Every field is a plain property with no
 * validation. Nothing here ties the type code to the payload that is filled, or stops several
 * payloads from being set at once, so callers choose which slot to read. toString lists all six
 * fields in declaration order and prints unset slots as null.
 */
package com.ralvalor.pki.ra.service.manager.certapply.bean;

public class ApplyLaunch {
    //申请类型
    private Integer applyType;
    //证书签发信息
    private IssueApply issueApply;
    //证书更新申请信息
    private UpdateApply updateApply;
    //证书撤销申请信息
    private RevokeApply revokeApply;
    //证书恢复信息
    private RecoveryApply recoveryApply;
    //证书冻结信息
    private FreezeApply freezeApply;

    public Integer getApplyType() {return applyType;}

    public void setApplyType(Integer applyType) {this.applyType = applyType;}

    public IssueApply getIssueApply() {
        return issueApply;
    }

    public void setIssueApply(IssueApply issueApply) {
        this.issueApply = issueApply;
    }

    public UpdateApply getUpdateApply() {
        return updateApply;
    }

    public void setUpdateApply(UpdateApply updateApply) {
        this.updateApply = updateApply;
    }

    public RevokeApply getRevokeApply() {
        return revokeApply;
    }

    public void setRevokeApply(RevokeApply revokeApply) {
        this.revokeApply = revokeApply;
    }

    public RecoveryApply getRecoveryApply() {
        return recoveryApply;
    }

    public void setRecoveryApply(RecoveryApply recoveryApply) {
        this.recoveryApply = recoveryApply;
    }

    public FreezeApply getFreezeApply() {
        return freezeApply;
    }

    public void setFreezeApply(FreezeApply freezeApply) {
        this.freezeApply = freezeApply;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ApplyLaunch{");
        sb.append("applyType=").append(applyType);
        sb.append(", issueApply=").append(issueApply);
        sb.append(", updateApply=").append(updateApply);
        sb.append(", revokeApply=").append(revokeApply);
        sb.append(", recoveryApply=").append(recoveryApply);
        sb.append(", freezeApply=").append(freezeApply);
        sb.append('}');
        return sb.toString();
    }
}
