/*
 * Mutable holder for the values a key service call returns: a private key string, a public key
 * given as either a string or a PublicKey object, a signing certificate serial number and a task
 * number.
 */
package com.ralvalor.pki.ca.certmanager.service.kms.bean;

import java.math.BigInteger;
import java.security.PublicKey;

/**
 * KMS 服务的响应包装类
 */
public class ResponseBean {
    /**
     * 公钥
     */
    private String publicKeyStr;
    /**
     * 加密私钥
     */
    private String privateKeyStr;
    /**
     * 加密证书公钥
     */
    private PublicKey encPublicKey;

    /**
     * 签名证书序列号
     */
    private BigInteger signCertSn;
	/**
     * KMS 生成的证书任务号
     */
    private int taskNo;

    /**
     * All reference fields start null and taskNo starts at 0 until setters run.
     */
    public ResponseBean() {

    }

    /**
     * Sets the string form of the public key and leaves encPublicKey null.
     */
    public ResponseBean(String publicKeyStr, String privateKeyStr) {
        this.publicKeyStr = publicKeyStr;
        this.privateKeyStr = privateKeyStr;
    }

    /**
     * Sets encPublicKey instead, so publicKeyStr stays null; readers should check which public key
     * field is set.
     */
    public ResponseBean(PublicKey publicKey, String privateKeyStr) {
        this.encPublicKey = publicKey;
        this.privateKeyStr = privateKeyStr;
    }

    public String getPublicKeyStr() {
        return publicKeyStr;
    }

    public void setPublicKeyStr(String publicKeyStr) {
        this.publicKeyStr = publicKeyStr;
    }

    public String getPrivateKeyStr() {
        return privateKeyStr;
    }

    public void setPrivateKeyStr(String privateKeyStr) {
        this.privateKeyStr = privateKeyStr;
    }
    public BigInteger getSignCertSn() {
        return signCertSn;
    }

    public void setSignCertSn(BigInteger signCertSn) {
        this.signCertSn = signCertSn;
    }

    /**
     * Returns 0 when never set, since int fields default to zero.
     */
    public int getTaskNo() {
        return taskNo;
    }

    public void setTaskNo(int taskNo) {
        this.taskNo = taskNo;
    }

    public PublicKey getEncPublicKey() {
        return encPublicKey;
    }

    public void setEncPublicKey(PublicKey encPublicKey) {
        this.encPublicKey = encPublicKey;
    }
}
