/*
 * Holds one certificate template as a mutable bean. Each field has a plain getter and setter with
 * no checks, and toString renders every field for logs. Numeric codes are boxed Integers, so any
 * of them may be null when a template record omits it, and callers comparing them must handle that
 * before unboxing.
 */
package com.ralvalor.pki.ra.service.manager.template;

/**
 * Only the default constructor exists, so a template is built by calling setters one at a time,
 * and an instance stays half-filled until all needed setters have run.
 */
public class CertTempVO {

    //模版编号
    private String tempNo;
    //模版名称
    private String tempName;
    //模版类型（1：用户，2：设备（RA端不操作该类型））
    private Integer tempType;
    //校验策略（1：dn+公钥，2：公钥，3：无策略）
    private Integer checkStrategy;
    //签名算法（SM2WITHSM3/SHA256WITHRSA）
    private String signAlg;
    //私钥长度（1024/2048等）
    private Integer privateKeyLength;
    //模版扩展（json格式）
    private String tempParas;
    //模版状态（1：可用，2：禁用）
    private Integer tempStatus;
    //模版绑定证书类型（1：普通类型，2：设备类型，3：用户类型，4：中间CA类型，5：根CA）
    private Integer tempBound;
    //最大有效期（存储n年后对应的time值）如值为0，则无限制
    private Integer maxEffectiveTime;
    //证书模式（1：明文，2：密文）目前明文只有签名证书(暂时保留)
    private Integer certPatterm;
    //基础dn
    private String baseDn;
    //用户CA（sm2/rsa）
    private String userCa;

    public String getUserCa() {
        return userCa;
    }

    public void setUserCa(String userCa) {
        this.userCa = userCa;
    }

    public String getBaseDn() {
        return baseDn;
    }

    public void setBaseDn(String baseDn) {
        this.baseDn = baseDn;
    }

    public Integer getCertPatterm() {
        return certPatterm;
    }

    public void setCertPatterm(Integer certPatterm) {
        this.certPatterm = certPatterm;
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

    public Integer getTempType() {
        return tempType;
    }

    public void setTempType(Integer tempType) {
        this.tempType = tempType;
    }

    /**
     * Returns the template extension as the raw JSON text that was set; nothing here parses or
     * validates it.
     */
    public String getTempParas() {
        return tempParas;
    }

    public void setTempParas(String tempParas) {
        this.tempParas = tempParas;
    }

    public Integer getCheckStrategy() {
        return checkStrategy;
    }

    public void setCheckStrategy(Integer checkStrategy) {
        this.checkStrategy = checkStrategy;
    }

    public String getSignAlg() {
        return signAlg;
    }

    public void setSignAlg(String signAlg) {
        this.signAlg = signAlg;
    }

    public Integer getTempStatus() {
        return tempStatus;
    }

    public void setTempStatus(Integer tempStatus) {
        this.tempStatus = tempStatus;
    }

    public Integer getTempBound() {
        return tempBound;
    }

    public void setTempBound(Integer tempBound) {
        this.tempBound = tempBound;
    }

    /**
     * Returns null when the value was never set, which is not the same as a stored 0 meaning no
     * limit, so callers must check for null before treating the value as a time.
     */
    public Integer getMaxEffectiveTime() {
        return maxEffectiveTime;
    }

    public void setMaxEffectiveTime(Integer maxEffectiveTime) {
        this.maxEffectiveTime = maxEffectiveTime;
    }

    public Integer getPrivateKeyLength() {
        return privateKeyLength;
    }

    public void setPrivateKeyLength(Integer privateKeyLength) {
        this.privateKeyLength = privateKeyLength;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes and Integers are not, so a null String prints as
        // 'null' while a null Integer prints as bare null; tempParas is printed in full, so large
        // JSON makes long log lines.
        return "CertTempVO{" +
                "tempNo='" + tempNo + '\'' +
                ", tempName='" + tempName + '\'' +
                ", tempType=" + tempType +
                ", checkStrategy=" + checkStrategy +
                ", signAlg='" + signAlg + '\'' +
                ", privateKeyLength=" + privateKeyLength +
                ", tempParas='" + tempParas + '\'' +
                ", tempStatus=" + tempStatus +
                ", tempBound=" + tempBound +
                ", maxEffectiveTime=" + maxEffectiveTime +
                ", certPatterm=" + certPatterm +
                ", baseDn='" + baseDn + '\'' +
                ", userCa='" + userCa + '\'' +
                '}';
    }
}
