/*
 * Carries one template's settings as a mutable bean: the id, code and name, type and status
 * numbers, signing and key algorithms, key size, maximum validity and a free-form parameter
 * string. It also records the base DN, the CA label and the CA id linked to that template. Every
 * field has a plain getter and setter with no validation or derived values, so callers may fill
 * and read them in any order.
 */
package com.ralvalor.pki.ra.manager.sdk.business;

/**
 * @ClassName: SynTempInfo
 */
public class SynTempInfo {
    /**
     * The primitive fields id, type, status, bound, keySize and maxValidity read as 0 until set,
     * so an unset value cannot be told apart from a real 0.
     */
    private long id;
    private String code;
    private String name;
    private int type;
    private String signAlg;
    private int status;
    private int bound;
    private String temParas;
    private int keySize;
    private String keyAlg;
    private int maxValidity;
    /**
     * certPatterm starts as null because it is an Integer, so unboxing getCertPatterm() into an
     * int without a null check throws NullPointerException.
     */
    private Integer certPatterm;

    private String baseDn;

    private String userCA;

    /**
     * caId is a nullable Long, unlike the primitive long id, so the two ids follow different rules
     * for an absent value.
     */
    private Long caId;

    public Long getCaId() {
        return caId;
    }
    public void setCaId(Long caId) {
        this.caId = caId;
    }

    /**
     * 模板CA
     */
    public String getUserCA() {
        return userCA;
    }

    public void setUserCA(String userCA) {
        this.userCA = userCA;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSignAlg() {
        return signAlg;
    }

    public void setSignAlg(String signAlg) {
        this.signAlg = signAlg;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getBound() {
        return bound;
    }

    public void setBound(int bound) {
        this.bound = bound;
    }

    public String getTemParas() {
        return temParas;
    }

    public void setTemParas(String temParas) {
        this.temParas = temParas;
    }

    public int getKeySize() {
        return keySize;
    }

    public void setKeySize(int keySize) {
        this.keySize = keySize;
    }

    public String getKeyAlg() {
        return keyAlg;
    }

    public void setKeyAlg(String keyAlg) {
        this.keyAlg = keyAlg;
    }

    public int getMaxValidity() {
        return maxValidity;
    }

    public void setMaxValidity(int maxValidity) {
        this.maxValidity = maxValidity;
    }


}
