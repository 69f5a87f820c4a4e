/*
 * Gathers in one flat object CA-level values such as caType and baseDn, certificate values such as
 * subject and issuer DN, serial number, signature algorithm and validity times, and key values
 * such as index, access code, size and public-key algorithm. It has only getters, setters and a
 * toString. No field is checked or derived from another, so whoever fills it must keep the values
 * consistent with each other.
 */
package com.ralvalor.pki.ca.securitymanager.dao.dto;

public class UserCaBaseDTO {

    /**
     * certPeriod, templatePeriod and validityPeriod are primitive ints, so an unset period reads
     * as 0 rather than null, and a reader cannot tell a missing period from a zero one.
     */
    private int certPeriod;

    /**
     * caType is a primitive int while CaDO.type is Integer, so passing a null Integer into
     * setCaType throws NullPointerException on unboxing.
     */
    private int caType;

    /**
     * certStatus, keyIndex, privateKeySize and publicKeyAlg are Integer wrappers and stay null
     * until set, so unboxing them without a check can throw.
     */
    private Integer certStatus;

    private String issueDn;

    private String subjectDn;

    private Integer keyIndex;

    /**
     * Key access code, held as given; toString prints it verbatim like every other field.
     */
    private String keyPwd;

    private Integer privateKeySize;

    private Integer publicKeyAlg;

    /**
     * userCaId and userCaCertId are two separate Long identifiers; nothing here ties one to the
     * other, so both must be set.
     */
    private Long userCaId;

    private Long userCaCertId;

    private String userCaName;

    private String userCaSn;

    private String signAlg;

    /**
     * Held as String, unlike the Date fields of CaCertDO, so parsing and formatting are left to
     * the code that fills or reads these values.
     */
    private String notBeforeTime;

    private String notAfterTime;

    private int templatePeriod;

    /**
     * Same name and type as CaDO.baseDn.
     */
    private String baseDn;

    private int validityPeriod;


    public int getCertPeriod() {
        return certPeriod;
    }

    public void setCertPeriod(int certPeriod) {
        this.certPeriod = certPeriod;
    }

    public int getTemplatePeriod() {
        return templatePeriod;
    }

    public void setTemplatePeriod(int templatePeriod) {
        this.templatePeriod = templatePeriod;
    }

    public int getCaType() {
        return caType;
    }

    public void setCaType(int caType) {
        this.caType = caType;
    }

    public Integer getCertStatus() {
        return certStatus;
    }

    public void setCertStatus(Integer certStatus) {
        this.certStatus = certStatus;
    }

    public String getIssueDn() {
        return issueDn;
    }

    public void setIssueDn(String issueDn) {
        this.issueDn = issueDn;
    }

    public String getSubjectDn() {
        return subjectDn;
    }

    public void setSubjectDn(String subjectDn) {
        this.subjectDn = subjectDn;
    }

    public Integer getKeyIndex() {
        return keyIndex;
    }

    public void setKeyIndex(Integer keyIndex) {
        this.keyIndex = keyIndex;
    }

    public String getKeyPwd() {
        return keyPwd;
    }

    public void setKeyPwd(String keyPwd) {
        this.keyPwd = keyPwd;
    }

    public Integer getPrivateKeySize() {
        return privateKeySize;
    }

    public void setPrivateKeySize(Integer privateKeySize) {
        this.privateKeySize = privateKeySize;
    }

    public Integer getPublicKeyAlg() {
        return publicKeyAlg;
    }

    public void setPublicKeyAlg(Integer publicKeyAlg) {
        this.publicKeyAlg = publicKeyAlg;
    }

    public Long getUserCaId() {
        return userCaId;
    }

    public void setUserCaId(Long userCaId) {
        this.userCaId = userCaId;
    }

    public Long getUserCaCertId() {
        return userCaCertId;
    }

    public void setUserCaCertId(Long userCaCertId) {
        this.userCaCertId = userCaCertId;
    }

    public String getUserCaName() {
        return userCaName;
    }

    public void setUserCaName(String userCaName) {
        this.userCaName = userCaName;
    }

    public String getUserCaSn() {
        return userCaSn;
    }

    public void setUserCaSn(String userCaSn) {
        this.userCaSn = userCaSn;
    }

    public String getSignAlg() {
        return signAlg;
    }

    public void setSignAlg(String signAlg) {
        this.signAlg = signAlg;
    }

    public String getNotBeforeTime() {
        return notBeforeTime;
    }

    public void setNotBeforeTime(String notBeforeTime) {
        this.notBeforeTime = notBeforeTime;
    }

    public String getNotAfterTime() {
        return notAfterTime;
    }

    public void setNotAfterTime(String notAfterTime) {
        this.notAfterTime = notAfterTime;
    }

    public int getValidityPeriod() {
        return validityPeriod;
    }

    public void setValidityPeriod(int validityPeriod) {
        this.validityPeriod = validityPeriod;
    }

    public String getBaseDn() {
        return baseDn;
    }

    public void setBaseDn(String baseDn) {
        this.baseDn = baseDn;
    }

    @Override
    public String toString() {
        // Prints all nineteen fields in declaration order; a null wrapper or String prints as the
        // text null.
        return "UserCaBaseDTO{" +
                "certPeriod=" + certPeriod +
                ", caType=" + caType +
                ", certStatus=" + certStatus +
                ", issueDn='" + issueDn + '\'' +
                ", subjectDn='" + subjectDn + '\'' +
                ", keyIndex=" + keyIndex +
                ", keyPwd='" + keyPwd + '\'' +
                ", privateKeySize=" + privateKeySize +
                ", publicKeyAlg=" + publicKeyAlg +
                ", userCaId=" + userCaId +
                ", userCaCertId=" + userCaCertId +
                ", userCaName='" + userCaName + '\'' +
                ", userCaSn='" + userCaSn + '\'' +
                ", signAlg='" + signAlg + '\'' +
                ", notBeforeTime='" + notBeforeTime + '\'' +
                ", notAfterTime='" + notAfterTime + '\'' +
                ", templatePeriod=" + templatePeriod +
                ", baseDn='" + baseDn + '\'' +
                ", validityPeriod=" + validityPeriod +
                '}';
    }
}
