/*
 * Holds one recovery apply record as a mutable bean. Each of its thirteen fields is a nullable
 * wrapper or String. A setter stores its value with no checks, defaults or conversion, and the
 * matching getter returns it unchanged. toString renders every field in declaration order, ending
 * with userCA, for logging. Because equals and hashCode are not overridden, two beans with
 * identical contents are still unequal unless they are the same object.
 */
package com.ralvalor.pki.ra.service.manager.certapply.bean;

public class RecoveryApplyInfo {
    private String applyReason ;
    /**
     * An Integer rather than an int, so an unset status stays null. Unboxing it into an int, for
     * example in a switch or comparison, throws NullPointerException; the same holds for
     * certValidity and privateKeyLength.
     */
    private Integer applyStatus ;
    private String certDn ;
    private Integer certValidity;
    private String encSn;
    /**
     * Kept as a String. This class neither parses nor formats it, so its format is whatever the
     * setter received.
     */
    private String gmtCreate;
    private Integer privateKeyLength;
    private String signAlg;
    private String signSn;
    private String tempName;
    private String tempNo;
    private String tempParas;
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

    public Integer getCertValidity() {
        return certValidity;
    }

    public void setCertValidity(Integer certValidity) {
        this.certValidity = certValidity;
    }

    public String getEncSn() {
        return encSn;
    }

    public void setEncSn(String encSn) {
        this.encSn = encSn;
    }

    public String getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(String gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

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

    public String getSignSn() {
        return signSn;
    }

    public void setSignSn(String signSn) {
        this.signSn = signSn;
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

    public String getTempParas() {
        return tempParas;
    }

    public void setTempParas(String tempParas) {
        this.tempParas = tempParas;
    }

    @Override
    public String toString() {
        // An unset field prints as the word null. For example, a bean with only applyReason set to
        // lost yields RecoveryApplyInfo{applyReason='lost', applyStatus=null, certDn='null', ...}.
        // String fields are wrapped in single quotes; Integer fields are not.
        final StringBuilder sb = new StringBuilder("RecoveryApplyInfo{");
        sb.append("applyReason='").append(applyReason).append('\'');
        sb.append(", applyStatus=").append(applyStatus);
        sb.append(", certDn='").append(certDn).append('\'');
        sb.append(", certValidity=").append(certValidity);
        sb.append(", encSn='").append(encSn).append('\'');
        sb.append(", gmtCreate='").append(gmtCreate).append('\'');
        sb.append(", privateKeyLength=").append(privateKeyLength);
        sb.append(", signAlg='").append(signAlg).append('\'');
        sb.append(", signSn='").append(signSn).append('\'');
        sb.append(", tempName='").append(tempName).append('\'');
        sb.append(", tempNo='").append(tempNo).append('\'');
        sb.append(", tempParas='").append(tempParas).append('\'');
        // Unlike the other entries, this separator is a comma with no space after it, so the tail
        // reads tempParas='p',userCA='x'}.
        sb.append(",userCA='").append(userCA).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
