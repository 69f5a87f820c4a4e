/*
 * Request bean for device registration. Bean Validation requires a non-blank deviceNo and a
 * non-null deviceType. Name and description are optional. The constraints only apply when a
 * validator checks the bean.
 */
package com.ralvalor.pki.ra.openapi.tbox.api;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

/**
 * @Description: 设备注册请求参数
 */
public class TBoxDeviceInfo {

    /**
     * 设备编号
     */
    @NotBlank
    private String deviceNo;

    /**
     * 设备类型（2 手机、5 TBox、6 车机）
     */
    @NotNull
    private Integer deviceType;

    /**
     * 设备名称
     */
    private String deviceName;

    /**
     * 设备描述
     */
    private String deviceDesc;

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public Integer getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceDesc() {
        return deviceDesc;
    }

    public void setDeviceDesc(String deviceDesc) {
        this.deviceDesc = deviceDesc;
    }
}
