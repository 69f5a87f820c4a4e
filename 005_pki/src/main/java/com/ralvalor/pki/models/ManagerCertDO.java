/*
 * Maps a row of the manager_cert table describing one issued certificate. A row holds the issuing
 * CA id, a device number, serial, subject and issuer, a key algorithm code and private key size, a
 * validity window, a signature algorithm code, a file name, the certificate content as text, a
 * status code with an optional revocation reason and note, and creation and modification stamps.
 * With only the implicit constructor, fields are filled through setters. There is no toString
 * override, so printing it shows only the class name and hash code. Links to manager accounts are
 * kept in manager_user_cert.
 */
package com.ralvalor.pki.models;

import java.io.Serializable;
import java.util.Date;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

@Table("manager_cert")
@Comment("")
public class ManagerCertDO implements Serializable {
    private static final long serialVersionUID = 1L;

    @Id //主键
    @Column("id")
    @Comment("主键、自增")
    private Long id;

    @Column("ca_cert_id")
    @ColDefine(type = ColType.INT)
    @Comment("CA证书ID")
    private Long caCertId;

    @Column("device_no")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("卡号")
    private String deviceNo;

    /**
     * The serial is matched as an exact string, so leading zeros or letter case produce distinct
     * values; for example, "0A" and "a" differ.
     */
    @Column("sn")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("证书序列号")
    private String sn;

    @Column("subject")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("证书主体")
    private String subject;

    @Column("issuer")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("签发者主体")
    private String issuer;

    /**
     * Nothing here ties this code to privateKeySize, so any size can be stored alongside any
     * algorithm.
     */
    @Column("public_key_alg")
    @ColDefine(type = ColType.INT)
    @Comment("公钥算法,1-RSA;2-SM2;3-NIST")
    private Integer publicKeyAlg;

    @Column("private_key_size")
    @ColDefine(type = ColType.INT)
    @Comment("私钥长度")
    private Integer privateKeySize;

    /**
     * A time t lies inside the validity window when t is neither before notBeforeTime nor after
     * notAfterTime. Nothing here checks that the two bounds are in order.
     */
    @Column("not_before_time")
    @ColDefine(type = ColType.DATETIME)
    @Comment("生效时间")
    private Date notBeforeTime;

    @Column("not_after_time")
    @ColDefine(type = ColType.DATETIME)
    @Comment("失效时间")
    private Date notAfterTime;

    /**
     * This code is a String, while publicKeyAlg, status and revokeReason are Integers, so each
     * must be compared with a value of its own type.
     */
    @Column("sign_alg")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("签名算法,对应dic中的code")
    private String signAlg;

    @Column("cert_name")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("p12证书名字")
    private String certName;

    /**
     * The content is kept as a single String with no conversion here, so its encoding is whatever
     * the caller stored.
     */
    @Column("cert_data")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("证书内容")
    private String certData;

    @Column("status")
    @ColDefine(type = ColType.INT)
    @Comment("证书状态，对应dic表中code")
    private Integer status;

    /**
     * The reason and note are independent of status in this class. They stay null unless a caller
     * sets them, whatever the status is.
     */
    @Column("revoke_reason")
    @ColDefine(type = ColType.INT)
    @Comment("撤销原因，对应dic中的code")
    private Integer revokeReason;

    @Column("revoke_note")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("撤销说明")
    private String revokeNote;

    @Column("gmt_create")
    @ColDefine(type = ColType.DATETIME)
    @Comment("创建时间")
    private Date gmtCreate;

    @Column("gmt_modified")
    @ColDefine(type = ColType.DATETIME)
    @Comment("修改时间")
    private Date gmtModified;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCaCertId() {
        return caCertId;
    }

    public void setCaCertId(Long caCertId) {
        this.caCertId = caCertId;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getIssuer() {
        return issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public Integer getPublicKeyAlg() {
        return publicKeyAlg;
    }

    public void setPublicKeyAlg(Integer publicKeyAlg) {
        this.publicKeyAlg = publicKeyAlg;
    }

    public Integer getPrivateKeySize() {
        return privateKeySize;
    }

    public void setPrivateKeySize(Integer privateKeySize) {
        this.privateKeySize = privateKeySize;
    }

    public Date getNotBeforeTime() {
        return notBeforeTime;
    }

    public void setNotBeforeTime(Date notBeforeTime) {
        this.notBeforeTime = notBeforeTime;
    }

    public Date getNotAfterTime() {
        // Returns the stored Date itself, so mutating the result moves the expiry held by this
        // entity.
        return notAfterTime;
    }

    public void setNotAfterTime(Date notAfterTime) {
        this.notAfterTime = notAfterTime;
    }

    public String getSignAlg() {
        return signAlg;
    }

    public void setSignAlg(String signAlg) {
        this.signAlg = signAlg;
    }

    public String getCertName() {
        return certName;
    }

    public void setCertName(String certName) {
        this.certName = certName;
    }

    public String getCertData() {
        return certData;
    }

    public void setCertData(String certData) {
        this.certData = certData;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getRevokeReason() {
        return revokeReason;
    }

    public void setRevokeReason(Integer revokeReason) {
        this.revokeReason = revokeReason;
    }

    public String getRevokeNote() {
        return revokeNote;
    }

    public void setRevokeNote(String revokeNote) {
        this.revokeNote = revokeNote;
    }

    public Date getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(Date gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public Date getGmtModified() {
        return gmtModified;
    }

    public void setGmtModified(Date gmtModified) {
        this.gmtModified = gmtModified;
    }
}
