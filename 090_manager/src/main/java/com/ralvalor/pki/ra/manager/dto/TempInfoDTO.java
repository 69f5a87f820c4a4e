/*
 * Carries seven template and certificate parameters whose names match fields of IssueApplyDTO, and
 * puts Bean Validation constraints on four of them. The constraints are only annotations: neither
 * constructor nor any setter checks them, so they take effect only when a validator is run on the
 * object.
 */
package com.ralvalor.pki.ra.manager.dto;

import javax.validation.constraints.Min;

import org.hibernate.validator.constraints.NotBlank;

public class TempInfoDTO {
    /**
     * This Hibernate constraint fails on null, on an empty string and on whitespace-only text such
     * as "  ".
     */
    @NotBlank
    private String tempNo;
    @NotBlank
    private String signAlg;
    /**
     * Fails for 0 or any negative value, but a null value counts as valid, so a missing key length
     * or validity passes this check.
     */
    @Min(1)
    private Integer privateKeyLength;
    @Min(1)
    private Integer certValidity;
    /**
     * These three have no constraints, so they may be null or empty after validation.
     */
    private String tempParas;
    private String applyReason;
    private String baseDn;

    public TempInfoDTO() {
    }

    /**
     * Arguments are matched by position only, and five of them are Strings, so callers must follow
     * the order tempNo, signAlg, privateKeyLength, certValidity, tempParas, applyReason, baseDn;
     * no values are validated here.
     */
    public TempInfoDTO(String tempNo, String signAlg, Integer privateKeyLength, Integer certValidity, String tempParas, String applyReason, String baseDn) {
        this.tempNo = tempNo;
        this.signAlg = signAlg;
        this.privateKeyLength = privateKeyLength;
        this.certValidity = certValidity;
        this.tempParas = tempParas;
        this.applyReason = applyReason;
        this.baseDn = baseDn;
    }

    public String getBaseDn() {
        return baseDn;
    }

    public void setBaseDn(String baseDn) {
        this.baseDn = baseDn;
    }

    public String getTempNo() {
        return tempNo;
    }

    public void setTempNo(String tempNo) {
        this.tempNo = tempNo;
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

    public String getTempParas() {
        return tempParas;
    }

    public void setTempParas(String tempParas) {
        this.tempParas = tempParas;
    }

    public String getApplyReason() {
        return applyReason;
    }

    public void setApplyReason(String applyReason) {
        this.applyReason = applyReason;
    }
}
