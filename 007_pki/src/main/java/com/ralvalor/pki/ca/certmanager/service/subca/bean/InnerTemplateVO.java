/*
 * Holds the attributes of one certificate template as a plain mutable bean with no logic beyond
 * getters and setters. Algorithms appear twice, as a code (signAlg, keyAlg) and as a display
 * string (signAlgStr, keyAlgStr). Nothing here keeps each pair consistent, so whoever fills the
 * bean must set both.
 */
package com.ralvalor.pki.ca.certmanager.service.subca.bean;

import java.util.List;
import java.util.Map;

/**
 * 模板的属性值
 */
public class InnerTemplateVO {
    /**
     * The id is a primitive long, so an unset id reads as 0 rather than null, unlike the Integer
     * fields below.
     */
    private long id;
    private String code;
    private String tempName;
    private String issueCertDn;
    private String signAlg;
    private String signAlgStr;
    /**
     * Integer rather than int, so keyAlg, keySize and maxValidity read as null until they are set.
     */
    private Integer keyAlg;
    private String keyAlgStr;
    private Integer keySize;
    private Integer maxValidity;
    /**
     * Holds extra template parameters, each entry a map of string keys to string values. The
     * setter stores the list and the getter returns it by reference, so changes made through
     * either are seen by the bean.
     */
    private List<Map<String ,String>> temParas;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTempName() {
        return tempName;
    }

    public void setTempName(String tempName) {
        this.tempName = tempName;
    }

    public String getSignAlg() {
        return signAlg;
    }

    public void setSignAlg(String signAlg) {
        this.signAlg = signAlg;
    }

    public Integer getKeyAlg() {
        return keyAlg;
    }

    public void setKeyAlg(Integer keyAlg) {
        this.keyAlg = keyAlg;
    }

    public Integer getKeySize() {
        return keySize;
    }

    public void setKeySize(Integer keySize) {
        this.keySize = keySize;
    }

    public Integer getMaxValidity() {
        return maxValidity;
    }

    public void setMaxValidity(Integer maxValidity) {
        this.maxValidity = maxValidity;
    }

    public List<Map<String, String>> getTemParas() {
        return temParas;
    }

    public void setTemParas(List<Map<String, String>> temParas) {
        this.temParas = temParas;
    }

    public String getSignAlgStr() {
        return signAlgStr;
    }

    public void setSignAlgStr(String signAlgStr) {
        this.signAlgStr = signAlgStr;
    }

    public String getKeyAlgStr() {
        return keyAlgStr;
    }

    public void setKeyAlgStr(String keyAlgStr) {
        this.keyAlgStr = keyAlgStr;
    }

    public String getIssueCertDn() {
        return issueCertDn;
    }

    public void setIssueCertDn(String issueCertDn) {
        this.issueCertDn = issueCertDn;
    }
}
