/*
 * Holds a request against one certificate, identified by its signing serial number, along with an
 * optional reason and an isFreeze flag. ApplyLaunch carries it as its freeze payload.
 */
package com.ralvalor.pki.ra.service.manager.certapply.bean;

import com.ralvalor.pki.ra.core.util.params.NotNull;

public class FreezeApply {

    //申请理由
    private String applyReason;

    //证书签名序列号
    @NotNull
    private String signSn;

    /**
     * Annotated NotNull like signSn, but setFreeze accepts null. The accessors drop the is prefix,
     * which gives a bean property named freeze.
     */
    @NotNull
    private Boolean isFreeze;

    public String getApplyReason() {
        return applyReason;
    }

    public void setApplyReason(String applyReason) {
        this.applyReason = applyReason;
    }

    public String getSignSn() {
        return signSn;
    }

    public void setSignSn(String signSn) {
        this.signSn = signSn;
    }

    public Boolean getFreeze() {
        return isFreeze;
    }

    public void setFreeze(Boolean freeze) {
        isFreeze = freeze;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("FreezeApply{");
        sb.append("applyReason='").append(applyReason).append('\'');
        sb.append(", signSn='").append(signSn).append('\'');
        sb.append(", isFreeze=").append(isFreeze);
        sb.append('}');
        return sb.toString();
    }
}
