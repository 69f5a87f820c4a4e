/*
 * Carries one row of a user listing that combines the user's name and identity number, the bound
 * device, and the signing and encryption certificates with their algorithm, type, status, validity
 * and DN. Every field is a plain nullable property with no checks. Several values come as a raw
 * code plus its display text, as in deviceType/deviceTypeStr and certStatus/certStatusStr. The
 * setters never keep such a pair in step, so whoever fills the object has to set both.
 */
package com.ralvalor.pki.dto;

/**
 * 查询用户的dto信息
 */
public class UserWithCertDTO {
	//姓名
	private String userName;
	//绑定设备名称
	private String deviceName;
	//绑定设备类型
	private Integer deviceType;
    //绑定设备类型名称
    private String deviceTypeStr;
	//身份证号
	private String identityNo;
	//签名证书序列号
	private String signSn;
	//加密证书序列号
	private String encSn;
	//签名算法
	private String signAlgStr;
	//证书类型名称
	private String certTypeStr;
	//证书状态
    private String certStatus;
    //证书状态
    private String certStatusStr;
	//证书起始时间
    private String notBefore;
    //证书终止时间
    private String notAfter;
    //用户类型
    private Integer userCertType;
    //证书dn
    private String certDn;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Holds only the numeric device type; its readable name is not derived from it here but must
     * be set separately through setDeviceTypeStr.
     */
    public Integer getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceTypeStr() {
        return deviceTypeStr;
    }

    public void setDeviceTypeStr(String deviceTypeStr) {
        this.deviceTypeStr = deviceTypeStr;
    }

    public String getIdentityNo() {
        return identityNo;
    }

    public void setIdentityNo(String identityNo) {
        this.identityNo = identityNo;
    }

    /**
     * The signing and encryption serial numbers are independent fields; nothing here links them or
     * checks that they belong to the same user.
     */
    public String getSignSn() {
        return signSn;
    }

    public void setSignSn(String signSn) {
        this.signSn = signSn;
    }

    public String getEncSn() {
        return encSn;
    }

    public void setEncSn(String encSn) {
        this.encSn = encSn;
    }

    public String getSignAlgStr() {
        return signAlgStr;
    }

    public void setSignAlgStr(String signAlgStr) {
        this.signAlgStr = signAlgStr;
    }

    /**
     * Unlike the Integer status fields of the entity classes, this status is a String, so whatever
     * text the filler puts here is kept unconverted.
     */
    public String getCertStatus() {
        return certStatus;
    }

    public void setCertStatus(String certStatus) {
        this.certStatus = certStatus;
    }

    public String getCertTypeStr() {
        return certTypeStr;
    }

    public void setCertTypeStr(String certTypeStr) {
        this.certTypeStr = certTypeStr;
    }

    public String getCertStatusStr() {
        return certStatusStr;
    }

    public void setCertStatusStr(String certStatusStr) {
        this.certStatusStr = certStatusStr;
    }

    /**
     * The validity bounds are strings, so their format is whatever the filler wrote, and no
     * parsing or start-before-end check happens here.
     */
    public String getNotBefore() {
        return notBefore;
    }

    public void setNotBefore(String notBefore) {
        this.notBefore = notBefore;
    }

    public String getNotAfter() {
        return notAfter;
    }

    public void setNotAfter(String notAfter) {
        this.notAfter = notAfter;
    }

    public String getCertDn() {
        return certDn;
    }

    public void setCertDn(String certDn) {
        this.certDn = certDn;
    }

    /**
     * Returns the boxed value, so unboxing it to int throws NullPointerException when it was never
     * set.
     */
    public Integer getUserCertType() {
        return userCertType;
    }

    public void setUserCertType(Integer userCertType) {
        this.userCertType = userCertType;
    }

    @Override
    public String toString() {
        // Builds a debug string by concatenation, in which fields that were never set appear as
        // the text null.
        return "UserWithCertDTO{" +
                "userName='" + userName + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", deviceType=" + deviceType +
                ", deviceTypeStr='" + deviceTypeStr + '\'' +
                ", identityNo='" + identityNo + '\'' +
                ", signSn='" + signSn + '\'' +
                ", encSn='" + encSn + '\'' +
                ", signAlgStr='" + signAlgStr + '\'' +
                ", certTypeStr='" + certTypeStr + '\'' +
                ", certStatus='" + certStatus + '\'' +
                ", certStatusStr='" + certStatusStr + '\'' +
                ", notBefore='" + notBefore + '\'' +
                ", notAfter='" + notAfter + '\'' +
                ", certDn='" + certDn + '\'' +
                '}';
    }
}
