/*
 * Serializable carrier for a CA's id, name, type, key algorithm, subject DN and signature
 * algorithm, exposed only through getters and setters.
 */
package com.ralvalor.pki.ca.securitymanager.dao.dto;

import java.io.Serializable;

public class UserCaDTO implements Serializable {
    /**
     * Fixed at 1L, so Java serialization treats every layout of this class as the same version.
     */
    private static final long serialVersionUID = 1L;

    private Long userCaId;
    private String userCaName;
    /**
     * caType is Integer here but int in UserCaBaseDTO, so copying a null from this field into that
     * one throws on unboxing.
     */
    private Integer caType;
    private Integer keyAlg;
    private String subjectDn;
    private String signAlg;

    public Long getUserCaId() {
        return userCaId;
    }

    public void setUserCaId(Long userCaId) {
        this.userCaId = userCaId;
    }

    public String getUserCaName() {
        return userCaName;
    }

    public void setUserCaName(String userCaName) {
        this.userCaName = userCaName;
    }

    public Integer getCaType() {
        return caType;
    }

    public void setCaType(Integer caType) {
        this.caType = caType;
    }

    public String getSubjectDn() {
        return subjectDn;
    }

    public void setSubjectDn(String subjectDn) {
        this.subjectDn = subjectDn;
    }

    public Integer getKeyAlg() {
        return keyAlg;
    }

    public void setKeyAlg(Integer keyAlg) {
        this.keyAlg = keyAlg;
    }

    public String getSignAlg() {
        return signAlg;
    }

    public void setSignAlg(String signAlg) {
        this.signAlg = signAlg;
    }
}
