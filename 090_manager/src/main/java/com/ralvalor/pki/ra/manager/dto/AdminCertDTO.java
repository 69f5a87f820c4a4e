/*
 * Carries one administrator's certificate data between layers. It holds identity and card, roles,
 * the signing and encryption serials, algorithm and key parameters, status and validity times. It
 * also carries the inputs for issuing a new key: the key-update flag, a signing request and the
 * key-pair text. Every field is a plain property with no checks. The numeric fields are
 * primitives, so unset ones read as 0 or false rather than null.
 */
package com.ralvalor.pki.ra.manager.dto;

import java.sql.Timestamp;
import java.util.List;

public class AdminCertDTO {
    /**
     * 管理员id
     */
    private long id;

    /**
     * 管理员模板编号
     */
    private String managerTempNo;

    /**
     * 关联的管理员卡编号
     */
    private String cardNo;

    /**
     * 管理员角色
     */
    private List<Integer> roles;

    /**
     * 管理员证书主体
     */
    private String certDn;

    /**
     * 管理员关联的签名证书sn
     */
    private String signCertSn;

    /**
     * 管理员关联的加密证书sn
     */
    private String encCertSn;

    /**
     * 管理员类型 0:系统管理员 1:安全管理员 2:审计管理员 9：自定义
     */
    private int adminType;

    /**
     * 公钥算法
     */
    private String publicKeyAlg;

    /**
     * 密钥长度
     */
    private int privateKeyLength;

    /**
     * 签名算法
     */
    private String signAlg;

    /**
     * 角色信息
     */
    private String roleInfo;

    /**
     * 证书状态 1:正常 2:过期 3:已撤销
     */
    private int certStatus;

    /**
     * 证书有效期
     */
    private int certValidity;

    /**
     * 证书生效时间
     */
    private Timestamp effectiveTime;

    /**
     * 证书失效时间
     */
    private Timestamp failureTime;
    
    /**
     * The accessors are isUpdateKey() and setUpdateKey(). JavaBeans tools such as Jackson
     * therefore expose this as property "updateKey", not "isUpdateKey".
     */
    private boolean isUpdateKey; 
    
    /**
     * This holds a PKCS#10 certification request as text. The class neither checks nor decodes it.
     */
    private String signP10; //管理员证书P10
    
    /**
     * A reader splitting on "," gets the public key at index 0 and the private key at index 1.
     */
    private String encPubKey; //kms加密公钥私钥，以","分隔，公钥在前

    /**
     * 密钥算法，取KeyAlgEnum的value
     */
    private int keyAlg;
    
    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getManagerTempNo() {
        return managerTempNo;
    }

    public void setManagerTempNo(String managerTempNo) {
        this.managerTempNo = managerTempNo;
    }

    public String getPublicKeyAlg() {
        return publicKeyAlg;
    }

    public void setPublicKeyAlg(String publicKeyAlg) {
        this.publicKeyAlg = publicKeyAlg;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    /**
     * Returns the same list object that was stored, not a copy. Changes made through either
     * reference show in both.
     */
    public List<Integer> getRoles() {
        return roles;
    }

    /**
     * Stores the caller's list reference as given. Passing null leaves getRoles() returning null.
     */
    public void setRoles(List<Integer> roles) {
        this.roles = roles;
    }

    public String getCertDn() {
        return certDn;
    }

    public void setCertDn(String certDn) {
        this.certDn = certDn;
    }

    public String getSignCertSn() {
        return signCertSn;
    }

    public void setSignCertSn(String signCertSn) {
        this.signCertSn = signCertSn;
    }

    public String getEncCertSn() {
        return encCertSn;
    }

    public void setEncCertSn(String encCertSn) {
        this.encCertSn = encCertSn;
    }

    /**
     * Returns 0 when the field was never set, and per the field comment 0 is the
     * system-administrator type. An unset object therefore reads as a system administrator.
     */
    public int getAdminType() {
        return adminType;
    }

    public void setAdminType(int adminType) {
        this.adminType = adminType;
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

    public String getRoleInfo() {
        return roleInfo;
    }

    public void setRoleInfo(String roleInfo) {
        this.roleInfo = roleInfo;
    }

    /**
     * Returns 0 when the field was never set. That value lies outside the 1 to 3 codes listed on
     * the field.
     */
    public int getCertStatus() {
        return certStatus;
    }

    public void setCertStatus(int certStatus) {
        this.certStatus = certStatus;
    }

    public int getCertValidity() {
        return certValidity;
    }

    public void setCertValidity(int certValidity) {
        this.certValidity = certValidity;
    }

    public Timestamp getEffectiveTime() {
        return effectiveTime;
    }

    public void setEffectiveTime(Timestamp effectiveTime) {
        this.effectiveTime = effectiveTime;
    }

    public Timestamp getFailureTime() {
        return failureTime;
    }

    public void setFailureTime(Timestamp failureTime) {
        this.failureTime = failureTime;
    }

    public boolean isUpdateKey() {
        return isUpdateKey;
    }

    public void setUpdateKey(boolean isUpdateKey) {
        this.isUpdateKey = isUpdateKey;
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

    /**
     * Returns 0 when the field was never set, because the field is a primitive int.
     */
    public int getKeyAlg() {
        return keyAlg;
    }

    public void setKeyAlg(int keyAlg) {
        this.keyAlg = keyAlg;
    }
}
