/*
 * Holds the logged-in RA administrator's identity and certificate details in one Serializable bean
 * of boxed fields with plain getters and setters. Every field starts null, so callers must
 * null-check before unboxing numeric codes such as adminType or certStatus.
 */
package com.ralvalor.pki.ra.service.manager.login.bean;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

/**
 * ra当前登录管理员信息
 */
public class CurrentAdminInfo implements Serializable{

    /**
     * A fixed serialVersionUID keeps older serialized copies readable after fields are added;
     * fields absent from an older stream come back null.
     */
    private static final long serialVersionUID = 1L;

    private Long id;                //ID
    private Long pairCertIndex;     //密钥对索引值
    private String cardNo;          //带盘号
    private Long caCertId;          //CA证书id
    private String certDn;          //证书DN
    private Integer certType;       //证书类型(1:一类证书 2:二类证书 3:SM2软证书)
    private String certSn;          //证书序列号
    /**
     * The field is boxed, so a comparison such as adminType == 0 throws NullPointerException when
     * it was never set.
     */
    private Integer adminType;      //管理员类型 0为超级管理员 1为非超级管理员
    private String managerTempNo;   //管理员模板编号
    /**
     * The algorithm code is kept as text, so a check for rsa compares against the string "1", not
     * the number 1.
     */
    private String publicKeyAlg;    //公钥算法(1:rsa 2:sm2)
    /**
     * Stores the code rather than the bit count: a 2048-bit key is held as 2 and a 4096-bit key as
     * 4.
     */
    private Integer privateKeyLength;//私钥长度(2:2048 4:4096 256:sm)
    private String signAlg;         //签名算法(1:sha1WithRSAEncryption 2:sha256WithRSAEncryption 256:sm2)
    /**
     * roleInfo as text and roleList as integers are separate fields; setting one does not update
     * the other.
     */
    private String roleInfo;        //角色信息
    private Integer certStatus;     //证书状态
    private Integer certValidity;   //证书是否超过有效期：0未超期，1超期
    private String certInfo;        //证书信息
    private String encPubKey;       //加密公钥
    /**
     * Timestamp is mutable and the setter keeps the caller's object, so changing that object later
     * changes this bean too.
     */
    private Timestamp effectiveTime;//证书生效时间
    private Timestamp failureTime;  //证书失效时间
    /**
     * The setter stores the list it is given, so later changes by the caller show through
     * getRoleList.
     */
    private List<Integer> roleList; //角色列表



    /**
     * Plain text with no format check in this bean.
     */
    private String clientIpAddress;//访问ip


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getPairCertIndex() {
        return pairCertIndex;
    }

    public void setPairCertIndex(Long pairCertIndex) {
        this.pairCertIndex = pairCertIndex;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public Long getCaCertId() {
        return caCertId;
    }

    public void setCaCertId(Long caCertId) {
        this.caCertId = caCertId;
    }

    public String getCertDn() {
        return certDn;
    }

    public void setCertDn(String certDn) {
        this.certDn = certDn;
    }

    public Integer getCertType() {
        return certType;
    }

    public void setCertType(Integer certType) {
        this.certType = certType;
    }

    public String getCertSn() {
        return certSn;
    }

    public void setCertSn(String certSn) {
        this.certSn = certSn;
    }

    public Integer getAdminType() {
        return adminType;
    }

    public void setAdminType(Integer adminType) {
        this.adminType = adminType;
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

    public Integer getPrivateKeyLength() {
        return privateKeyLength;
    }

    public void setPrivateKeyLength(Integer privateKeyLength) {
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

    public Integer getCertStatus() {
        return certStatus;
    }

    public void setCertStatus(Integer certStatus) {
        this.certStatus = certStatus;
    }

    public Integer getCertValidity() {
        return certValidity;
    }

    public void setCertValidity(Integer certValidity) {
        this.certValidity = certValidity;
    }

    public String getCertInfo() {
        return certInfo;
    }

    public void setCertInfo(String certInfo) {
        this.certInfo = certInfo;
    }

    public String getEncPubKey() {
        return encPubKey;
    }

    public void setEncPubKey(String encPubKey) {
        this.encPubKey = encPubKey;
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

    public List<Integer> getRoleList() {
        return roleList;
    }

    public void setRoleList(List<Integer> roleList) {
        this.roleList = roleList;
    }

    public String getClientIpAddress() {
        return clientIpAddress;
    }

    public void setClientIpAddress(String clientIpAddress) {
        this.clientIpAddress = clientIpAddress;
    }

}
