/*
 * Joins a user, the user's two certificate serials, the template used, the requested certificate
 * parameters and the application's type, status, reason and creation time into one flat object. It
 * also carries the name and flag of the owning system. All numeric fields are boxed, so null means
 * a value was never filled. Accessors store and return values unchanged. toString prints most
 * fields for logging.
 */
package com.ralvalor.pki.ra.manager.dto;

import java.sql.Timestamp;

/**
 * 撤销证书列表
 */
public class RevokeApplyDTO {
    //	用户id
    private Long userId;

    // 用户姓名
    private String userName;

    //	证书sn
    private String signSn;

    //	加密证书sn
    private String encSn;

    //	用户类型
    private Integer userType;

    //	用户状态
    private Integer userStatus;

    //	证件类型
    private Integer licenseType;

    //	证件编号
    private String licenseNumber;

    //	关联的模板id
    private Long tempId;

    //	模板编号
    private String tempNo;

    //	模板名称
    private String tempName;

    //	证书参数
    private String tempParas;

    //	证书主体
    private String certDn;

    //	签名算法
    private String signAlg;

    //	密钥长度
    private Integer privateKeyLength;

    //	证书有效期
    private Integer certValidity;

    //	申请理由
    private String applyReason;

    //	申请类型    1:首次申请   2:更新申请   3:补办申请   4:注销申请
    private Integer applyType;

    //	申请状态      0:待审批   1:待生效   2:已生效   3:拒绝申请   4:吊销证书
    private Integer applyStatus;

    //	吊销原因
    private Integer revokeReason;

    //	创建时间
    private Timestamp gmtCreate;
    
    /**
     * Together with systemName, this pairs a system flag with its name, the same pair SystemInfo
     * holds.
     */
    private String systemFlag;
    
    private String systemName;
    
    public String getSystemName() {
		return systemName;
	}

	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

	public String getSystemFlag() {
		return systemFlag;
	}

	public void setSystemFlag(String systemFlag) {
		this.systemFlag = systemFlag;
	}

	public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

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

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Integer getUserType() {
        return userType;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    public Integer getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(Integer userStatus) {
        this.userStatus = userStatus;
    }

    public Integer getLicenseType() {
        return licenseType;
    }

    public void setLicenseType(Integer licenseType) {
        this.licenseType = licenseType;
    }

    public String getLicenseNumber() {
        return licenseNumber;
    }

    public void setLicenseNumber(String licenseNumber) {
        this.licenseNumber = licenseNumber;
    }

    public Long getTempId() {
        return tempId;
    }

    public void setTempId(Long tempId) {
        this.tempId = tempId;
    }

    public String getTempNo() {
        return tempNo;
    }

    public void setTempNo(String tempNo) {
        this.tempNo = tempNo;
    }

    public String getTempName() {
        return tempName;
    }

    public void setTempName(String tempName) {
        this.tempName = tempName;
    }

    public String getTempParas() {
        return tempParas;
    }

    public void setTempParas(String tempParas) {
        this.tempParas = tempParas;
    }

    public String getCertDn() {
        return certDn;
    }

    public void setCertDn(String certDn) {
        this.certDn = certDn;
    }

    public String getSignAlg() {
        return signAlg;
    }

    public void setSignAlg(String signAlg) {
        this.signAlg = signAlg;
    }

    public Integer getPrivateKeyLength() {
        return privateKeyLength;
    }

    public void setPrivateKeyLength(Integer privateKeyLength) {
        this.privateKeyLength = privateKeyLength;
    }

    public Integer getCertValidity() {
        return certValidity;
    }

    public void setCertValidity(Integer certValidity) {
        this.certValidity = certValidity;
    }

    public String getApplyReason() {
        return applyReason;
    }

    public void setApplyReason(String applyReason) {
        this.applyReason = applyReason;
    }

    /**
     * The field comment lists codes 1 to 4. A null return means the type was never set.
     */
    public Integer getApplyType() {
        return applyType;
    }

    public void setApplyType(Integer applyType) {
        this.applyType = applyType;
    }

    /**
     * Code 4 marks a revoked certificate. Callers comparing codes must unbox with care, because
     * this can return null.
     */
    public Integer getApplyStatus() {
        return applyStatus;
    }

    public void setApplyStatus(Integer applyStatus) {
        this.applyStatus = applyStatus;
    }

    /**
     * This is an integer reason code, separate from the free-text applyReason.
     */
    public Integer getRevokeReason() {
        return revokeReason;
    }

    public void setRevokeReason(Integer revokeReason) {
        this.revokeReason = revokeReason;
    }

    public Timestamp getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(Timestamp gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    @Override
    public String toString() {
        // Prints every field except systemFlag and systemName, so those two never appear in this
        // output. Null strings print as 'null' inside quotes.
        return "RevokeApplyDTO{" +
                "userId=" + userId +
                ", userName='" + userName + '\'' +
                ", signSn='" + signSn + '\'' +
                ", encSn='" + encSn + '\'' +
                ", userType=" + userType +
                ", userStatus=" + userStatus +
                ", licenseType=" + licenseType +
                ", licenseNumber='" + licenseNumber + '\'' +
                ", tempId=" + tempId +
                ", tempNo='" + tempNo + '\'' +
                ", tempName='" + tempName + '\'' +
                ", tempParas='" + tempParas + '\'' +
                ", certDn='" + certDn + '\'' +
                ", signAlg='" + signAlg + '\'' +
                ", privateKeyLength=" + privateKeyLength +
                ", certValidity=" + certValidity +
                ", applyReason='" + applyReason + '\'' +
                ", applyType=" + applyType +
                ", applyStatus=" + applyStatus +
                ", revokeReason=" + revokeReason +
                ", gmtCreate=" + gmtCreate +
                '}';
    }
}
