/*
 * Plain bean for a certificate update request, with no logic of its own. updateKey states whether
 * a new key pair comes with the request. signAlg and signValue hold the algorithm and signature
 * taken from the P10 that proves possession of the new signing key. The key fields are only
 * meaningful when updateKey is set.
 */
package com.ralvalor.ca.vo;

/**
 * 证书更新请求信息
 */
public class UpdateCertInfo {
    /**
     * 新的签名公钥（Base64），不更新密钥时为空
     */
    private String signPublicKey;
    /**
     * 新的加密公钥（Base64），管理员证书更新密钥时使用
     */
    private String encPublicKey;
    /**
     * 证书签名算法
     */
    private String signAlg;
    /**
     * P10中的签名值（Base64）
     */
    private String signValue;
    /**
     * 是否更新密钥对
     */
    private boolean updateKey;

    public String getSignPublicKey() {
        return signPublicKey;
    }

    public void setSignPublicKey(String signPublicKey) {
        this.signPublicKey = signPublicKey;
    }

    public String getEncPublicKey() {
        return encPublicKey;
    }

    public void setEncPublicKey(String encPublicKey) {
        this.encPublicKey = encPublicKey;
    }

    public String getSignAlg() {
        return signAlg;
    }

    public void setSignAlg(String signAlg) {
        this.signAlg = signAlg;
    }

    public String getSignValue() {
        return signValue;
    }

    public void setSignValue(String signValue) {
        this.signValue = signValue;
    }

    /**
     * A primitive boolean, so a request that never sets updateKey reads as false.
     */
    public boolean isUpdateKey() {
        return updateKey;
    }

    public void setUpdateKey(boolean updateKey) {
        this.updateKey = updateKey;
    }
}
