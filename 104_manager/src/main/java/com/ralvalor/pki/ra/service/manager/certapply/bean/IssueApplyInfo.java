/*
 * Holds the details of an issue request carried in CertApplyInfo: reason, status, subject DN,
 * validity, creation time, key and signature algorithms, key length, license number and type,
 * template name, number and parameters, user name, user status and type, and userCA. All seventeen
 * fields are plain nullable properties. No field is validated or derived from another, and
 * toString lists them in declaration order.
 */
package com.ralvalor.pki.ra.service.manager.certapply.bean;

public class IssueApplyInfo {
    //申请理由
    private String applyReason;
    //申请状态
    private Integer applyStatus;
    //证书dn
    private String certDn;
    //证书有效期
    private Integer certValidity;
    //创建时间
    private String gmtCreate;
    //密钥算法
    private String keyAlg;
    //许可证号
    private String licenseNumber;
    //授权方式
    private Integer licenseType;
    //证书的密钥长度
    private Integer privateKeyLength;
    //签名算法
    private String signAlg;
    //证书模板名称
    private String tempName;
    //证书模板编号
    private String tempNo;
    //证书模板签发参数
    private String tempParas;
    //使用人名称
    private String userName;
    /**
     * User status and user type are bare Integers with no codes defined here, so callers must know
     * their meaning.
     */
    private Integer userStatus;
    private Integer userType;
    private String userCA;

    public String getUserCA() {
        return userCA;
    }

    public void setUserCA(String userCA) {
        this.userCA = userCA;
    }

    public String getApplyReason() {
        return applyReason;
    }

    public void setApplyReason(String applyReason) {
        this.applyReason = applyReason;
    }

    public Integer getApplyStatus() {
        return applyStatus;
    }

    public void setApplyStatus(Integer applyStatus) {
        this.applyStatus = applyStatus;
    }

    public String getCertDn() {
        return certDn;
    }

    public void setCertDn(String certDn) {
        this.certDn = certDn;
    }

    /**
     * Validity is an Integer with no unit or range stated or checked here.
     */
    public Integer getCertValidity() {
        return certValidity;
    }

    public void setCertValidity(Integer certValidity) {
        this.certValidity = certValidity;
    }

    /**
     * Creation time is a String, so no date format or time zone is enforced.
     */
    public String getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(String gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    /**
     * The key and signature algorithms are free strings. Nothing here checks that they match each
     * other or the key length.
     */
    public String getKeyAlg() {
        return keyAlg;
    }

    public void setKeyAlg(String keyAlg) {
        this.keyAlg = keyAlg;
    }

    public String getLicenseNumber() {
        return licenseNumber;
    }

    public void setLicenseNumber(String licenseNumber) {
        this.licenseNumber = licenseNumber;
    }

    /**
     * The license type is a raw Integer code, kept apart from the license number string, and
     * neither is checked against the other.
     */
    public Integer getLicenseType() {
        return licenseType;
    }

    public void setLicenseType(Integer licenseType) {
        this.licenseType = licenseType;
    }

    /**
     * Key length is an Integer and can be null. No minimum or allowed set of values is enforced.
     */
    public Integer getPrivateKeyLength() {
        return privateKeyLength;
    }

    public void setPrivateKeyLength(Integer privateKeyLength) {
        this.privateKeyLength = privateKeyLength;
    }

    public String getSignAlg() {
        return signAlg;
    }

    public void setSignAlg(String signAlg) {
        this.signAlg = signAlg;
    }

    public String getTempName() {
        return tempName;
    }

    public void setTempName(String tempName) {
        this.tempName = tempName;
    }

    public String getTempNo() {
        return tempNo;
    }

    public void setTempNo(String tempNo) {
        this.tempNo = tempNo;
    }

    /**
     * Template parameters are one opaque string that this class neither parses nor validates.
     */
    public String getTempParas() {
        return tempParas;
    }

    public void setTempParas(String tempParas) {
        this.tempParas = tempParas;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Integer getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(Integer userStatus) {
        this.userStatus = userStatus;
    }

    public Integer getUserType() {
        return userType;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    @Override
    public String toString() {
        // Strings are single-quoted and Integers are not, so a null string prints as 'null' while
        // a null Integer prints as bare null. Values that contain quotes are not escaped.
        return "IssueApplyInfo{" +
                "applyReason='" + applyReason + '\'' +
                ", applyStatus=" + applyStatus +
                ", certDn='" + certDn + '\'' +
                ", certValidity=" + certValidity +
                ", gmtCreate='" + gmtCreate + '\'' +
                ", keyAlg='" + keyAlg + '\'' +
                ", licenseNumber='" + licenseNumber + '\'' +
                ", licenseType=" + licenseType +
                ", privateKeyLength=" + privateKeyLength +
                ", signAlg='" + signAlg + '\'' +
                ", tempName='" + tempName + '\'' +
                ", tempNo='" + tempNo + '\'' +
                ", tempParas='" + tempParas + '\'' +
                ", userName='" + userName + '\'' +
                ", userStatus=" + userStatus +
                ", userType=" + userType +
                ", userCA='" + userCA + '\'' +
                '}';
    }
}
