/*
 * Holds the fields of an admin request that passed signature checking: signer certificate serial,
 * signed content, timestamp, Base64 signature, key algorithm and source IP, each as a plain
 * property.
 */
package com.ralvalor.pki.auth.service.bean;

/**
 * @Description: 管理员操作审计验签通过后的请求签名信息，由AuditSignAspect填入控制层方法参数
 */
public class AuditSignBean {

    /** 管理员签名证书序列号 */
    private String sn;

    /** 签名原文 */
    private String content;

    /** 请求时间戳，单位：毫秒 */
    private String timestamp;

    /** PKCS#7签名结构体 Base64 */
    private String sign;

    /** 系统密钥算法，取值见KeyAlgEnum */
    private Integer keyAlg;

    /** 请求来源IP */
    private String ip;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * The millisecond timestamp is kept as a String, so callers must parse it before any time
     * comparison.
     */
    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * keyAlg is boxed and reads null until it is set.
     */
    public Integer getKeyAlg() {
        return keyAlg;
    }

    public void setKeyAlg(Integer keyAlg) {
        this.keyAlg = keyAlg;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
