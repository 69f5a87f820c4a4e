/*
 * Bundles the inputs of one certificate lifecycle request into a mutable bean: the apply number,
 * RA and CA DNs, user certificate DN, card number, serial number, public key bytes, transaction
 * id, template number and parameters, signing algorithm and validity.
 * CertLifeCycleManager.freezeUserCert takes it as its request argument. The accessors do no
 * checking, and toString renders every field, including the raw key bytes.
 */
package com.ralvalor.pki.ra.manager.sdk.cmp.bean;

import java.util.Arrays;

/**
 * @ClassName: CertLifeInfo
 */
public class CertLifeInfo {
    private String applyNo;

    /**
     * 证书服务内部请求地址BaseDN
     */
    private String raDN;

    /**
     * caDN has no doc comment; like raDN it is a plain string whose DN syntax is not checked here.
     */
    private String caDN;

    /**
     * 用户证书DN
     */
    private String userCertDN;

    /**
     * 卡号 卡号（白模）
     */
    private String cardNo;

    /**
     * 证书序列号
     */
    private String signSn;

    /**
     * 公钥信息
     */
    private byte[] publicKeyByte;

    /**
     * 事务ID（HttpSessionId 和 cmp 消息的事务ID）
     */
    private String transId;

    /**
     * 模板编号
     */
    private String tempNo;

    /**
     * 自定义信息
     */
    private String tempParas;

    /**
     * 签名算法
     */
    private String signAlg;

    /**
     * 证书有效期
     */
    private Integer certValidity;

    public String getApplyNo() {
        return applyNo;
    }

    public void setApplyNo(String applyNo) {
        this.applyNo = applyNo;
    }

    public String getRaDN() {
        return raDN;
    }

    public void setRaDN(String raDN) {
        this.raDN = raDN;
    }

    public String getCaDN() {
        return caDN;
    }

    public void setCaDN(String caDN) {
        this.caDN = caDN;
    }

    public String getUserCertDN() {
        return userCertDN;
    }

    public void setUserCertDN(String userCertDN) {
        this.userCertDN = userCertDN;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getSignSn() {
        return signSn;
    }

    public void setSignSn(String signSn) {
        this.signSn = signSn;
    }

    /**
     * The array is returned by reference, so a caller that changes it also changes this object's
     * key.
     */
    public byte[] getPublicKeyByte() {
        return publicKeyByte;
    }

    /**
     * The array is stored as given, not copied, so any later change to it by the caller is seen
     * here.
     */
    public void setPublicKeyByte(byte[] publicKeyByte) {
        this.publicKeyByte = publicKeyByte;
    }

    public String getTransId() {
        return transId;
    }

    public void setTransId(String transId) {
        this.transId = transId;
    }

    public String getTempNo() {
        return tempNo;
    }

    public void setTempNo(String tempNo) {
        this.tempNo = tempNo;
    }

    public String getTempParas() {
        return tempParas;
    }

    public void setTempParas(String tempParas) {
        this.tempParas = tempParas;
    }

    public String getSignAlg() {
        return signAlg;
    }

    public void setSignAlg(String signAlg) {
        this.signAlg = signAlg;
    }

    /**
     * certValidity starts as null because it is an Integer. Passing getCertValidity() to an int
     * parameter, such as issueUserCert's certValidity, unboxes it and throws NullPointerException
     * when it was never set.
     */
    public Integer getCertValidity() {
        return certValidity;
    }

    public void setCertValidity(Integer certValidity) {
        this.certValidity = certValidity;
    }

    @Override
    public String toString() {
        // Fields are appended in declaration order; a null string prints as 'null', for example
        // applyNo='null'.
        final StringBuilder sb = new StringBuilder("CertLifeInfo{");
        sb.append("applyNo='").append(applyNo).append('\'');
        sb.append(", raDN='").append(raDN).append('\'');
        sb.append(", caDN='").append(caDN).append('\'');
        sb.append(", userCertDN='").append(userCertDN).append('\'');
        sb.append(", cardNo='").append(cardNo).append('\'');
        sb.append(", signSn='").append(signSn).append('\'');
        // Arrays.toString prints the key as signed decimal bytes in brackets, for example [48,
        // -126] for two bytes, and prints null when no key was set.
        sb.append(", publicKeyByte=").append(Arrays.toString(publicKeyByte));
        sb.append(", transId='").append(transId).append('\'');
        sb.append(", tempNo='").append(tempNo).append('\'');
        sb.append(", tempParas='").append(tempParas).append('\'');
        sb.append(", signAlg='").append(signAlg).append('\'');
        // certValidity is appended without quotes, so an unset value appears as certValidity=null.
        sb.append(", certValidity=").append(certValidity);
        sb.append('}');
        return sb.toString();
    }
}
