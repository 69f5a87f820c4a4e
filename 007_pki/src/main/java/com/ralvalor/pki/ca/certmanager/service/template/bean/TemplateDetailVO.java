/*
 * Mutable bean that holds one certificate template's details as separate fields, filled through
 * setters and read back through the matching getters, with toString rendering every field for
 * logs. Unlike TemplateInfoVO, it carries the key algorithm as a String, the template parameters
 * as a list of string maps, and the owning CA both as an id and as a name string. No validation or
 * code-to-text conversion happens here.
 */
package com.ralvalor.pki.ca.certmanager.service.template.bean;

import java.util.List;
import java.util.Map;

/**
 * @description 证书模板详情
 */
public class TemplateDetailVO {
    //证书模板id
    private long id;
    //证书模板名称
    private String name;
    //证书模板编码
    private String code;
    //证书模板的caid
    private Long caId;
    //证书模板所属CA
    private String userCA;
    //密钥算法
    private String keyAlg;
    //密钥长度
    private Integer keySize;
    //最大有效期
    private Integer maxValidity;
    //1-待启用 2-启用 3-停用
    private int status;
    //模板参数
    private List<Map<String, String>> temParas;
    //类型（1：用户证书模版，2：CA证书模板，3：交叉证书模板）
    private int type;
    //模板签名算法
    private String signAlg;

    /**
     * bound, baseDn and certPattern are reference types, so each stays null until it is set, and
     * toString then prints null for it rather than a default number.
     */
    private Integer  bound;
    private String baseDn;
    private Integer certPattern;

    /**
     * id is a primitive long, so a template whose id was never set reports 0 here rather than
     * null, unlike the boxed caId.
     */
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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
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
     * status is a primitive int, so an unset value reads as 0, which is none of the documented
     * codes 1 to 3; type behaves the same way.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public List<Map<String, String>> getTemParas() {
        return temParas;
    }

    public void setTemParas(List<Map<String, String>> temParas) {
        this.temParas = temParas;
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

    public Integer getBound() {
        return bound;
    }

    public void setBound(Integer bound) {
        this.bound = bound;
    }

    public String getBaseDn() {
        return baseDn;
    }

    public void setBaseDn(String baseDn) {
        this.baseDn = baseDn;
    }

    public Integer getCertPattern() {
        return certPattern;
    }

    public void setCertPattern(Integer certPattern) {
        this.certPattern = certPattern;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and numeric ones are not, so a null name
        // prints as name='null' while a null keySize prints as keySize=null; temParas is rendered
        // through the list's own toString.
        return "TemplateDetailVO{" +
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
                ", certPattern=" + certPattern +
                '}';
    }
}
