/*
 * Holds a reviewer's decision on a certificate application: the application type, whether it
 * passed, and the review text. applyType is a primitive int limited to 1..6, so an unset value
 * defaults to 0 and fails validation, while pass is a Boolean that may be null.
 */
package com.ralvalor.pki.ra.web.manager.certapply.bean;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;

/**
 * Description:复核证书申请信息封装->CheckInfoReq
 *
 */
public class CheckInfoReq {

    /**
     * 申请类型
     */
    @Max(6)
    @Min(1)
    private int applyType;

    /**
     * 审核是否通过
     */
    private Boolean pass;

    /**
     * 审核信息
     */
    private String checkInfo;

    public int getApplyType() {
        return applyType;
    }

    public void setApplyType(int applyType) {
        this.applyType = applyType;
    }

    public Boolean getPass() {
        return pass;
    }

    public void setPass(Boolean pass) {
        this.pass = pass;
    }

    public String getCheckInfo() {
        return checkInfo;
    }

    public void setCheckInfo(String checkInfo) {
        this.checkInfo = checkInfo;
    }
}
