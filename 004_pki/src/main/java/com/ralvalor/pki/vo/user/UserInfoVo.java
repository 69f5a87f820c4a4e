/*
 * Registration data for an end user, whose type decides what the name and number fields mean.
 */
package com.ralvalor.pki.vo.user;

/**
 * 终端用户注册信息：个人用户为姓名、证件号，设备用户为设备名称、设备标识
 */
public class UserInfoVo {

    /** 用户类型，1-个人用户；2-设备用户 */
    private Integer userType;

    /** 用户名称或设备名称 */
    private String username;

    /** 证件号码或设备标识 */
    private String identityNo;

    /** 手机号码 */
    private String phone;

    /** 邮箱 */
    private String email;

    public Integer getUserType() {
        return userType;
    }

    /**
     * 1 means a personal user, so username is the person's name and identityNo the ID card number;
     * 2 means a device user, so they are the device name and device identifier. No other value is
     * rejected here.
     */
    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getIdentityNo() {
        return identityNo;
    }

    public void setIdentityNo(String identityNo) {
        this.identityNo = identityNo;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
