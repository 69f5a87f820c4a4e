/*
 * Mutable bean for one operator certificate record: its DN, sign and enc serial numbers, admin
 * type, template number, key and algorithm settings, role info, status, validity and two time
 * strings. Every field has a public getter and setter, and the class has only the implicit
 * no-argument constructor. Instances therefore start empty and are filled field by field. No field
 * is checked here or derived from another.
 */
package com.ralvalor.pki.ra.service.manager.operator.bean;

public class OperatorCertVO {

    /**
     * The numeric fields use wrapper types (Long, Integer), so an unset value is null, and
     * unboxing it into a primitive throws NullPointerException.
     */
    private Long id;
    /**
     * Kept as free text; nothing here parses or normalises the DN.
     */
    private String certDn;

    private String signCertSn;

    private String encCertSn;

    private Integer adminType;

    private String managerTempNo;

    private Integer privateKeyLength;

    private String publicKeyAlg;

    private String signAlg;

    private String roleInfo;

    private Integer certStatus;

    /**
     * Stored exactly as given; this class fixes no unit or range for the validity value.
     */
    private Integer certValidity;

    /**
     * Both times are plain strings with no format or ordering check, so nothing guarantees that
     * effectiveTime comes before failureTime.
     */
    private String effectiveTime;

    private String failureTime;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCertDn() {
        return certDn;
    }

    public void setCertDn(String certDn) {
        this.certDn = certDn;
    }

    public String getSignCertSn() {
        return signCertSn;
    }

    public void setSignCertSn(String signCertSn) {
        this.signCertSn = signCertSn;
    }

    public String getEncCertSn() {
        return encCertSn;
    }

    public void setEncCertSn(String encCertSn) {
        this.encCertSn = encCertSn;
    }

    public Integer getAdminType() {
        return adminType;
    }

    public void setAdminType(Integer adminType) {
        this.adminType = adminType;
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

    public String getRoleInfo() {
        return roleInfo;
    }

    public void setRoleInfo(String roleInfo) {
        this.roleInfo = roleInfo;
    }

    public Integer getCertStatus() {
        return certStatus;
    }

    public void setCertStatus(Integer certStatus) {
        this.certStatus = certStatus;
    }

    public Integer getCertValidity() {
        return certValidity;
    }

    public void setCertValidity(Integer certValidity) {
        this.certValidity = certValidity;
    }

    public String getEffectiveTime() {
        return effectiveTime;
    }

    public void setEffectiveTime(String effectiveTime) {
        this.effectiveTime = effectiveTime;
    }

    public String getFailureTime() {
        return failureTime;
    }

    public void setFailureTime(String failureTime) {
        this.failureTime = failureTime;
    }

    public String getManagerTempNo() {
        return managerTempNo;
    }

    public void setManagerTempNo(String managerTempNo) {
        this.managerTempNo = managerTempNo;
    }

    public String getPublicKeyAlg() {
        return publicKeyAlg;
    }

    public void setPublicKeyAlg(String publicKeyAlg) {
        this.publicKeyAlg = publicKeyAlg;
    }
}
