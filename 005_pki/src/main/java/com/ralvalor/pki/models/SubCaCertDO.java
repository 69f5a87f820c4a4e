/*
 * Maps one row of the sub_ca_cert table through Nutz DAO annotations. Each row is a certificate
 * record linked to a subordinate CA and to a CA certificate, with subject and issuer names, serial
 * number, key and signature algorithm codes, validity window, encoded content, status, revocation
 * details and audit timestamps. The class holds data only: Nutz maps each field to the column
 * named in its @Column, and the getters and setters pass references through unchanged.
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

@Table(value = "sub_ca_cert")
@Comment("")
public class SubCaCertDO implements Serializable {
    
    /**
     * Fixed at 1L; changing it makes instances serialized under the old value fail to deserialize
     * with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    
    @Id
    @Column("id")
    @Comment(value = "主键、自增")
    private Long id;
    
    @Column("sub_ca_id")
    @ColDefine(type = ColType.INT)
    @Comment(value = "所属下级CA ID")
    private Long subCaId;
    
    @Column("ca_cert_id")
    @ColDefine(type = ColType.INT)
    @Comment(value = "所属于CA ID")
    private Long caCertId;
    
    @Column("subject")
    @ColDefine(type = ColType.VARCHAR)
    @Comment(value = "证书主体")
    private String subject;
    
    @Column("issuer")
    @ColDefine(type = ColType.VARCHAR)
    @Comment(value = "签发者主体")
    private String issuer;
    
    /**
     * Kept as a String, so a serial number of any length can be stored without numeric conversion.
     */
    @Column("sn")
    @ColDefine(type = ColType.VARCHAR)
    @Comment(value = "证书序列号")
    private String sn;
    
    /**
     * The field is boxed, so null means no algorithm has been recorded.
     */
    @Column("public_key_alg")
    @ColDefine(type = ColType.INT)
    @Comment(value = "公钥算法,1-rsa;2-sm2")
    private Integer publicKeyAlg;
    
    @Column("sign_alg")
    @ColDefine(type = ColType.VARCHAR)
    @Comment(value = "签名算法，对应字典表code字段")
    private String signAlg;
    
    /**
     * Together with notAfterTime this forms the validity window; nothing in this class checks that
     * this date comes before the other.
     */
    @Column("not_before_time")
    @ColDefine(type = ColType.DATETIME)
    @Comment(value = "生效时间")
    private Date notBeforeTime;
    
    @Column("not_after_time")
    @ColDefine(type = ColType.DATETIME)
    @Comment(value = "失效时间")
    private Date notAfterTime;
    
    /**
     * Certificate content is held as a String, so any binary form must be turned into text before
     * it is set.
     */
    @Column("data")
    @ColDefine(type = ColType.VARCHAR)
    @Comment(value = "证书内容")
    private String data;
    
    @Column("status")
    @ColDefine(type = ColType.INT)
    @Comment(value = "状态，对应dic表中的code")
    private Integer status;
    
    /**
     * Only meaningful together with status; nothing here ties the two fields together or clears
     * this one when status changes.
     */
    @Column("revoke_reason")
    @ColDefine(type = ColType.INT)
    @Comment(value = "撤销原因，对应dic表中的code")
    private Integer revokeReason;
    
    @Column("revoke_note")
    @ColDefine(type = ColType.VARCHAR)
    @Comment(value = "撤销说明")
    private String revokeNote;
    
    /**
     * Neither timestamp is filled in by this class; callers must set gmtCreate and gmtModified
     * themselves.
     */
    @Column("gmt_create")
    @ColDefine(type = ColType.DATETIME)
    @Comment(value = "创建时间")
    private Date gmtCreate;
    
    @Column("gmt_modified")
    @ColDefine(type = ColType.DATETIME)
    @Comment(value = "修改时间")
    private Date gmtModified;


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getSubCaId() {
        return subCaId;
    }

    public void setSubCaId(Long subCaId) {
        this.subCaId = subCaId;
    }

    public Long getCaCertId() {
        return caCertId;
    }

    public void setCaCertId(Long caCertId) {
        this.caCertId = caCertId;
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

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public Integer getPublicKeyAlg() {
        return publicKeyAlg;
    }

    public void setPublicKeyAlg(Integer publicKeyAlg) {
        this.publicKeyAlg = publicKeyAlg;
    }

    public String getSignAlg() {
        return signAlg;
    }

    public void setSignAlg(String signAlg) {
        this.signAlg = signAlg;
    }

    /**
     * Returns the stored Date object itself, so changing it through the returned reference also
     * changes this entity.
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

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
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

    @Override
    public String toString() {
        // Prints every field in declaration order, including the full certificate content in data,
        // so a logged instance can produce a very long line.
        return "SubCaCertDO{" +
                "id=" + id +
                ", subCaId=" + subCaId +
                ", caCertId=" + caCertId +
                ", subject='" + subject + '\'' +
                ", issuer='" + issuer + '\'' +
                ", sn='" + sn + '\'' +
                ", publicKeyAlg=" + publicKeyAlg +
                ", signAlg='" + signAlg + '\'' +
                ", notBeforeTime=" + notBeforeTime +
                ", notAfterTime=" + notAfterTime +
                ", data='" + data + '\'' +
                ", status=" + status +
                ", revokeReason=" + revokeReason +
                ", revokeNote='" + revokeNote + '\'' +
                ", gmtCreate=" + gmtCreate +
                ", gmtModified=" + gmtModified +
                '}';
    }
}
