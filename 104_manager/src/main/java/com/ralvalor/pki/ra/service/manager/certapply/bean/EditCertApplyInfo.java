/*
 * Holds an edit payload for a request, with one slot each for issue, update and revoke edits.
 * Unlike CertApplyInfo, it has no recovery or freeze slot. The fields are plain unchecked
 * properties, and nothing here limits how many slots are set.
 */
package com.ralvalor.pki.ra.service.manager.certapply.bean;

/**
 * 编辑证书申请信息
 */
public class EditCertApplyInfo {

    //证书签发信息
    private EditIssueApplyInfo editIssueApplyInfo;
    //证书更新申请信息
    private EditUpdateApplyInfo editUpdateApplyInfo;
    //证书撤销申请信息
    private EditRevokeApplyInfo editRevokeApplyInfo;

    /**
     * Returns the held reference, not a copy.
     */
    public EditIssueApplyInfo getEditIssueApplyInfo() {
        return editIssueApplyInfo;
    }

    public void setEditIssueApplyInfo(EditIssueApplyInfo editIssueApplyInfo) {
        this.editIssueApplyInfo = editIssueApplyInfo;
    }

    public EditUpdateApplyInfo getEditUpdateApplyInfo() {
        return editUpdateApplyInfo;
    }

    public void setEditUpdateApplyInfo(EditUpdateApplyInfo editUpdateApplyInfo) {
        this.editUpdateApplyInfo = editUpdateApplyInfo;
    }

    public EditRevokeApplyInfo getEditRevokeApplyInfo() {
        return editRevokeApplyInfo;
    }

    public void setEditRevokeApplyInfo(EditRevokeApplyInfo editRevokeApplyInfo) {
        this.editRevokeApplyInfo = editRevokeApplyInfo;
    }

    @Override
    public String toString() {
        // String concatenation calls each nested object's toString and prints null for an empty
        // slot.
        return "EditCertApplyInfo{" +
                "editIssueApplyInfo=" + editIssueApplyInfo +
                ", editUpdateApplyInfo=" + editUpdateApplyInfo +
                ", editRevokeApplyInfo=" + editRevokeApplyInfo +
                '}';
    }
}
