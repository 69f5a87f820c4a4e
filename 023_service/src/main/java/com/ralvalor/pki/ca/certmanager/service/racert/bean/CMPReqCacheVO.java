/*
 * Holds the state of one CMP request: the signing and encryption serial numbers, the key
 * algorithm, and two flags for revocation password handling and RA key recovery.
 */
package com.ralvalor.pki.ca.certmanager.service.racert.bean;

import java.io.Serializable;

public class CMPReqCacheVO implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * 签名证书sn
     */
    private String signSn;
    /**
     * 加密证书sn
     */
    private String encSn;
    /**
     * 密钥算法
     */
    private Integer keyAlg;
    /**
     * 是否吊销证书与吊销码
     */
    private boolean revokePwd;
    /**
     * 是否由RA承担密钥恢复工作
     */
    private boolean isRecoveryKey;

    public CMPReqCacheVO(){

    }
    /**
     * Sets all fields except isRecoveryKey, which keeps its default false until setRecoveryKey is
     * called.
     */
    public CMPReqCacheVO(String signSn, String encSn, Integer keyAlg, boolean revokePwd) {
        this.signSn = signSn;
        this.encSn = encSn;
        this.keyAlg = keyAlg;
        this.revokePwd = revokePwd;
    }

    public String getSignSn() {
        return signSn;
    }

    public void setSignSn(String signSn) {
        this.signSn = signSn;
    }

    public String getEncSn() {
        return encSn;
    }

    public void setEncSn(String encSn) {
        this.encSn = encSn;
    }

    public Integer getKeyAlg() {
        return keyAlg;
    }

    public void setKeyAlg(Integer keyAlg) {
        this.keyAlg = keyAlg;
    }

    public boolean isRevokePwd() {
        return revokePwd;
    }

    public void setRevokePwd(boolean revokePwd) {
        this.revokePwd = revokePwd;
    }

    public boolean isRecoveryKey() {
        return isRecoveryKey;
    }

    /**
     * The accessor pair is isRecoveryKey and setRecoveryKey, so bean tooling sees a property named
     * recoveryKey rather than the field's own name.
     */
    public void setRecoveryKey(boolean recoveryKey) {
        isRecoveryKey = recoveryKey;
    }
}
