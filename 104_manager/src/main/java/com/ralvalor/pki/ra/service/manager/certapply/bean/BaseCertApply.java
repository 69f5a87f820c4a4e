/*
 * Holds a request status, a DoubleCode pair and a failure reason as plain properties. There is no
 * toString override, so printing it shows only the default Object form.
 */
package com.ralvalor.pki.ra.service.manager.certapply.bean;

public class BaseCertApply {

    //申请状态
    private Integer applyStatus;
    //双码
    private DoubleCode doubleCode;
    //失败原因
    private String failReason;


    public Integer getApplyStatus() {
        return applyStatus;
    }

    /**
     * Status is a raw Integer, and no code here restricts its values.
     */
    public void setApplyStatus(Integer applyStatus) {
        this.applyStatus = applyStatus;
    }

    public DoubleCode getDoubleCode() {
        return doubleCode;
    }

    public void setDoubleCode(DoubleCode doubleCode) {
        this.doubleCode = doubleCode;
    }

    public String getFailReason() {
        return failReason;
    }

    public void setFailReason(String failReason) {
        this.failReason = failReason;
    }
}
