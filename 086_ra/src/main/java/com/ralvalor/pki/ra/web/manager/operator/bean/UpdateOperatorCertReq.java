/*
 * Request for updating an operator certificate, with template number, card, DN, algorithms, key
 * length, validity, a key-update flag and optional new public keys. tempNo, certDn and signAlg
 * must be non-blank under the Default group. Unlike the insert request, signP10 has no constraint
 * here, even when the key-update flag is true, and encPubKey is unchecked as well.
 */
package com.ralvalor.pki.ra.web.manager.operator.bean;

import javax.validation.constraints.Min;

import org.hibernate.validator.constraints.NotBlank;

/**
 * @className UpdateOperatorCertReq
 */
public class UpdateOperatorCertReq {
    /**
     * 模板编号
     */
    @NotBlank
    private String tempNo;
    /**
     * 人员绑定的卡号
     */
    private String cardNo;
    /**
     * 证书dn
     */
    @NotBlank
    private String certDn;

    /**
     * 私钥长度
     */
    @Min(value = 0)
    private int privateKeyLength;

    /**
     * 签名算法
     */
    @NotBlank
    private String  signAlg;

    /**
     * 密钥算法
     */
    private int keyAlg;

    /**
     * 证书有效期
     */
    @Min(value = 0)
    private int certValidity;

    /**
     * 是否更新秘钥
     */
    private boolean isUpdateKey;

    /**
     * 签名证书公钥
     */
    private String signP10;

    /**
     * 加密证书公钥
     */
    private String encPubKey;

    public String getTempNo() {
        return tempNo;
    }

    public void setTempNo(String tempNo) {
        this.tempNo = tempNo;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCertDn() {
        return certDn;
    }

    public void setCertDn(String certDn) {
        this.certDn = certDn;
    }

    public int getPrivateKeyLength() {
        return privateKeyLength;
    }

    public void setPrivateKeyLength(int privateKeyLength) {
        this.privateKeyLength = privateKeyLength;
    }

    public String getSignAlg() {
        return signAlg;
    }

    public void setSignAlg(String signAlg) {
        this.signAlg = signAlg;
    }

    public int getCertValidity() {
        return certValidity;
    }

    public void setCertValidity(int certValidity) {
        this.certValidity = certValidity;
    }

    /**
     * The accessors drop the "is" from the field name, so under JavaBeans naming the property is
     * updateKey, not isUpdateKey.
     */
    public boolean isUpdateKey() {
        return isUpdateKey;
    }

    public void setUpdateKey(boolean updateKey) {
        isUpdateKey = updateKey;
    }

    public String getSignP10() {
        return signP10;
    }

    public void setSignP10(String signP10) {
        this.signP10 = signP10;
    }

    public String getEncPubKey() {
        return encPubKey;
    }

    public void setEncPubKey(String encPubKey) {
        this.encPubKey = encPubKey;
    }

    public int getKeyAlg() {
        return keyAlg;
    }

    public void setKeyAlg(int keyAlg) {
        this.keyAlg = keyAlg;
    }

    /**
     * Null strings print as 'null' inside quotes, and the flag prints under its field name
     * isUpdateKey.
     */
    @Override
    public String toString() {
        return "UpdateOperatorCertReq{" +
                "tempNo='" + tempNo + '\'' +
                ", cardNo='" + cardNo + '\'' +
                ", certDn='" + certDn + '\'' +
                ", privateKeyLength=" + privateKeyLength +
                ", signAlg='" + signAlg + '\'' +
                ", keyAlg=" + keyAlg +
                ", certValidity=" + certValidity +
                ", isUpdateKey=" + isUpdateKey +
                ", signP10='" + signP10 + '\'' +
                ", encPubKey='" + encPubKey + '\'' +
                '}';
    }
}
