/*
 * Carries the input for requesting a user sub-CA P10: CA name, subject DN, public-key and
 * signature algorithm codes, private key size, and an optional key index and key password. On
 * validation, publicKeyAlg must lie in 1 to 3 and signAlg in 1 to 4 inclusive, so signAlg 5 or 0
 * fails. Key index and password carry no constraints and may be null.
 */
package com.ralvalor.pki.ca.certmanager.service.userca.bean;

import java.io.Serializable;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotBlank;

/** 
 * 申请用户子CA
 */
public class UserSubCaP10Req implements Serializable {
    /**
     * The fixed serialVersionUID keeps serialized instances readable after recompiling, as long as
     * the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;
    @NotBlank
    private String userCaName;

    @NotBlank
    private String subjectDn;

    /*
        公钥算法
    */
    @NotNull
    @Min(1)
    @Max(3)
    private Integer publicKeyAlg;
    /*
        签名算法
    */
    @NotNull
    @Min(1)
    @Max(4)
    private Integer signAlg;
    @NotNull
    private Integer privateKeySize;
    /*
       安全模块中密钥对的序号
     */
    private Integer keyIndex;
    /*
        密钥对密码
     */
    private String keyPwd;

    public String getUserCaName() {
        return userCaName;
    }

    public void setUserCaName(String userCaName) {
        this.userCaName = userCaName;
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

    @Override
    public String toString() {
        // Only keyPwd is hidden: a set password prints as '******' and a null one as null, while
        // every other field appears as is.
        return "UserSubCaP10Req{" +
                "userCaName='" + userCaName + '\'' +
                ", subjectDn='" + subjectDn + '\'' +
                ", publicKeyAlg=" + publicKeyAlg +
                ", signAlg=" + signAlg +
                ", privateKeySize=" + privateKeySize +
                ", keyIndex=" + keyIndex +
                ", keyPwd=" + (keyPwd == null ? null : "'******'") +
                '}';
    }
}
