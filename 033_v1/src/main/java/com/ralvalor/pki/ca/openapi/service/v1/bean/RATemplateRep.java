/*
 * Holds one certificate template: its identity, issuing CA, key and signature algorithm settings,
 * validity, renewal bound, base DN and a list of parameter maps. All state lives in private fields
 * exposed through get/set pairs, with no validation or cross-field checks, and toString renders
 * every field on one line.
 */
package com.ralvalor.pki.ca.openapi.service.v1.bean;

import java.util.List;
import java.util.Map;

public class RATemplateRep {


    /**
     * id, status and type are primitives that default to 0 when unset, while boxed fields such as
     * caId, keySize and bound default to null, so an unset id cannot be told apart from a zero
     * one.
     */
    private long id;

    /**
     * 模板名称
     */
    private String name;

    /**
     * IDK.CA 传入的模板别名，IDKM使用的别名，用来标志证书管理员的模板
     */
    private String code;

    /**
     * 签发 CA
     */
    private Long caId;

    /**
     * 用户二级 CA
     */
    private String userCA;

    /**
     * 密钥算法
     */
    private String keyAlg;
    /**
     * 密钥长度
     */
    private Integer keySize;

    /**
     * 模板有效期
     */
    private Integer maxValidity;

    /**
     * 模板状态
     */
    private int status;

    /**
     * 证书模板内容
     */
    private List<Map<String, String>> temParas;

    /**
     * 模板类型
     */
    private int type;

    /**
     * 签名算法
     */
    private String signAlg;

    /**
     * 是否支持续期，0，支持，大于0，支持续期天数
     */
    private Integer bound;

    /**
     * baseDN 路径
     */
    private String baseDn;

    /**
     * 证书注册方式证书模板，注册方式所使用的证书模板
     */
    private Integer certPatterm;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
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


    /**
     * Returns the stored list reference itself, so changes a caller makes to the list or its maps
     * are visible through this object.
     */
    public List<Map<String, String>> getTemParas() {
        return temParas;
    }

    public void setTemParas(List<Map<String, String>> temParas) {
        this.temParas = temParas;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getKeyAlg() {
        return keyAlg;
    }

    public void setKeyAlg(String keyAlg) {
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

    /**
     * Because bound is boxed, null is distinct from 0, and unboxing it into an int throws
     * NullPointerException when it was never set.
     */
    public Integer getBound() {
        return bound;
    }

    public void setBound(Integer bound) {
        this.bound = bound;
    }

    public Integer getCertPatterm() {
        return certPatterm;
    }

    public void setCertPatterm(Integer certPatterm) {
        this.certPatterm = certPatterm;
    }

    public String getBaseDn() {
        return baseDn;
    }

    public void setBaseDn(String baseDn) {
        this.baseDn = baseDn;
    }

    public Long getCaId() {
        return caId;
    }

    public void setCaId(Long caId) {
        this.caId = caId;
    }

    public String getUserCA() {
        return userCA;
    }

    public void setUserCA(String userCA) {
        this.userCA = userCA;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, while numbers and the list are not; string
        // concatenation prints a null field as the word null, so an unset name appears as
        // name='null'.
        return "RATemplateRep{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", code='" + code + '\'' +
                ", caId=" + caId +
                ", userCA='" + userCA + '\'' +
                ", keyAlg='" + keyAlg + '\'' +
                ", keySize=" + keySize +
                ", maxValidity=" + maxValidity +
                ", status=" + status +
                ", temParas=" + temParas +
                ", type=" + type +
                ", signAlg='" + signAlg + '\'' +
                ", bound=" + bound +
                ", baseDn='" + baseDn + '\'' +
                ", certPatterm=" + certPatterm +
                '}';
    }
}
