/*
 * Carries the request for generating or updating a subordinate user CA's PKCS#10 request, which
 * HsmManager.genOrUpdateSubUserCaP10 receives. Bean Validation annotations constrain the names,
 * algorithm codes and key size, while the certificate, HSM key index and key password are left
 * unchecked. The class is Serializable so that it can be passed between layers or stored.
 */
package com.ralvalor.pki.ca.hsm.manager.bean;

import java.io.Serializable;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.hibernate.validator.constraints.NotBlank;

public class UserSubCaP10ReqDTO implements Serializable {
    /**
     * 版本编号
     */
    private static final long serialVersionUID = 1L;

    /**
     * 用户CA名字
     */
    @NotBlank
    private String userCaName;

    /**
     * 主题名字
     */
    @NotBlank
    private String subjectDn;

    /**
     * 公钥算法
     */
    @Min(1)
    @Max(3)
    private Integer publicKeyAlg;

    /**
     * 签名算法
     */
    @Min(1)
    @Max(4)
    private Integer signAlg;

    /**
     * 私钥长度
     */
    @NotNull
    private Integer privateKeySize;

    /**
     * 证书
     */
    private String cert;

    /**
     * 密码机索引值
     */
    private Integer keyIndex;

    /**
     * 密码机私钥密码
     */
    private String keyPwd;

    /**
     * Not annotated, so a request that omits it defaults to false; the accessor pair exposes it as
     * the bean property "updateKey" rather than "isUpdateKey".
     */
    private boolean isUpdateKey;

    public boolean isUpdateKey() {
        return isUpdateKey;
    }

    public void setUpdateKey(boolean updateKey) {
        isUpdateKey = updateKey;
    }

    public String getCert() {
        return cert;
    }

    public void setCert(String cert) {
        this.cert = cert;
    }

    public String getUserCaName() {
        return userCaName;
    }

    public void setUserCaName(String userCaName) {
        this.userCaName = userCaName;
    }

    public Integer getKeyIndex() {
        return keyIndex;
    }

    public void setKeyIndex(Integer keyIndex) {
        this.keyIndex = keyIndex;
    }

    public String getKeyPwd() {
        return keyPwd;
    }

    public void setKeyPwd(String keyPwd) {
        this.keyPwd = keyPwd;
    }

    public String getSubjectDn() {
        return subjectDn;
    }

    public void setSubjectDn(String subjectDn) {
        this.subjectDn = subjectDn;
    }

    public Integer getPublicKeyAlg() {
        return publicKeyAlg;
    }

    public void setPublicKeyAlg(Integer publicKeyAlg) {
        this.publicKeyAlg = publicKeyAlg;
    }

    public Integer getSignAlg() {
        return signAlg;
    }

    public void setSignAlg(Integer signAlg) {
        this.signAlg = signAlg;
    }

    public Integer getPrivateKeySize() {
        return privateKeySize;
    }

    public void setPrivateKeySize(Integer privateKeySize) {
        this.privateKeySize = privateKeySize;
    }

    /**
     * A missing keyPwd prints as 'null' and any set value as the same fixed mask, so logs show
     * whether a password was supplied without revealing its length; cert and isUpdateKey are
     * omitted entirely.
     */
    @Override
    public String toString() {
        // the key password is masked so it never reaches logs
        return "UserSubCaP10ReqDTO{" +
                "userCaName='" + userCaName + '\'' +
                ", subjectDn='" + subjectDn + '\'' +
                ", publicKeyAlg=" + publicKeyAlg +
                ", signAlg=" + signAlg +
                ", privateKeySize=" + privateKeySize +
                ", keyIndex=" + keyIndex +
                ", keyPwd='" + (keyPwd == null ? null : "******") + '\'' +
                '}';
    }
}
