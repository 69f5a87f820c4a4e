/*
 * Maps one row of the user_enc_private table, which stores the private key information of an
 * encryption certificate under its serial number. Each row also holds the issuing CA certificate's
 * id, the subject, the key algorithm and size, the validity period and a status code. Nutz binds
 * each field to its column through the annotations, and the class makes no checks of its own, so
 * the codes listed in the field comments are kept only by the callers that set them. The class is
 * Serializable with a fixed serialVersionUID, so instances can pass through Java serialization as
 * well as through the DAO.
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

/**
 * Each row is identified by its own id; sn and caCertId are plain columns, with no index or
 * uniqueness declared on them here.
 */
@Table("user_enc_private")
@Comment("")
public class UserEncPrivateDO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     *  主键，自增
    */
    @Id
    @Column("id")
    @Comment("主键，自增")
    private Long id;

    /**
     *  CA证书ID
    */
    @Column("ca_cert_id")
    @ColDefine(type=ColType.INT)
    @Comment("CA证书ID")
    private Long caCertId;

    /**
     *  加密证书序列号
    */
    @Column("sn")
    @ColDefine(type=ColType.VARCHAR)
    @Comment("加密证书序列号")
    private String sn;

    /**
     *  证书主体
    */
    @Column("subject")
    @ColDefine(type=ColType.VARCHAR)
    @Comment("证书主体")
    private String subject;

    /**
     *  公钥算法,1-RSA;2-SM2
    */
    @Column("public_key_alg")
    @ColDefine(type=ColType.INT)
    @Comment("公钥算法,1-RSA;2-SM2")
    private Integer publicKeyAlg;

    /**
     *  私钥长度
    */
    @Column("private_key_size")
    @ColDefine(type=ColType.INT)
    @Comment("私钥长度")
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
     *  私钥信息
    */
    @Column("private_date")
    @ColDefine(type=ColType.VARCHAR)
    @Comment("私钥信息")
    private String privateDate;

    /**
     *  密钥状态，1-正常;2-撤销
    */
    @Column("status")
    @ColDefine(type=ColType.INT)
    @Comment("密钥状态，1-正常;2-撤销")
    private Integer status;

    /**
     *  创建时间
    */
    @Column("gmt_create")
    @ColDefine(type=ColType.DATETIME)
    @Comment("创建时间")
    private Date gmtCreate;

    /**
     *  修改时间
    */
    @Column("gmt_modified")
    @ColDefine(type=ColType.DATETIME)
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

    /**
     * The algorithm is stored as an integer code and read back unchanged; this class neither
     * rejects nor maps an unknown value.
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

    /**
     * Returns the private key information exactly as stored; this class neither encodes nor
     * decodes it.
     */
    public String getPrivateDate() {
        return privateDate;
    }

    public void setPrivateDate(String privateDate) {
        this.privateDate = privateDate;
    }

    public Integer getStatus() {
        return status;
    }

    /**
     * Only an integer is stored, so nothing here limits it to the codes listed on the field, and
     * changing it leaves gmtModified untouched.
     */
    public void setStatus(Integer status) {
        this.status = status;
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

    @Override
    public String toString() {
        // Concatenates every field into one string, including the private key information in
        // privateDate, so anything that logs this object writes that value out as well; null
        // fields print as null.
        return "UserEncPrivateDO{" +
                "id=" + id +
                ", caCertId=" + caCertId +
                ", sn='" + sn + '\'' +
                ", subject='" + subject + '\'' +
                ", publicKeyAlg=" + publicKeyAlg +
                ", privateKeySizet=" + privateKeySize +
                ", notBeforeTime=" + notBeforeTime +
                ", notAfterTime=" + notAfterTime +
                ", privateDate='" + privateDate + '\'' +
                ", status=" + status +
                ", gmtCreate=" + gmtCreate +
                ", gmtModified=" + gmtModified +
                '}';
    }
}
