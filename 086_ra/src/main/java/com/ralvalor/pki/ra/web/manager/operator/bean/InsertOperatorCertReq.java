/*
 * Request for issuing an operator certificate: roles, bound card, DN, key and signature
 * algorithms, key length, validity, template number and public key material. Constraints without a
 * group belong to the Bean Validation Default group. signP10's @NotBlank belongs to
 * AdminCertGroup, so it is enforced only when validation names that group, and a Default-only
 * check accepts a blank P10. keyAlg, roles, cardNo and encPubKey carry no constraint at all.
 */
package com.ralvalor.pki.ra.web.manager.operator.bean;

import java.util.List;

import javax.validation.constraints.Min;

import org.hibernate.validator.constraints.NotBlank;

/**
 * @className InsertOperatorCertReq
 */
public class InsertOperatorCertReq {
    /**
     * 角色
     */
    private List<Integer> roles;
    /**
     * 人员绑定的卡号
     */
    private String cardNo;

    /**
     * 证书dn
     */
    @NotBlank(message = "证书DN不能为空")
    private String certDn;

    /**
     * 私钥长度
     */
    @Min(value = 0)
    private int privateKeyLength;
    /**
     * 签名算法
     */
    @NotBlank(message = "签名算法不能为空")
    private String signAlg;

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
     * 申请证书模板编号
     */
    @NotBlank(message = "管理员模板编号不能为空")
    private String managerTempNo;

    /**
     * 签名证书公钥P10
     */
    @NotBlank(message = "签名证书P10不能为空",groups = AdminCertGroup.class)
    private String signP10;

    /**
     * 加密证书公钥
     */
    private String encPubKey;

    /**
     * No constraint applies, so roles may be null or empty when it reaches the caller.
     */
    public List<Integer> getRoles() {
        return roles;
    }

    public void setRoles(List<Integer> roles) {
        this.roles = roles;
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

    public String getManagerTempNo() {
        return managerTempNo;
    }

    public void setManagerTempNo(String managerTempNo) {
        this.managerTempNo = managerTempNo;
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
     * Prints every field, key material included. A null string shows as 'null' in quotes, the same
     * as the literal text "null". Roles print in List form, for example [1, 2].
     */
    @Override
    public String toString() {
        return "InsertOperatorCertReq{" +
                "roles=" + roles +
                ", cardNo='" + cardNo + '\'' +
                ", certDn='" + certDn + '\'' +
                ", privateKeyLength=" + privateKeyLength +
                ", signAlg='" + signAlg + '\'' +
                ", keyAlg=" + keyAlg +
                ", certValidity=" + certValidity +
                ", managerTempNo='" + managerTempNo + '\'' +
                ", signP10='" + signP10 + '\'' +
                ", encPubKey='" + encPubKey + '\'' +
                '}';
    }
}
