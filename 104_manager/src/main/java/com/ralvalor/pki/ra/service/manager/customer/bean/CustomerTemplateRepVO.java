/*
 * Describes one certificate template as offered to a business system, pairing the template's
 * identity and key settings with a flag that tells whether it is already bound. Every field except
 * that flag is a reference type and starts as null.
 */
package com.ralvalor.pki.ra.service.manager.customer.bean;

/**
 * 业务系统可绑定的证书模板
 */
public class CustomerTemplateRepVO {

    /**
     * 模板id
     */
    private Long id;

    /**
     * 模板编号
     */
    private String code;

    /**
     * 模板名称
     */
    private String name;

    /**
     * 模板状态
     */
    private Integer status;

    /**
     * The numeric id of the CA, kept beside the userCA text; nothing here checks that the two
     * agree.
     */
    private Long caId;

    /**
     * 用户CA
     */
    private String userCA;

    /**
     * 密钥长度
     */
    private Integer keySize;

    /**
     * 证书模式
     */
    private Integer certPatterm;

    /**
     * 签名算法
     */
    private String signAlg;

    /**
     * 是否已绑定该业务系统
     */
    private boolean bound;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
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

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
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

    public Integer getKeySize() {
        return keySize;
    }

    public void setKeySize(Integer keySize) {
        this.keySize = keySize;
    }

    /**
     * Boxed, so it is null when not filled in, and unboxing it then throws a NullPointerException.
     */
    public Integer getCertPatterm() {
        return certPatterm;
    }

    public void setCertPatterm(Integer certPatterm) {
        this.certPatterm = certPatterm;
    }

    public String getSignAlg() {
        return signAlg;
    }

    public void setSignAlg(String signAlg) {
        this.signAlg = signAlg;
    }

    /**
     * A primitive boolean, so it reads false unless setBound(true) has been called; the is-prefix
     * gives the bean property the name bound.
     */
    public boolean isBound() {
        return bound;
    }

    public void setBound(boolean bound) {
        this.bound = bound;
    }
}
