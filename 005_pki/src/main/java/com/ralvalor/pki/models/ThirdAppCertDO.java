/*
 * Maps one row of the third_app_info_cert table to a Java object through the Nutz DAO annotations,
 * so the DAO can insert, read and update it without hand-written column lists. Each field is bound
 * by @Column to a column with the same snake-case name. @ColDefine sets the column type Nutz uses
 * when it builds the table; the three id fields have no @ColDefine, so their column types follow
 * the Java Long type. The class holds only data and plain accessors with no checks, so any rule
 * about status codes, date order or which certificate fields must be present is left to the code
 * that fills it.
 */
package com.ralvalor.pki.models;

import java.util.Date;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/**
 * A row links a third-party application record and a CA certificate record by their numeric ids
 * and carries a signing certificate and an encryption certificate side by side. Each certificate
 * has its own serial number and stored certificate text. Subject, issuer, algorithms and validity
 * period exist only once per row, so both certificates are recorded under those shared values.
 */
@Table("third_app_info_cert")
@Comment("第三方应用证书")
public class ThirdAppCertDO{

    /**
     *  id
    */
    @Id
    @Column("id")
    @Comment("")
    private Long id;

    /**
     *  第三方应用信息id
    */
    @Column("third_app_info_id")
    @Comment("第三方应用信息id")
    private Long thirdAppInfoId;

    /**
     *  ca证书id
    */
    @Column("ca_cert_id")
    @Comment("ca证书id")
    private Long caCertId;

    /**
     *  证书序列号
    */
    @Column("sign_sn")
    @ColDefine(type=ColType.VARCHAR)
    @Comment("证书序列号")
    private String signSn;

    /**
     *  证书序列号
    */
    @Column("enc_sn")
    @ColDefine(type=ColType.VARCHAR)
    @Comment("证书序列号")
    private String encSn;

    /**
     *  证书主体
    */
    @Column("subject")
    @ColDefine(type=ColType.VARCHAR)
    @Comment("证书主体")
    private String subject;

    /**
     *  证书签发者
    */
    @Column("issuer")
    @ColDefine(type=ColType.VARCHAR)
    @Comment("证书签发者")
    private String issuer;

    /**
     *  公钥算法
    */
    @Column("public_key_alg")
    @ColDefine(type=ColType.INT)
    @Comment("公钥算法")
    private Integer publicKeyAlg;

    /**
     *  公钥长度
    */
    @Column("private_key_size")
    @ColDefine(type=ColType.INT)
    @Comment("公钥长度")
    private Integer privateKeySize;

    /**
     *  生效时间
    */
    @Column("not_before_time")
    @ColDefine(type=ColType.DATETIME)
    @Comment("生效时间")
    private Date notBeforeTime;

    /**
     *  失效时间
    */
    @Column("not_after_time")
    @ColDefine(type=ColType.DATETIME)
    @Comment("失效时间")
    private Date notAfterTime;

    /**
     *  签名算法
    */
    @Column("sign_alg")
    @ColDefine(type=ColType.VARCHAR)
    @Comment("签名算法")
    private String signAlg;

    /**
     *  证书内容
    */
    @Column("sign_cert_data")
    @ColDefine(type=ColType.TEXT)
    @Comment("证书内容")
    private String signCertData;

    /**
     *  证书内容
    */
    @Column("enc_cert_data")
    @ColDefine(type=ColType.TEXT)
    @Comment("证书内容")
    private String encCertData;

    /**
     *  证书状态
    */
    @Column("status")
    @ColDefine(type=ColType.INT)
    @Comment("证书状态")
    private Integer status;

    /**
     *  撤销原因
    */
    @Column("revoke_reason")
    @ColDefine(type=ColType.INT)
    @Comment("撤销原因")
    private Integer revokeReason;

    /**
     *  撤销理由
    */
    @Column("revoke_note")
    @ColDefine(type=ColType.VARCHAR)
    @Comment("撤销理由")
    private String revokeNote;

    /**
    * 修改时间
    */
    @Column("gmt_modified")
    @ColDefine(type = ColType.DATETIME)
    @Comment("修改时间")
    private Date gmtModified;

    /**
    *  创建时间
    */
    @Column("gmt_create")
    @ColDefine(type=ColType.DATETIME)
    @Comment("创建时间")
    private Date gmtCreate;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getThirdAppInfoId() {
        return thirdAppInfoId;
    }

    public void setThirdAppInfoId(Long thirdAppInfoId) {
        this.thirdAppInfoId = thirdAppInfoId;
    }

    public String getSignSn() {
        return signSn;
    }

    public void setSignSn(String signSn) {
        this.signSn = signSn;
    }

    public String getEncSn() {
        return encSn;
    }

    public void setEncSn(String encSn) {
        this.encSn = encSn;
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

    /**
     * The public key algorithm is held as an integer code rather than a name, and this class
     * defines no mapping from codes to algorithms; signAlg, by contrast, is stored as text.
     */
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

    /**
     * Returns the stored Date itself rather than a copy, so a caller that changes the returned
     * object also changes this entity's validity start; the same holds for every Date getter and
     * setter in the class.
     */
    public Date getNotBeforeTime() {
        return notBeforeTime;
    }

    public void setNotBeforeTime(Date notBeforeTime) {
        this.notBeforeTime = notBeforeTime;
    }

    public Date getNotAfterTime() {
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

    /**
     * Returns the certificate content exactly as stored in the TEXT column; this class neither
     * parses it nor checks its encoding.
     */
    public String getSignCertData() {
        return signCertData;
    }

    public void setSignCertData(String signCertData) {
        this.signCertData = signCertData;
    }

    public String getEncCertData() {
        return encCertData;
    }

    public void setEncCertData(String encCertData) {
        this.encCertData = encCertData;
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

    /**
     * The revocation reason is a numeric code and revokeNote is free text; nothing here ties
     * either of them to status, so setting one leaves the others unchanged.
     */
    public void setRevokeReason(Integer revokeReason) {
        this.revokeReason = revokeReason;
    }

    public String getRevokeNote() {
        return revokeNote;
    }

    public void setRevokeNote(String revokeNote) {
        this.revokeNote = revokeNote;
    }

    public Date getGmtModified() {
        return gmtModified;
    }

    public void setGmtModified(Date gmtModified) {
        this.gmtModified = gmtModified;
    }

    public Date getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(Date gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public Long getCaCertId() {
        return caCertId;
    }

    public void setCaCertId(Long caCertId) {
        this.caCertId = caCertId;
    }

    @Override
    public String toString() {
        // Builds the text by plain concatenation of every field, quoting the String fields; a null
        // field prints as null, and both certificate bodies are included in full, so the result
        // grows with the stored certificate text.
        return "ThirdAppCertDO{" +
                "id=" + id +
                ", thirdAppInfoId=" + thirdAppInfoId +
                ", caCertId=" + caCertId +
                ", signSn='" + signSn + '\'' +
                ", encSn='" + encSn + '\'' +
                ", subject='" + subject + '\'' +
                ", issuer='" + issuer + '\'' +
                ", publicKeyAlg=" + publicKeyAlg +
                ", privateKeySize=" + privateKeySize +
                ", notBeforeTime=" + notBeforeTime +
                ", notAfterTime=" + notAfterTime +
                ", signAlg='" + signAlg + '\'' +
                ", signCertData='" + signCertData + '\'' +
                ", encCertData='" + encCertData + '\'' +
                ", status=" + status +
                ", revokeReason=" + revokeReason +
                ", revokeNote='" + revokeNote + '\'' +
                ", gmtModified=" + gmtModified +
                ", gmtCreate=" + gmtCreate +
                '}';
    }
}
