/*
 * Maps one row of the "user_cert" table to a Java object through Nutz Dao annotations. Each row
 * records one issued user certificate: who owns it, the CA and application it came from, its
 * serials, template, algorithm parameters, status and validity times. The class holds data only.
 * Its accessors read and write the fields with no checks, and toString prints every field for
 * logging. Whether a column may be null comes only from the @ColDefine annotations, which apply
 * when Nutz builds the table from this class.
 */
package com.ralvalor.pki.ra.manager.dao.model;

import java.sql.Timestamp;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

@Table("user_cert")
public class UserCertDO {

    @Id
    @Column("id")
    @Comment("主键、自增")
    private Long id;

    /**
     * The column is declared INT with width 20 but holds a Java Long. Because it is notNull, an
     * insert with this still null fails once the table has that constraint.
     */
    @Column("user_id")
    @ColDefine(type = ColType.INT, width = 20, notNull = true)
    @Comment("关联的用户id")
    private Long userId;

    /**
     * Two certificates are paired by holding equal values here. The annotations declare no unique
     * key on this column.
     */
    @Column("pair_cert_index")
    @ColDefine(type = ColType.INT, width = 20, notNull = true)
    @Comment("证书索引 唯一确定一对证书")
    private Long pairCertIndex;

    @Column("ca_cert_id")
    @ColDefine(type = ColType.INT, width = 20, notNull = true)
    @Comment("签发用户证书的CA证书的ID")
    private Long caCertId;

    @Column("apply_id")
    @ColDefine(type = ColType.INT, width = 20, notNull = true)
    @Comment("证书申请id")
    private Long applyId;

    @Column("cert_dn")
    @ColDefine(type = ColType.VARCHAR, width = 256, notNull = true)
    @Comment("证书主体")
    private String certDn;

    /**
     * This is one of the few nullable integer columns here, so a row may leave the type unset.
     */
    @Column("cert_type")
    @ColDefine(type = ColType.INT, width = 1)
    @Comment("证书类型  1:单证 " + " 2:签名证书  " + " 3:加密证书")
    private Integer certType;

    /**
     * The column is declared at most 16 characters wide, so a longer serial string will not fit
     * the column.
     */
    @Column("cert_sn")
    @ColDefine(type = ColType.VARCHAR, width = 16, notNull = true)
    @Comment("证书sn")
    private String certSn;

    /**
     * This column is notNull with the same 16-character width as certSn, so every row must carry
     * some value here.
     */
    @Column("sign_cert_sn")
    @ColDefine(type = ColType.VARCHAR, width = 16, notNull = true)
    @Comment("关联的签名证书sn")
    private String signCertSn;

    @Column("temp_id")
    @ColDefine(type = ColType.INT, width = 20, notNull = true)
    @Comment("证书模板Id")
    private Long tempId;

    @Column("temp_no")
    @ColDefine(type = ColType.VARCHAR, width = 32)
    @Comment("证书模板编号")
    private String tempNo;

    /**
     * StatisticsCertDTO.CertStatusEnum maps ids 0 to 4 to labels, so getValueFromId can turn this
     * value into display text.
     */
    @Column("cert_status")
    @ColDefine(type = ColType.INT, width = 1, notNull = true)
    @Comment("证书状态  " + "0:待确认  " + "1:正常  " + "2:已过期  " + "3:已撤销")
    private Integer certStatus;

    @Column("sign_alg")
    @ColDefine(type = ColType.VARCHAR, width = 12, notNull = true)
    @Comment("签名算法")
    private String signAlg;

    @Column("private_key_length")
    @ColDefine(type = ColType.INT, width = 4, notNull = true)
    @Comment("密钥长度")
    private Integer privateKeyLength;

    @Column("cert_validity")
    @ColDefine(type = ColType.INT, width = 4, notNull = true)
    @Comment("证书有效期")
    private Integer certValidity;

    /**
     * Nullable, unlike certValidity above. Rows may therefore omit it.
     */
    @Column("enc_key_validity")
    @ColDefine(type = ColType.INT, width = 4)
    @Comment("加密密钥的有效天数")
    private Integer encKeyValidity;

    /**
     * Both time bounds are nullable DATETIME columns held as java.sql.Timestamp, so a row can
     * exist before its validity window is known.
     */
    @Column("effective_time")
    @ColDefine(type = ColType.DATETIME)
    @Comment("证书生效时间")
    private Timestamp effectiveTime;

    @Column("failure_time")
    @ColDefine(type = ColType.DATETIME)
    @Comment("证书失效时间")
    private Timestamp failureTime;

    /**
     * Nothing in this class fills the two audit times. Callers must set both before insert,
     * because both columns are notNull.
     */
    @Column("gmt_create")
    @ColDefine(type = ColType.DATETIME, notNull = true)
    @Comment("创建时间")
    private Timestamp gmtCreate;

    @Column("gmt_update")
    @ColDefine(type = ColType.DATETIME, notNull = true)
    @Comment("更新时间")
    private Timestamp gmtUpdate;
    
    /**
     * This is a primitive int, so a new object carries 0 and the notNull column is always
     * satisfied. The boxed fields above can instead stay null.
     */
    @Column("is_recovery")
    @ColDefine(type = ColType.INT, width = 1, notNull = true)
    @Comment("是否被恢复")
    private int isRecovery;
    
    /**
     * The getter keeps the "Is" prefix of the field name, so bean tools see the property as
     * "isRecovery".
     */
    public int getIsRecovery() {
		return isRecovery;
	}

	public void setIsRecovery(int isRecovery) {
		this.isRecovery = isRecovery;
	}

	public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getPairCertIndex() {
        return pairCertIndex;
    }

    public void setPairCertIndex(Long pairCertIndex) {
        this.pairCertIndex = pairCertIndex;
    }

    public Long getCaCertId() {
        return caCertId;
    }

    public void setCaCertId(Long caCertId) {
        this.caCertId = caCertId;
    }

    public Long getApplyId() {
        return applyId;
    }

    public void setApplyId(Long applyId) {
        this.applyId = applyId;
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

    public String getSignCertSn() {
        return signCertSn;
    }

    public void setSignCertSn(String signCertSn) {
        this.signCertSn = signCertSn;
    }

    public Long getTempId() {
        return tempId;
    }

    public void setTempId(Long tempId) {
        this.tempId = tempId;
    }

    public String getTempNo() {
        return tempNo;
    }

    public void setTempNo(String tempNo) {
        this.tempNo = tempNo;
    }

    public Integer getCertStatus() {
        return certStatus;
    }

    public void setCertStatus(Integer certStatus) {
        this.certStatus = certStatus;
    }

    public String getSignAlg() {
        return signAlg;
    }

    public void setSignAlg(String signAlg) {
        this.signAlg = signAlg;
    }

    public Integer getPrivateKeyLength() {
        return privateKeyLength;
    }

    public void setPrivateKeyLength(Integer privateKeyLength) {
        this.privateKeyLength = privateKeyLength;
    }

    public Integer getCertValidity() {
        return certValidity;
    }

    public void setCertValidity(Integer certValidity) {
        this.certValidity = certValidity;
    }

    public Integer getEncKeyValidity() {
        return encKeyValidity;
    }

    public void setEncKeyValidity(Integer encKeyValidity) {
        this.encKeyValidity = encKeyValidity;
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

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, and a null string prints as 'null'. For
        // example, certDn=null gives certDn='null', which looks the same as the literal text
        // "null".
        return "UserCertDO{" +
                "id=" + id +
                ", userId=" + userId +
                ", pairCertIndex=" + pairCertIndex +
                ", caCertId=" + caCertId +
                ", applyId=" + applyId +
                ", certDn='" + certDn + '\'' +
                ", certType=" + certType +
                ", certSn='" + certSn + '\'' +
                ", signCertSn='" + signCertSn + '\'' +
                ", tempId=" + tempId +
                ", tempNo='" + tempNo + '\'' +
                ", certStatus=" + certStatus +
                ", signAlg='" + signAlg + '\'' +
                ", privateKeyLength=" + privateKeyLength +
                ", certValidity=" + certValidity +
                ", encKeyValidity=" + encKeyValidity +
                ", effectiveTime=" + effectiveTime +
                ", failureTime=" + failureTime +
                ", gmtCreate=" + gmtCreate +
                ", gmtUpdate=" + gmtUpdate +
                ", isRecovery=" + isRecovery +
                '}';
    }
}
