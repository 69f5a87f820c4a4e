/*
 * Holds one certificate template: its code, name, signing and key algorithms, key size, maximum
 * validity, and a list of parameter maps. The bean only stores values; none of its getters or
 * setters checks or converts anything.
 */
package com.ralvalor.pki.ca.certmanager.service.subca.bean;

import java.util.List;
import java.util.Map;

public class InnerTemplateVO {

    /**
     * A primitive long, so an unset id reads as 0 rather than null, unlike the boxed numeric
     * fields below.
     */
    private long id;
    /**
     * 模板编号(证书类型)
     */
    private String code;

    /**
     * 模板名称
     */
    private String tempName;

    /**
     * The signing algorithm is kept as a String, but the key algorithm is an Integer; each has a
     * matching *Str field alongside it.
     */
    private String signAlg;

    private String signAlgStr;

    private Integer keyAlg;

    private String keyAlgStr;

    private Integer keySize;

    /**
     * Boxed Integer, so it stays null until set.
     */
    private Integer maxValidity;

    /**
     * Each map holds string keys and values; the list is not copied on set or get, so callers
     * share the same list object.
     */
    private List<Map<String, String>> temParas;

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
}
