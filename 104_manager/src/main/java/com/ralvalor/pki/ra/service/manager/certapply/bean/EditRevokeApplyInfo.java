/*
 * Holds an edit form for a revocation: a free-text reason and an Integer revocation reason code.
 */
package com.ralvalor.pki.ra.service.manager.certapply.bean;

import com.ralvalor.pki.ra.core.util.params.NotNull;

public class EditRevokeApplyInfo {
    private String applyReason;

    /**
     * Annotated NotNull, yet setRevokeReason accepts null, so only code that reads the annotation
     * can enforce it. The reason codes are not interpreted here.
     */
    @NotNull
    private Integer revokeReason;

    public String getApplyReason() {
        return applyReason;
    }

    public void setApplyReason(String applyReason) {
        this.applyReason = applyReason;
    }

    public Integer getRevokeReason() {
        return revokeReason;
    }

    public void setRevokeReason(Integer revokeReason) {
        this.revokeReason = revokeReason;
    }

    @Override
    public String toString() {
        return "EditRevokeApplyInfo{" +
                "applyReason='" + applyReason + '\'' +
                ", revokeReason=" + revokeReason +
                '}';
    }
}
