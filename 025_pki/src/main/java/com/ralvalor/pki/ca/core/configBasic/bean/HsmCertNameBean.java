/*
 * Holds connection settings for a hardware security module: type code, address, port, passwords
 * and the file names of its certificates and trust chain. The three constructors cover different
 * setups. The no-argument one sets nothing, the five-argument one sets the per-certificate
 * passwords, and the four-argument one sets a single access password instead. The certificate file
 * names are filled only through setters.
 */
package com.ralvalor.pki.ca.core.configBasic.bean;

import java.io.Serializable;

/**
 * 加密机连接配置
 */
public class HsmCertNameBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer hsmType; // 加密机类型
    private String ip;
    private Integer port;
    private String signCertPwd; // 签名证书口令
    private String encCertPwd; // 加密证书口令
    private String accessPwd; // 访问口令
    private String signCert; // 签名证书文件名
    private String encCert; // 加密证书文件名
    private String hsmCaChain; // 信任证书链文件名

    public Integer getHsmType() {
        return hsmType;
    }

    public void setHsmType(Integer hsmType) {
        this.hsmType = hsmType;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public Integer getPort() {
        return port;
    }

    public void setPort(Integer port) {
        this.port = port;
    }

    public String getSignCertPwd() {
        return signCertPwd;
    }

    public void setSignCertPwd(String signCertPwd) {
        this.signCertPwd = signCertPwd;
    }

    public String getEncCertPwd() {
        return encCertPwd;
    }

    public void setEncCertPwd(String encCertPwd) {
        this.encCertPwd = encCertPwd;
    }

    public String getAccessPwd() {
        return accessPwd;
    }

    public void setAccessPwd(String accessPwd) {
        this.accessPwd = accessPwd;
    }

    public String getSignCert() {
        return signCert;
    }

    public void setSignCert(String signCert) {
        this.signCert = signCert;
    }

    public String getEncCert() {
        return encCert;
    }

    public void setEncCert(String encCert) {
        this.encCert = encCert;
    }

    public String getHsmCaChain() {
        return hsmCaChain;
    }

    public void setHsmCaChain(String hsmCaChain) {
        this.hsmCaChain = hsmCaChain;
    }

    public HsmCertNameBean() {
    }

    /**
     * Sets the signing and encryption certificate passwords, and leaves accessPwd and the three
     * file names null.
     */
    public HsmCertNameBean(Integer hsmType, String ip, Integer port, String signCertPwd, String encCertPwd) {
        this.hsmType = hsmType;
        this.ip = ip;
        this.port = port;
        this.signCertPwd = signCertPwd;
        this.encCertPwd = encCertPwd;
    }

    /**
     * Sets only the access password among the secrets, leaving signCertPwd, encCertPwd and the
     * file names null.
     */
    public HsmCertNameBean(Integer hsmType, String ip, Integer port, String accessPwd) {
        this.hsmType = hsmType;
        this.ip = ip;
        this.port = port;
        this.accessPwd = accessPwd;
    }

}
