/*
 * Carries the data of one certificate update application between layers: the applicant and
 * licence, the chosen template and its parameters, the new subject DN and algorithms, the DN and
 * validity dates of the certificate being replaced, and the status, serial numbers and system
 * details of the request. Each field is private and is reached only through a getter and setter
 * pair that stores or returns the reference as given, with no validation or conversion, so null
 * and empty values pass straight through. Instances are mutable and unsynchronised, so filling one
 * object from several threads at once is not coordinated here.
 */
package com.ralvalor.pki.ra.service.manager.certapply.bean;

/**
 * 更新证书申请
 */
public class UpdateApplyVO {
    /**
     * 用户id
     */
    private Long userId;

    /**
     * 用户名
     */
    private String userName;

    /**
     * 用户类型
     */
    private Integer userType;

    /**
     * 用户状态
     */
    private Integer userStatus;

    /**
     * 证照类型
     */
    private Integer licenseType;

    /**
     * 证照号
     */
    private String licenseNumber;

    /**
     * 模板id
     */
    private Long tempId;

    /**
     * 模板编号
     */
    private String tempNo;

    /**
     * 模板名称
     */
    private String tempName;

    /**
     * 模板参数
     */
    private String tempParas;

    /**
     * 证书dn
     */
    private String certDn;
    /**
     * Together with the two fields below, this describes the certificate being replaced, while
     * certDn holds the DN to issue; the upper-case field is reached only through getOldCertDn and
     * setOldCertDn.
     */
    private String OldCertDn;
    /**
     * Both old validity bounds are kept as text in whatever format the caller supplies; nothing in
     * this class parses or compares them.
     */
    private String oldNotBefore;
    private String oldNotAfter;
    /**
     * Algorithm names are free text, and privateKeyLength is stored separately without any check
     * against keyAlg.
     */
    private String signAlg;
    private String keyAlg;

    /**
     * 密钥长度
     */
    private Integer privateKeyLength;

    /**
     * 证书有效期
     */
    private Integer certValidity;

    /**
     * 证书剩余有效期
     */
    private Integer leftValidity;

    /**
     * 申请理由
     */
    private String applyReason;


    /**
     * 申请类型
     */
    private Integer applyType;

    /**
     * 申请状态
     */
    private Integer applyStatus;

    /**
     * 签名证书生效时间
     */
    private String effectiveTime;

    /**
     * 签名证书失效时间
     */
    private String failureTime;

    /**
     * 是否更新密钥
     */
    private boolean updateKey;

    /**
     * 创建时间
     */
    private String gmtCreate;

    /**
     * 签名证书序列号
     */
    private String signSn;

    /**
     * 加密证书序列号
     */
    private String encSn;

    /**
     * 系统名称ID
     */
    private String systemFlag;
    
    /**
     * 证书模式
     */
    private Integer certPatterm;
    
    /**
     * 系统名称
     */
    private String systemName;
    
    /**
     * CA类型
     */
    private String userCA;

    /**
     * userCA, systemName and certPatterm are plain pass-through properties like the rest of the
     * bean.
     */
    public String getUserCA() {
		return userCA;
	}

	public void setUserCA(String userCA) {
		this.userCA = userCA;
	}

	public String getSystemName() {
		return systemName;
	}

	public void setSystemName(String systemName) {
		this.systemName = systemName;
	}

	/**
	 * The property name keeps the spelling certPatterm, so any mapping by name, such as JSON keys
	 * or bean copying, must use exactly that spelling.
	 */
	public Integer getCertPatterm() {
		return certPatterm;
	}

	public void setCertPatterm(Integer certPatterm) {
		this.certPatterm = certPatterm;
	}

	/**
     * Get 系统名称ID
     */
    public String getSystemFlag() {
        // Returns the identifier exactly as set; systemName holds a separate name, and nothing
        // here keeps the two consistent.
        return systemFlag;
    }

    /**
     * Set 系统名称ID
     */
    public void setSystemFlag(String systemFlag) {
        this.systemFlag = systemFlag;
    }


    /**
     * 获取用户id
     */
    public Long getUserId() {
        // Long and Integer fields start as null, so a caller that unboxes an unset value, for
        // example userId or applyStatus, gets a NullPointerException.
        return userId;
    }

    /**
     * 设置用户id
     */
    public void setUserId(Long userId) {
        this.userId = userId;
    }

    /**
     * 获取用户名
     */
    public String getUserName() {
        return userName;
    }

    /**
     * 设置用户名
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * 获取用户类型
     */
    public Integer getUserType() {
        return userType;
    }

    /**
     * 设置用户类型
     */
    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    /**
     * 获取用户状态
     */
    public Integer getUserStatus() {
        return userStatus;
    }

    /**
     * 设置用户状态
     */
    public void setUserStatus(Integer userStatus) {
        this.userStatus = userStatus;
    }

    /**
     * 获取证照类型
     */
    public Integer getLicenseType() {
        return licenseType;
    }

    /**
     * 设置证照类型
     */
    public void setLicenseType(Integer licenseType) {
        this.licenseType = licenseType;
    }

    /**
     * 获取证照号
     */
    public String getLicenseNumber() {
        return licenseNumber;
    }

    /**
     * 设置证照号
     */
    public void setLicenseNumber(String licenseNumber) {
        this.licenseNumber = licenseNumber;
    }

    /**
     * 获取模板id
     */
    public Long getTempId() {
        return tempId;
    }

    /**
     * 设置模板id
     */
    public void setTempId(Long tempId) {
        this.tempId = tempId;
    }

    /**
     * 获取模板编号
     */
    public String getTempNo() {
        return tempNo;
    }

    /**
     * 设置模板编号
     */
    public void setTempNo(String tempNo) {
        this.tempNo = tempNo;
    }

    /**
     * 获取模板名称
     */
    public String getTempName() {
        return tempName;
    }

    /**
     * 设置模板名称
     */
    public void setTempName(String tempName) {
        this.tempName = tempName;
    }

    public String getTempParas() {
        // The template parameters are one opaque string; nothing in this class splits, parses or
        // validates it.
        return tempParas;
    }

    public void setTempParas(String tempParas) {
        this.tempParas = tempParas;
    }

    /**
     * 获取证书dn
     */
    public String getCertDn() {
        return certDn;
    }

    /**
     * 设置证书dn
     */
    public void setCertDn(String certDn) {
        this.certDn = certDn;
    }

    /**
     * 获取签名算法
     */
    public String getSignAlg() {
        return signAlg;
    }

    /**
     * 设置签名算法
     */
    public void setSignAlg(String signAlg) {
        this.signAlg = signAlg;
    }

    /**
     * 获取密钥长度
     */
    public Integer getPrivateKeyLength() {
        return privateKeyLength;
    }

    /**
     * 设置密钥长度
     */
    public void setPrivateKeyLength(Integer privateKeyLength) {
        this.privateKeyLength = privateKeyLength;
    }

    /**
     * 获取证书有效期
     */
    public Integer getCertValidity() {
        // certValidity and leftValidity are independent integers: no relation between them is
        // enforced, and this class fixes no unit for either.
        return certValidity;
    }

    /**
     * 设置证书有效期
     */
    public void setCertValidity(Integer certValidity) {
        this.certValidity = certValidity;
    }

    /**
     * 获取证书剩余有效期
     */
    public Integer getLeftValidity() {
        return leftValidity;
    }

    /**
     * 设置证书剩余有效期
     */
    public void setLeftValidity(Integer leftValidity) {
        this.leftValidity = leftValidity;
    }

    /**
     * 获取申请理由
     */
    public String getApplyReason() {
        return applyReason;
    }

    /**
     * 设置申请理由
     */
    public void setApplyReason(String applyReason) {
        this.applyReason = applyReason;
    }

    /**
     * 获取申请类型
     */
    public Integer getApplyType() {
        return applyType;
    }

    /**
     * 设置申请类型
     */
    public void setApplyType(Integer applyType) {
        this.applyType = applyType;
    }

    /**
     * 获取申请状态
     */
    public Integer getApplyStatus() {
        return applyStatus;
    }

    /**
     * 设置申请状态
     */
    public void setApplyStatus(Integer applyStatus) {
        this.applyStatus = applyStatus;
    }

    /**
     * 获取签名证书生效时间
     */
    public String getEffectiveTime() {
        // Start and end times of the signing certificate are strings, so an effectiveTime later
        // than failureTime is accepted without complaint.
        return effectiveTime;
    }

    /**
     * 设置签名证书生效时间
     */
    public void setEffectiveTime(String effectiveTime) {
        this.effectiveTime = effectiveTime;
    }

    /**
     * 获取签名证书失效时间
     */
    public String getFailureTime() {
        return failureTime;
    }

    /**
     * 设置签名证书失效时间
     */
    public void setFailureTime(String failureTime) {
        this.failureTime = failureTime;
    }

    /**
     * 获取是否更新密钥
     */
    public boolean isUpdateKey() {
        // updateKey is a primitive boolean, so an unset flag reads as false rather than null, and
        // the is-prefixed getter makes bean tools expose it as the property updateKey.
        return updateKey;
    }

    /**
     * 设置是否更新密钥
     */
    public void setUpdateKey(boolean updateKey) {
        this.updateKey = updateKey;
    }

    /**
     * 获取创建时间
     */
    public String getGmtCreate() {
        // The creation time is also stored as text in the format supplied by whoever fills the
        // bean.
        return gmtCreate;
    }

    /**
     * 设置创建时间
     */
    public void setGmtCreate(String gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    /**
     * 获取签名证书序列号
     */
    public String getSignSn() {
        // The signing and encryption serial numbers are stored independently; nothing here ties
        // either one to certDn or to the other.
        return signSn;
    }

    /**
     * 设置签名证书序列号
     */
    public void setSignSn(String signSn) {
        this.signSn = signSn;
    }

    /**
     * 获取加密证书序列号
     */
    public String getEncSn() {
        return encSn;
    }

    /**
     * 设置加密证书序列号
     */
    public void setEncSn(String encSn) {
        this.encSn = encSn;
    }

    /**
     * keyAlg sits apart from the other accessors but behaves the same way: a direct read and write
     * with no checks.
     */
    public String getKeyAlg() {
        return keyAlg;
    }

    public void setKeyAlg(String keyAlg) {
        this.keyAlg = keyAlg;
    }

    /**
     * Bean introspection takes the property name oldCertDn from these accessor names, while tools
     * that read fields directly see OldCertDn instead.
     */
    public String getOldCertDn() {
        return OldCertDn;
    }

    public void setOldCertDn(String oldCertDn) {
        // The parameter differs from the field only in letter case, so the unqualified name on the
        // left resolves to the field without a this qualifier.
        OldCertDn = oldCertDn;
    }

	public String getOldNotBefore() {
		return oldNotBefore;
	}

	public void setOldNotBefore(String oldNotBefore) {
		// Because neither bound is parsed, setting an oldNotBefore later than oldNotAfter is
		// stored as given.
		this.oldNotBefore = oldNotBefore;
	}

	public String getOldNotAfter() {
		return oldNotAfter;
	}

	public void setOldNotAfter(String oldNotAfter) {
		// The old end date is independent of leftValidity; the class does not recompute one from
		// the other.
		this.oldNotAfter = oldNotAfter;
	}
	
    
}
