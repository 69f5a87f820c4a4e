/*
 * Carries the input of a revoke request: a free applyReason, an Integer revokeReason and a signSn.
 * revokeReason and signSn carry the project's @NotNull mark, while applyReason is left unmarked
 * and may stay null.
 */
package com.ralvalor.pki.ra.service.manager.certapply.bean;

import com.ralvalor.pki.ra.core.util.params.NotNull;

public class RevokeApply {
    private String applyReason ;
    @NotNull
    private Integer revokeReason ;
    @NotNull
    private String signSn;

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

    public String getSignSn() {
        return signSn;
    }

    public void setSignSn(String signSn) {
        this.signSn = signSn;
    }

    @Override
    public String toString() {
        // revokeReason prints as a bare number or null. The two Strings print inside single
        // quotes, so an unset one shows as 'null'.
        return "RevokeApply{" +
                "applyReason='" + applyReason + '\'' +
                ", revokeReason=" + revokeReason +
                ", signSn='" + signSn + '\'' +
                '}';
    }
}
