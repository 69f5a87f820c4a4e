/*
 * Groups the device record and its contact person into one request object; @Valid on both fields
 * makes bean validation descend into each nested object, and DeviceUtils.format builds one of
 * these for each accepted import row.
 */
package com.ralvalor.pki.ra.service.manager.deviceuser.bean;

import javax.validation.Valid;

/**
 * 设备用户注册/修改请求：设备信息与联系人信息
 */
public class DeviceInfo {

    /**
     * 设备信息
     */
    @Valid
    private DeviceUserInfo deviceUserInfo;

    /**
     * 联系人信息
     */
    @Valid
    private UserInfo userInfo;

    public DeviceUserInfo getDeviceUserInfo() {
        return deviceUserInfo;
    }

    public void setDeviceUserInfo(DeviceUserInfo deviceUserInfo) {
        this.deviceUserInfo = deviceUserInfo;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
