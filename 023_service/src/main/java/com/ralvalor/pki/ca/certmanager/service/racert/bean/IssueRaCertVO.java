/*
 * Holds the input for issuing or updating an RA certificate as a plain serializable bean. It
 * carries the identity of the target (id, sn, certDn), the request material (a PKCS#10 string,
 * subjectPublicKeyInfo, and separate signing and encryption public keys), and validity, certType,
 * keyIndex, privateKeyPin and a subject alternative name. Three boolean flags mark whether the DN,
 * the key or the validity is being changed. Every field has a plain getter and setter with no
 * checks, so callers must apply any rule about which fields go with which flag.
 */
package com.ralvalor.pki.ca.certmanager.service.racert.bean;

import com.ralvalor.pki.ca.extension.util.ExtensionAttr;

import java.io.Serializable;
import java.security.PublicKey;

/**
 * 更新RA用户入参
 */
public class IssueRaCertVO implements Serializable {

    /**
     * Fixed at 1L; changing it stops instances serialized under the old value from deserializing.
     */
    private static final long serialVersionUID = 1L;

    private Long id;
    private Integer certType;       // 更新证书类型
    private String certDn;
    private String sn;             // 证书序列号
    /**
     * Boxed Long, so it is null until set, and the bean applies no unit or range.
     */
    private Long validity;          // 证书有效期
    private String p10;             // pkcs#10证书请求
    private String subjectPublicKeyInfo;
    private PublicKey signPublicKey;//签名公钥
    private PublicKey encPublicKey;//加密公钥


    /**
     * Primitive booleans default to false, so a flag never set reads as no change to that part.
     */
    private boolean dnUpdate;
    private boolean keyUpdate;
    private boolean validityUpdate;
    /**
     * Boxed Integer, so it can be null when no key index is given.
     */
    private Integer keyIndex;       //密钥索引
    private String privateKeyPin;
    private ExtensionAttr subjectAlternativeName;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getCertType() {
        return certType;
    }

    public void setCertType(Integer certType) {
        this.certType = certType;
    }

    public String getP10() {
        return p10;
    }

    public void setP10(String p10) {
        this.p10 = p10;
    }

    public String getSubjectPublicKeyInfo() {
        return subjectPublicKeyInfo;
    }

    public void setSubjectPublicKeyInfo(String subjectPublicKeyInfo) {
        this.subjectPublicKeyInfo = subjectPublicKeyInfo;
    }

    public String getCertDn() {
        return certDn;
    }

    public void setCertDn(String certDn) {
        this.certDn = certDn;
    }

    public Long getValidity() {
        return validity;
    }

    public void setValidity(Long validity) {
        this.validity = validity;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public boolean isDnUpdate() {
        return dnUpdate;
    }

    public void setDnUpdate(boolean dnUpdate) {
        this.dnUpdate = dnUpdate;
    }

    public boolean isKeyUpdate() {
        return keyUpdate;
    }

    public void setKeyUpdate(boolean keyUpdate) {
        this.keyUpdate = keyUpdate;
    }

    public boolean isValidityUpdate() {
        return validityUpdate;
    }

    public void setValidityUpdate(boolean validityUpdate) {
        this.validityUpdate = validityUpdate;
    }


    public PublicKey getSignPublicKey() {
        return signPublicKey;
    }

    public void setSignPublicKey(PublicKey signPublicKey) {
        this.signPublicKey = signPublicKey;
    }

    public PublicKey getEncPublicKey() {
        return encPublicKey;
    }

    public void setEncPublicKey(PublicKey encPublicKey) {
        this.encPublicKey = encPublicKey;
    }

    public Integer getKeyIndex() {
        return keyIndex;
    }

    public void setKeyIndex(Integer keyIndex) {
        this.keyIndex = keyIndex;
    }

    public String getPrivateKeyPin() {
        return privateKeyPin;
    }

    public void setPrivateKeyPin(String privateKeyPin) {
        this.privateKeyPin = privateKeyPin;
    }

    public ExtensionAttr getSubjectAlternativeName() {
        return subjectAlternativeName;
    }

    public void setSubjectAlternativeName(ExtensionAttr subjectAlternativeName) {
        this.subjectAlternativeName = subjectAlternativeName;
    }

    @Override
    public String toString() {
        // Prints id, certDn, sn, subjectPublicKeyInfo, p10, certType and the three flags;
        // validity, both public keys, keyIndex, privateKeyPin and subjectAlternativeName are left
        // out, so the pin does not reach any log that prints this object.
        return "IssueRaCertVO[id=" + id + ",certDn=" + certDn + ",sn=" + sn + ",subjectPublicKeyInfo=" + subjectPublicKeyInfo
                + ",p10=" + p10 + ",certType=" + certType + ",dnUpdate=" + dnUpdate + ",keyUpdate=" + keyUpdate + ",validityUpdate=" + validityUpdate + "]";
    }

}
