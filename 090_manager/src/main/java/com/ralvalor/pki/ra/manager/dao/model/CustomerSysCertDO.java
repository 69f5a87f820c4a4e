/*
 * Maps one row of the customer_sys_cert table to a serializable Nutz entity that records a
 * certificate issued for a third-party system, with links to that system, to the CA certificate
 * that signed it and to the template it was built from. The Nutz Dao binds each field to its
 * column through the @Table, @Column and @ColDefine annotations. Callers fill and read rows only
 * through the getters and setters, which store and return values exactly as given, with no checks
 * or conversions. A row can name a related signing certificate through signCertSn.
 */
package com.ralvalor.pki.ra.manager.dao.model;

import java.io.Serializable;
import java.util.Date;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/**
 * 第三方系统的证书信息表
 */
@Table("customer_sys_cert")
@Comment("第三方系统的证书信息")
public class CustomerSysCertDO implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable across recompiles, as long as
     * the field layout stays compatible.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 自增id
     */
    @Id
    @Column("id")
    @Comment("自增id")
    private Long id;

    /**
     * 系统表主键ID
     */
    @Column("customer_sys_id")
    @ColDefine(type= ColType.INT)
    @Comment("系统表主键ID")
    private Long customerSysId;

    /**
     * 系统表唯一标识符
     */
    @Column("customer_sys_number")
    @ColDefine(type=ColType.VARCHAR)
    @Comment("系统唯一标识符")
    private String customerSysNumber;

    /**
     * 证书索引
     */
    @Column("pair_cert_index")
    @ColDefine(type=ColType.INT)
    @Comment("证书索引 唯一确定一对证书")
    private Long pairCertIndex;

    /**
     * 签发用户证书的CA证书的ID
     */
    @Column("ca_cert_id")
    @ColDefine(type = ColType.INT)
    @Comment("签发用户证书的CA证书的ID")
    private Long caCertId;

    /**
     * 证书主体
     */
    @Column("cert_dn")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("证书主体")
    private String certDn;

    /**
     * 证书类型
     */
    @Column("cert_type")
    @ColDefine(type = ColType.INT)
    @Comment("证书类型  1:单证  2:签名证书   3:加密证书")
    private Integer certType;

    /**
     * 接入实体证书类型
     */
    @Column("sys_cert_type")
    @ColDefine(type = ColType.INT, width = 2)
    @Comment("接入实体证书类型")
    private Integer sysCertType;

    /**
     * 证书sn
     */
    @Column("cert_sn")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("证书sn")
    private String certSn;

    /**
     * 关联的签名证书sn
     */
    @Column("sign_cert_sn")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("关联的签名证书sn")
    private String signCertSn;

    /**
     * 模板ID
     */
    @Column("temp_id")
    @ColDefine(type = ColType.INT)
    @Comment("模板id")
    private Long tempId;

    /**
     * 证书模板编号
     */
    @Column("temp_no")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("证书模板编号")
    private String tempNo;

    /**
     * 证书状态
     */
    @Column("cert_status")
    @ColDefine(type = ColType.INT)
    @Comment("证书状态  0:待确认  1:正常  2:已过期  3:已撤销")
    private Integer certStatus;

    /**
     * 签名算法
     */
    @Column("sign_alg")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("签名算法")
    private String signAlg;

    /**
     * 私钥长度
     */
    @Column("private_key_length")
    @ColDefine(type = ColType.INT)
    @Comment("私钥长度")
    private Integer privateKeyLength;

    /**
     * 证书有效期
     */
    @Column("cert_validity")
    @ColDefine(type = ColType.INT)
    @Comment("证书有效期 单位:天")
    private Integer certValidity;

    /**
     * 加密密钥的有效天数
     */
    @Column("enc_key_validity")
    @ColDefine(type = ColType.INT)
    @Comment("加密密钥的有效天数")
    private Integer encKeyValidity;

    /**
     * 证书生效时间
     */
    @Column("effective_time")
    @ColDefine(type = ColType.DATETIME)
    @Comment("证书生效时间")
    private Date effectiveTime;

    /**
     * 证书失效时间
     */
    @Column("failure_time")
    @ColDefine(type = ColType.DATETIME)
    @Comment("证书失效时间")
    private Date failureTime;

    /**
     * 创建时间
     */
    @Column("gmt_create")
    @ColDefine(type = ColType.DATETIME)
    @Comment("创建时间")
    private Date gmtCreate;

    /**
     * 更新时间
     */
    @Column("gmt_update")
    @ColDefine(type = ColType.DATETIME)
    @Comment("更新时间")
    private Date gmtUpdate;

    /**
     * 证书内容
     */
    @Column("cert_info")
    @ColDefine(type = ColType.TEXT)
    @Comment("证书内容")
    private String certInfo;


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Holds the id of the owning CustomerSysDO row. It is boxed here, so an unset link reads as
     * null, while in CustomerSysDO the id is a primitive long that reads as 0.
     */
    public Long getCustomerSysId() {
        return customerSysId;
    }

    public void setCustomerSysId(Long customerSysId) {
        this.customerSysId = customerSysId;
    }

    /**
     * This is a separate copy of the system identifier string held in CustomerSysDO. Changing one
     * does not change the other, so callers keep the two in step.
     */
    public String getCustomerSysNumber() {
        return customerSysNumber;
    }

    public void setCustomerSysNumber(String customerSysNumber) {
        this.customerSysNumber = customerSysNumber;
    }

    /**
     * pairCertIndex is a boxed Long, so compare two indexes with equals. With ==, values outside
     * the small Long cache, for example 1000 and 1000, compare as different objects.
     */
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

    public String getCertDn() {
        return certDn;
    }

    public void setCertDn(String certDn) {
        this.certDn = certDn;
    }

    /**
     * The type code is an Integer that stays null until set. Unboxing it, for example in a switch
     * or when assigning it to an int, throws NullPointerException on a row that has no type.
     */
    public Integer getCertType() {
        return certType;
    }

    public void setCertType(Integer certType) {
        this.certType = certType;
    }

    /**
     * The serial is kept as a plain string. Matching it against signCertSn on another row is a
     * string comparison, so both values have to be written in the same format.
     */
    public String getCertSn() {
        return certSn;
    }

    public void setCertSn(String certSn) {
        this.certSn = certSn;
    }

    /**
     * Links this certificate to its signing certificate by serial, not by id. It stays null when
     * no related signing certificate was recorded.
     */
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

    /**
     * The setter accepts any integer, including null, and checks nothing against the status codes
     * listed on the column. Callers must also unbox the value carefully, since it can be null.
     */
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

    /**
     * The key length is stored as given and is not compared with signAlg or any other field.
     */
    public Integer getPrivateKeyLength() {
        return privateKeyLength;
    }

    public void setPrivateKeyLength(Integer privateKeyLength) {
        this.privateKeyLength = privateKeyLength;
    }

    /**
     * The validity is kept in days, and the setter does not recompute effectiveTime or
     * failureTime. Each of the three values is stored on its own, so a change to one leaves the
     * others unchanged.
     */
    public Integer getCertValidity() {
        return certValidity;
    }

    public void setCertValidity(Integer certValidity) {
        this.certValidity = certValidity;
    }

    /**
     * This is a separate Integer count of days for the encryption key and is not derived from
     * certValidity.
     */
    public Integer getEncKeyValidity() {
        return encKeyValidity;
    }

    public void setEncKeyValidity(Integer encKeyValidity) {
        this.encKeyValidity = encKeyValidity;
    }

    /**
     * Returns the stored Date itself. Because Date is mutable, calling setTime on the returned
     * object changes this entity too.
     */
    public Date getEffectiveTime() {
        return effectiveTime;
    }

    public void setEffectiveTime(Date effectiveTime) {
        this.effectiveTime = effectiveTime;
    }

    /**
     * Like effectiveTime, this returns the stored mutable Date reference rather than a copy.
     */
    public Date getFailureTime() {
        return failureTime;
    }

    public void setFailureTime(Date failureTime) {
        this.failureTime = failureTime;
    }

    public Date getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(Date gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public Date getGmtUpdate() {
        return gmtUpdate;
    }

    public void setGmtUpdate(Date gmtUpdate) {
        this.gmtUpdate = gmtUpdate;
    }

    /**
     * Holds the full certificate content as one string, mapped to a TEXT column rather than
     * VARCHAR.
     */
    public String getCertInfo() {
        return certInfo;
    }

    public void setCertInfo(String certInfo) {
        this.certInfo = certInfo;
    }

    /**
     * Reads the access-entity certificate type, whose column is declared with width 2. It is boxed
     * and is null until set.
     */
    public Integer getSysCertType() {
        return sysCertType;
    }

    public void setSysCertType(Integer sysCertType) {
        this.sysCertType = sysCertType;
    }
}
