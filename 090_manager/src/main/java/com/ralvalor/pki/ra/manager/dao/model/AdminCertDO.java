/*
 * Maps one row of the admin_cert table through Nutz entity annotations. Each private field is
 * bound to a named column by @Column, while @ColDefine gives the SQL type, width and NOT NULL flag
 * applied when the table is built from these definitions, and @Comment supplies the column
 * comment. The class only carries data: every getter returns the field and every setter assigns it
 * with no checks. The numeric codes for type, status and admin type, and the NOT NULL rules, are
 * enforced only by the database or by callers.
 */
package com.ralvalor.pki.ra.manager.dao.model;

import java.sql.Timestamp;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/**
 * 管理员证书
 *
 */
@Table("admin_cert")
public class AdminCertDO {

    @Id
    @Column("id")
    @Comment("自增id")
    private Long id;

    /**
     * No uniqueness is declared for this column, so the rows of one certificate pair can carry the
     * same index value.
     */
    @Column("pair_cert_index")
    @ColDefine(type= ColType.INT, width = 20, notNull = true)
    @Comment("证书索引 唯一确定一对证书")
    private Long pairCertIndex;

    /**
     * This column is nullable while caCertId and certDn are NOT NULL, so a row can be stored
     * without a card number.
     */
    @Column("card_no")
    @ColDefine(type= ColType.VARCHAR, width = 32)
    @Comment("证书写入的Ukey的卡号")
    private String cardNo;

    /**
     * The issuing CA certificate is referenced only by its id; no foreign key is declared, so
     * nothing here checks that the id exists.
     */
    @Column("ca_cert_id")
    @ColDefine(type= ColType.INT, width = 20, notNull = true)
    @Comment("签发管理员证书的CA证书的ID")
    private Long caCertId;

    @Column("cert_dn")
    @ColDefine(type= ColType.VARCHAR, width = 256, notNull = true)
    @Comment("证书主体")
    private String certDn;

    /**
     * This column is nullable and one digit wide; the setter accepts any Integer, including codes
     * outside the listed ones.
     */
    @Column("cert_type")
    @ColDefine(type= ColType.INT, width = 1)
    @Comment("证书类型  1:单证  2:签名证书   3:加密证书")
    private Integer certType;

    /**
     * The serial is held as text up to 16 characters, so a serial string longer than 16 characters
     * will not fit the column.
     */
    @Column("cert_sn")
    @ColDefine(type= ColType.VARCHAR, width = 16, notNull = true)
    @Comment("证书sn")
    private String certSn;

    @Column("admin_type")
    @ColDefine(type= ColType.INT, width = 1, notNull = true)
    @Comment("管理员类型  1:业务管理员 2:审计员 3:业务操作员")
    private Integer adminType;

    @Column("manager_temp_no")
    @ColDefine(type= ColType.VARCHAR, width = 32, notNull = true)
    @Comment("管理类证书模板编号")
    private String managerTempNo;

    @Column("public_key_alg")
    @ColDefine(type = ColType.VARCHAR, width = 12)
    @Comment("公钥算法")
    private String publicKeyAlg;

    @Column("private_key_length")
    @ColDefine(type = ColType.INT, width = 4)
    @Comment("密钥长度")
    private Integer privateKeyLength;

    @Column("sign_alg")
    @ColDefine(type = ColType.VARCHAR, width = 12)
    @Comment("签名算法")
    private String signAlg;

    @Column("role_info")
    @ColDefine(type= ColType.VARCHAR, width = 32)
    @Comment("管理员角色信息(展示使用)")
    private String roleInfo;

    /**
     * The column is NOT NULL, so leaving this field null makes an insert fail on a table built
     * from these definitions. Nothing in the class restricts which status values may follow one
     * another.
     */
    @Column("cert_status")
    @ColDefine(type= ColType.INT, width = 1, notNull = true)
    @Comment("证书状态  0:待确认  1:正常  2:已过期  3:已撤销")
    private Integer certStatus;

    /**
     * The validity is stored apart from effectiveTime and failureTime, and nothing in this class
     * keeps the three values consistent.
     */
    @Column("cert_validity")
    @ColDefine(type = ColType.INT, width = 4, notNull = true)
    @Comment("证书有效期")
    private Integer certValidity;

    /**
     * Base64 turns every 3 bytes into 4 characters, so the 4096-character limit holds an encoded
     * certificate of at most 3072 bytes (3072 / 3 × 4 = 4096).
     */
    @Column("cert_info")
    @ColDefine(type= ColType.VARCHAR, width = 4096, notNull = true)
    @Comment("证书base64编码内容")
    private String certInfo;

    /**
     * This column is NOT NULL with the same 4096-character limit as certInfo, so a value must be
     * present before insert.
     */
    @Column("enc_pub_key")
    @ColDefine(type = ColType.VARCHAR, width = 4096, notNull = true)
    @Comment("加密公钥信息")
    private String encPubKey;

    /**
     * Both validity bounds are nullable, and the setters store the caller's Timestamp object
     * itself, so later changes the caller makes to that object show through this entity.
     */
    @Column("effective_time")
    @ColDefine(type = ColType.DATETIME)
    @Comment("证书生效时间")
    private Timestamp effectiveTime;

    @Column("failure_time")
    @ColDefine(type = ColType.DATETIME)
    @Comment("证书失效时间")
    private Timestamp failureTime;

    @Column("gmt_create")
    @ColDefine(type= ColType.DATETIME, notNull = true)
    @Comment("创建时间")
    private Timestamp gmtCreate;

    @Column("gmt_update")
    @ColDefine(type= ColType.DATETIME, notNull = true)
    @Comment("更新时间")
    private Timestamp gmtUpdate;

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

    public String getRoleInfo() {
        return roleInfo;
    }

    public void setRoleInfo(String roleInfo) {
        this.roleInfo = roleInfo;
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

    public Timestamp getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(Timestamp gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public Timestamp getGmtUpdate() {
        return gmtUpdate;
    }

    public void setGmtUpdate(Timestamp gmtUpdate) {
        this.gmtUpdate = gmtUpdate;
    }
}
