/*
 * Maps one row of the cert table through Nutz Dao annotations, describing an issued certificate.
 * The fields cover its issuing CA certificate, card binding, serial number, subject and issuer,
 * key algorithm and size, validity window and certificate type. They also cover the partner
 * certificate for dual certificates, status and revocation details, the CRL partition and
 * timestamps. For a pair the partner is named both by id and by serial number, and nothing here
 * keeps those two values consistent with each other or with the partner row. The certificate body
 * is not a column of this table; per CertDataDO it is kept in cert_data under the same id.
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

@Table("cert")
@Comment("")
public class CertDO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The primary key of the row; a cert_data row that reuses this id must be inserted after this
     * one has its id.
     */
    @Id
    @Column(value = "id")
    @Comment("主键、自增")
    private Long id;

    /**
     * Refers to the id of the CA certificate that issued this one; no foreign-key rule is declared
     * here, so a wrong value is not caught on insert.
     */
    @Column(value = "ca_cert_id")
    @ColDefine(type = ColType.INT)
    @Comment("CA证书ID")
    private Long caCertId;

    @Column(value = "card_no")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("卡号")
    private String cardNo;

    @Column(value = "card_Type")
    @ColDefine(type = ColType.INT)
    @Comment("卡类型")
    private Integer cardType;

    @Column(value = "sn")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("证书序列号")
    private String sn;

    @Column(value = "subject")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("证书主体")
    private String subject;

    @Column(value = "issuer")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("签发者主体")
    private String issuer;

    @Column(value = "public_key_alg")
    @ColDefine(type = ColType.INT)
    @Comment("公钥算法,1-RSA;2-SM2")
    private Integer publicKeyAlg;

    @Column(value = "private_key_size")
    @ColDefine(type = ColType.INT)
    @Comment("私钥长度")
    private Integer privateKeySize;

    /**
     * The validity window is stored as two independent columns, with no check here that
     * notBeforeTime precedes notAfterTime.
     */
    @Column(value = "not_before_time")
    @ColDefine(type = ColType.DATETIME)
    @Comment("生效时间")
    private Date notBeforeTime;

    @Column(value = "not_after_time")
    @ColDefine(type = ColType.DATETIME)
    @Comment("失效时间")
    private Date notAfterTime;

    @Column(value = "sign_alg")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("签名算法,对应字典表中的code")
    private String signAlg;

    @Column(value = "type")
    @ColDefine(type = ColType.INT)
    @Comment("证书类型,1-单证书；2-签名证书；3-加密证书")
    private Integer type;

    /**
     * pairCertId and pairCertSn matter only for dual certificates, as their column comments state,
     * and are not filled in automatically from the partner row.
     */
    @Column(value = "pair_cert_id")
    @ColDefine(type = ColType.INT)
    @Comment("双证时配对证书ID")
    private Long pairCertId;

    @Column(value = "pair_cert_sn")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("双证时配对证书sn")
    private String pairCertSn;

    /**
     * Both status and revokeReason are dictionary codes stored as INT. Nothing here requires
     * revokeReason or revokeNote to be set only when the status shows revocation.
     */
    @Column(value = "status")
    @ColDefine(type = ColType.INT)
    @Comment("证书状态，对应dic表中code")
    private Integer status;

    @Column(value = "revoke_reason")
    @ColDefine(type = ColType.INT)
    @Comment("撤销原因，对应dic表中code")
    private Integer revokeReason;

    @Column(value = "revoke_note")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("撤销说明")
    private String revokeNote;

    @Column(value = "gmt_create")
    @ColDefine(type = ColType.DATETIME)
    @Comment("创建时间")
    private Date gmtCreate;

    @Column(value = "gmt_modified")
    @ColDefine(type = ColType.DATETIME)
    @Comment("修改时间")
    private Date gmtModified;

    @Column(value = "crl_num")
    @ColDefine(type = ColType.INT)
    @Comment("crl分片数")
    private Integer crlNum;

    /**
     * An external reference string which, per its column comment, carries a value only for one
     * integration.
     */
    @Column(value = "ref_code")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("对接吉大时此数据才会有值")
    private String refCode;


    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getCaCertId() {
        return this.caCertId;
    }

    public void setCaCertId(Long caCertId) {
        this.caCertId = caCertId;
    }

    public String getCardNo() {
        return this.cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getSn() {
        return this.sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getSubject() {
        return this.subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getIssuer() {
        return this.issuer;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public Integer getPublicKeyAlg() {
        return this.publicKeyAlg;
    }

    public void setPublicKeyAlg(Integer publicKeyAlg) {
        this.publicKeyAlg = publicKeyAlg;
    }

    public Integer getPrivateKeySize() {
        return this.privateKeySize;
    }

    public void setPrivateKeySize(Integer privateKeySize) {
        this.privateKeySize = privateKeySize;
    }

    public Date getNotBeforeTime() {
        return this.notBeforeTime;
    }

    public void setNotBeforeTime(Date notBeforeTime) {
        this.notBeforeTime = notBeforeTime;
    }

    public Date getNotAfterTime() {
        return this.notAfterTime;
    }

    public void setNotAfterTime(Date notAfterTime) {
        this.notAfterTime = notAfterTime;
    }

    public String getSignAlg() {
        return this.signAlg;
    }

    public void setSignAlg(String signAlg) {
        this.signAlg = signAlg;
    }

    public Integer getType() {
        return this.type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Long getPairCertId() {
        return this.pairCertId;
    }

    public void setPairCertId(Long pairCertId) {
        this.pairCertId = pairCertId;
    }

    public String getPairCertSn() {
        return this.pairCertSn;
    }

    public void setPairCertSn(String pairCertSn) {
        this.pairCertSn = pairCertSn;
    }

    /**
     * Returns the boxed status, so comparing it with == against another Integer tests identity,
     * not value; equals or unboxing is needed.
     */
    public Integer getStatus() {
        return this.status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getRevokeReason() {
        return this.revokeReason;
    }

    public void setRevokeReason(Integer revokeReason) {
        this.revokeReason = revokeReason;
    }

    public String getRevokeNote() {
        return this.revokeNote;
    }

    public void setRevokeNote(String revokeNote) {
        this.revokeNote = revokeNote;
    }

    public Date getGmtCreate() {
        return this.gmtCreate;
    }

    public void setGmtCreate(Date gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public Date getGmtModified() {
        return this.gmtModified;
    }

    public void setGmtModified(Date gmtModified) {
        this.gmtModified = gmtModified;
    }

    public Integer getCardType() {
        return this.cardType;
    }

    public void setCardType(Integer cardType) {
        this.cardType = cardType;
    }

    /**
     * Returns the boxed value, so unboxing it to int throws NullPointerException when the column
     * was null.
     */
    public Integer getCrlNum() {
        return crlNum;
    }

    public void setCrlNum(Integer crlNum) {
        this.crlNum = crlNum;
    }

    public String getRefCode() {
        return refCode;
    }

    public void setRefCode(String refCode) {
        this.refCode = refCode;
    }
}
