/*
 * Carries the revoke, freeze or unfreeze request taken from freeText.
 */
package com.ralvalor.pki.ca.openapi.cmp.vo;

/**
 * 撤销信息：撤销类型（6-冻结，8-解冻，其余为撤销原因码）和原因描述
 */
public class RevokeCertInfo {

    /**
     * A missing value defaults to 0. That falls among the revocation reason codes, not freeze or
     * unfreeze.
     */
    private int revokeType;

    private String revokeReason;

    public int getRevokeType() {
        return revokeType;
    }

    public void setRevokeType(int revokeType) {
        this.revokeType = revokeType;
    }

    public String getRevokeReason() {
        return revokeReason;
    }

    public void setRevokeReason(String revokeReason) {
        this.revokeReason = revokeReason;
    }
}
