/*
 * Maps one row of the asy_cipher table to a Nutz Dao entity holding an asymmetric key pair record:
 * algorithm code, private key length, validity window, public and private key data, a signing
 * certificate serial number, a session key, two status codes and create/modify timestamps. Nutz
 * reads the @Table, @Column and @ColDefine annotations to build SQL, so the column names in those
 * annotations, not the Java field names, are what queries must use. The class holds no logic
 * beyond plain accessors and a string rendering.
 */
package com.ralvalor.pki.dao.km.models;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/**
 * Binds the entity to table asy_cipher; Nutz uses this name for insert, fetch, update and clear
 * calls made with this class.
 */
@Table("asy_cipher")
@Comment("非对称密钥")
public class AsyCipherDO {
    /** 序列化和反序列化 **/
    private static final long serialVersionUID = 1L;

    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Id
    @Column("id")
    @Comment("")
    private Long id;

    /**
     * Integer wrappers rather than int let a NULL column come back as null instead of 0, so
     * callers must null-check before unboxing.
     */
    @Column("public_key_alg")
    @ColDefine(type = ColType.INT)
    @Comment("用户公钥算法")
    private Integer publicKeyAlg;

    @Column("private_key_size")
    @ColDefine(type = ColType.INT)
    @Comment("用户私钥长度")
    private Integer privateKeySize;

    /**
     * Together with notAfterTime this gives the validity window; both are DATETIME columns read as
     * java.util.Date.
     */
    @Column("not_before_time")
    @ColDefine(type = ColType.DATETIME)
    @Comment("生效时间")
    private Date notBeforeTime;

    @Column("not_after_time")
    @ColDefine(type = ColType.DATETIME)
    @Comment("用户公钥算法")
    private Date notAfterTime;

    @Column("public_key_data")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("用户公钥数据")
    private String publicKeyData;

    /**
     * The column is private_data although the field is privateKeyData, so hand-written SQL must
     * use the column name.
     */
    @Column("private_data")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("用户私钥数据")
    private String privateKeyData;

    @Column("use_status")
    @ColDefine(type = ColType.INT)
    @Comment("使用状态")
    private Integer useStatus;

    /**
     * Serial number string of a signing certificate, stored as VARCHAR.
     */
    @Column("sign_sn")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("签名证书sn")
    private String signSn;

    @Column("session_key")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("签名证书sn")
    private String sessionKey;

    @Column("status")
    @ColDefine(type = ColType.INT)
    @Comment("状态")
    private Integer status;

    @Column("gmt_modified")
    @ColDefine(type = ColType.DATETIME)
    @Comment("修改时间")
    private Date gmtModified;

    @Column("gmt_create")
    @ColDefine(type = ColType.DATETIME)
    @Comment("创建时间")
    private Date gmtCreate;

    /**
     * All accessors store and return the field reference directly, so a Date passed in or handed
     * out is shared with the caller, and later changes to it reach this entity.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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
        return notAfterTime;
    }

    public void setNotAfterTime(Date notAfterTime) {
        this.notAfterTime = notAfterTime;
    }

    public String getPublicKeyData() {
        return publicKeyData;
    }

    public void setPublicKeyData(String publicKeyData) {
        this.publicKeyData = publicKeyData;
    }

    public String getPrivateKeyData() {
        return privateKeyData;
    }

    public void setPrivateKeyData(String privateKeyData) {
        this.privateKeyData = privateKeyData;
    }

    public Integer getUseStatus() {
        return useStatus;
    }

    public void setUseStatus(Integer useStatus) {
        this.useStatus = useStatus;
    }

    public String getSignSn() {
        return signSn;
    }

    public void setSignSn(String signSn) {
        this.signSn = signSn;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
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

    /**
     * Concatenates all thirteen mapped fields; String fields are wrapped in single quotes, numbers
     * and dates are not, a null field prints as null, and dates use Date.toString rather than the
     * sdf pattern.
     */
    @Override
    public String toString() {
        return "AsyCipherDO{" +
                "id=" + id +
                ", publicKeyAlg=" + publicKeyAlg +
                ", privateKeySize=" + privateKeySize +
                ", notBeforeTime=" + notBeforeTime +
                ", notAfterTime=" + notAfterTime +
                ", publicKeyData='" + publicKeyData + '\'' +
                ", privateKeyData='" + privateKeyData + '\'' +
                ", useStatus=" + useStatus +
                ", signSn='" + signSn + '\'' +
                ", sessionKey='" + sessionKey + '\'' +
                ", status=" + status +
                ", gmtModified=" + gmtModified +
                ", gmtCreate=" + gmtCreate +
                '}';
    }

}
