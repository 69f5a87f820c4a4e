/*
 * Holds a reply made of a request number, a needs-review flag and a DoubleCode pair. Every field
 * is a plain unchecked property.
 */
package com.ralvalor.pki.ra.service.manager.certapply.bean;

public class ApplyRep {
    //申请编号
    private String applyNo;
    //是否需要审核
    private Boolean isNeedCheck;
    //双码信息
    private DoubleCode doubleCode;

    public String getApplyNo() {
        return applyNo;
    }

    public void setApplyNo(String applyNo) {
        this.applyNo = applyNo;
    }

    /**
     * The accessors drop the is prefix, so JavaBeans introspection sees this property as
     * needCheck, not isNeedCheck. The Boolean may also be null.
     */
    public Boolean getNeedCheck() {
        return isNeedCheck;
    }

    public void setNeedCheck(Boolean needCheck) {
        isNeedCheck = needCheck;
    }

    public DoubleCode getDoubleCode() {
        return doubleCode;
    }

    public void setDoubleCode(DoubleCode doubleCode) {
        this.doubleCode = doubleCode;
    }

    @Override
    public String toString() {
        return "ApplyRep{" +
                "applyNo='" + applyNo + '\'' +
                ", isNeedCheck=" + isNeedCheck +
                ", doubleCode=" + doubleCode +
                '}';
    }
}
