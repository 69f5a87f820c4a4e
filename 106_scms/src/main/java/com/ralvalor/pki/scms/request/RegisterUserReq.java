/*
 * Request bean for registering a user, carrying the user type plus name, identity number, phone
 * and email. Going by the user type, username and identityNo hold either a person's name and ID
 * number or a device's name and identifier. No field is validated here, and toString prints every
 * field, identity number and phone included.
 */
package com.ralvalor.pki.scms.request;

/**
 * 注册用户请求参数：个人用户为姓名、证件号码，设备用户为设备名称、设备标识
 */
public class RegisterUserReq {

    /** 用户类型，1-个人用户；2-设备用户 */
    private Integer userType;

    /**
     * For a device user this is the device name rather than a person's name.
     */
    private String username;

    /**
     * For a device user this is the device identifier rather than an ID number.
     */
    private String identityNo;

    private String phone;

    private String email;

    public Integer getUserType() {
        return userType;
    }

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

    @Override
    public String toString() {
        return "RegisterUserReq{userType=" + userType + ", username='" + username + "', identityNo='" + identityNo
                + "', phone='" + phone + "', email='" + email + "'}";
    }
}
