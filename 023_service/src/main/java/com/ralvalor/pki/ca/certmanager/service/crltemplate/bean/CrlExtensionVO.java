/*
 * Holds one CRL extension of a template as an OID string, its value, and a criticality flag stored
 * as 0 or 1. The nested ExtensionInputEnum gives those flag values as YES=1 and NO=0. Validation
 * requires a non-empty OID and a non-null flag within 0..1, while the value may stay null.
 */
package com.ralvalor.pki.ca.certmanager.service.crltemplate.bean;

import java.io.Serializable;

import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotEmpty;
import org.hibernate.validator.constraints.Range;

/**
 * 【CRL 模板中的 extension 中的实体类】
 *
 */
public class CrlExtensionVO implements Serializable {

    @NotEmpty
    private String extenOid;

    private String extenValue;

    @NotNull
    @Range(min = 0, max = 1)
    private Integer isCritical;

    public CrlExtensionVO() {
    }

    /**
     * Runs no validation, so a flag such as 2 is caught only when the bean is validated.
     */
    public CrlExtensionVO(String extenOid, String extenValue, Integer isCritical) {
        this.extenOid = extenOid;
        this.extenValue = extenValue;
        this.isCritical = isCritical;
    }

    public String getExtenOid() {
        return extenOid;
    }

    public void setExtenOid(String extenOid) {
        this.extenOid = extenOid;
    }

    public String getExtenValue() {
        return extenValue;
    }

    public void setExtenValue(String extenValue) {
        this.extenValue = extenValue;
    }

    public Integer getIsCritical() {
        return isCritical;
    }

    public void setIsCritical(Integer isCritical) {
        this.isCritical = isCritical;
    }

    public enum ExtensionInputEnum {

        YES(1),

        NO(0);

        public int value;

        ExtensionInputEnum(int i) {
            value = i;
        }
    }
}
