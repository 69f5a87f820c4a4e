/*
 * Holds a recovery request that names one certificate by its signing serial number, with an
 * optional reason. ApplyLaunch carries it as its recovery payload.
 */
package com.ralvalor.pki.ra.service.manager.certapply.bean;

import com.ralvalor.pki.ra.core.util.params.NotNull;

public class RecoveryApply {

    //申请理由
    private String applyReason;

    //证书签名序列号
    @NotNull
    private String signSn;

    /**
     * The no-argument constructor leaves the NotNull-annotated signSn null until setSignSn is
     * called. The one-argument form sets only the serial and leaves applyReason null.
     */
    public RecoveryApply(){}

    public RecoveryApply(String signSn){
        this.signSn = signSn;
    }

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

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("RecoveryApply{");
        sb.append("applyReason='").append(applyReason).append('\'');
        sb.append(", signSn='").append(signSn).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
