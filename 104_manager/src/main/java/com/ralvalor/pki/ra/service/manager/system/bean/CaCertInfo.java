/*
 * Bundles the subject, signature algorithm and validity window of the CA certificate with the CA
 * service configuration in one object.
 */
package com.ralvalor.pki.ra.service.manager.system.bean;

import com.ralvalor.pki.ra.core.config.CaServerConf;

/**
 * CA证书信息
 */
public class CaCertInfo {

    /**
     * 证书主题
     */
    private String certDN;

    /**
     * 签名算法名称
     */
    private String signAlgName;

    /**
     * 生效时间
     */
    private String notBefore;

    /**
     * 失效时间
     */
    private String notAfter;

    /**
     * CA服务配置
     */
    private CaServerConf caServerConf;

    public String getCertDN() {
        return certDN;
    }

    public void setCertDN(String certDN) {
        this.certDN = certDN;
    }

    public String getSignAlgName() {
        return signAlgName;
    }

    public void setSignAlgName(String signAlgName) {
        this.signAlgName = signAlgName;
    }

    /**
     * Both validity bounds are strings, so whatever format the producer chose passes through
     * unchanged and no date arithmetic happens here.
     */
    public String getNotBefore() {
        return notBefore;
    }

    public void setNotBefore(String notBefore) {
        this.notBefore = notBefore;
    }

    public String getNotAfter() {
        return notAfter;
    }

    public void setNotAfter(String notAfter) {
        this.notAfter = notAfter;
    }

    public CaServerConf getCaServerConf() {
        return caServerConf;
    }

    /**
     * Stores the reference itself, so a caller sharing the same CaServerConf sees any later
     * changes to it.
     */
    public void setCaServerConf(CaServerConf caServerConf) {
        this.caServerConf = caServerConf;
    }
}
