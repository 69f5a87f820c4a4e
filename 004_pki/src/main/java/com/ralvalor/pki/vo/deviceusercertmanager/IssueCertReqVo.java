/*
 * Carries a device number, a p10 string and an Integer validity, each marked @NotNull so Bean
 * Validation rejects a missing value when validation runs on an instance.
 */
package com.ralvalor.pki.vo.deviceusercertmanager;

import javax.validation.constraints.NotNull;

public class IssueCertReqVo {
    @NotNull
    private String deviceNo;
    @NotNull
    private String p10;
    @NotNull
    private Integer validity;

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public String getP10() {
        return p10;
    }

    public void setP10(String p10) {
        this.p10 = p10;
    }

    public Integer getValidity() {
        return validity;
    }

    public void setValidity(Integer validity) {
        this.validity = validity;
    }

    @Override
    public String toString() {
        // The output includes the whole p10 string, so logging this object writes that full value.
        return "IssueCertReqVo{" +
                ", deviceNo='" + deviceNo + '\'' +
                ", p10='" + p10 + '\'' +
                ", validity=" + validity +
                '}';
    }
}
