/*
 * Device user data whose constraints depend on the validation group: deviceNo must be non-blank
 * for add, delete and update, deviceName only for add and update, and deviceType never. Under the
 * standard Bean Validation rules a constraint with explicit groups is skipped when validation runs
 * with only the default group.
 */
package com.ralvalor.pki.vo.deviceusercertmanager;

import org.hibernate.validator.constraints.NotBlank;

/**
 * 设备用户信息
 */
public class UserReqVO {

    /** 设备唯一标识 */
    @NotBlank(groups = {AddDeviceUser.class, DeleteDeviceUser.class, UpdateDeviceUser.class})
    private String deviceNo;

    /** 设备名称 */
    @NotBlank(groups = {AddDeviceUser.class, UpdateDeviceUser.class})
    private String deviceName;

    /** 设备类型 */
    private Integer deviceType;

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public Integer getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }

    @Override
    public String toString() {
        // Prints all three fields, null values included.
        return "UserReqVO{" +
                "deviceNo=" + deviceNo + ", " +
                "deviceName=" + deviceName + ", " +
                "deviceType=" + deviceType +
                '}';
    }
}
