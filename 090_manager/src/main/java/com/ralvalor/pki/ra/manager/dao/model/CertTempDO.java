/*
 * Describes a certificate template row in cert_template for Nutz Dao. A template records the CA
 * that issues under it, naming and type, key and signature parameters, maximum validity, review
 * strategy, lifecycle and binding state, and an optional custom base DN. Several state fields are
 * small integer codes whose meanings sit in their column comments, and is_newest_temp is a 0/1
 * flag held as an Integer. The userCa field is reachable through two accessor pairs,
 * getUserCa/setUserCa and getUserCA/setUserCA, which share one value. Everything else is a plain
 * field accessor with no validation.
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
 * Binds to the table cert_template, so raw SQL must use that name rather than one derived from the
 * class name.
 */
@Table("cert_template")
public class CertTempDO {

    /**
     * 【主键】id
     */
    @Id
    @Column("id")
    @Comment("主键、自增")
    private Long id;

    /**
     * 【字段】ca_id
     */
    @Column("ca_id")
    @ColDefine(type = ColType.INT, width = 20, notNull = true)
    @Comment("签发证书模板的CA的ID")
    private Long caId;

    /**
     * 【字段】temp_no
     */
    @Column("temp_no")
    @ColDefine(type = ColType.VARCHAR, width = 32, notNull = true)
    @Comment("证书模板编号")
    private String tempNo;

    /**
     * 【字段】temp_name
     */
    @Column("temp_name")
    @ColDefine(type = ColType.VARCHAR, width = 32, notNull = true)
    @Comment("证书模板名称")
    private String tempName;

    /**
     * 【字段】temp_type
     */
    @Column("temp_type")
    @ColDefine(type = ColType.INT, width = 1, notNull = true)
    @Comment("证书模板类型   1:用户类   2：系统类")
    private Integer tempType;

    /**
     * 【字段】temp_paras
     */
    @Column("temp_paras")
    @ColDefine(type = ColType.VARCHAR, width = 1024)
    @Comment("模板参数")
    private String tempParas;

    /**
     * 【字段】check_strategy
     */
    @Column("check_strategy")
    @ColDefine(type = ColType.INT, width = 1, notNull = true)
    @Comment("证书审核策略   1:自动审核   2:人工审核")
    private Integer checkStrategy;

    /**
     * 【字段】public_key_alg
     */
    @Column("public_key_alg")
    @ColDefine(type = ColType.VARCHAR, width = 12)
    @Comment("公钥算法")
    private String publicKeyAlg;

    /**
     * 【字段】private_key_length
     */
    @Column("private_key_length")
    @ColDefine(type = ColType.INT, width = 4)
    @Comment("私钥长度")
    private Integer privateKeyLength;

    /**
     * 【字段】sign_alg
     */
    @Column("sign_alg")
    @ColDefine(type = ColType.VARCHAR, width = 12)
    @Comment("签名算法")
    private String signAlg;

    /**
     * 【字段】max_validity
     */
    @Column("max_validity")
    @ColDefine(type = ColType.INT, width = 4)
    @Comment("最长有效期")
    private Integer maxValidity;

    /**
     * 【字段】temp_status
     */
    @Column("temp_status")
    @ColDefine(type = ColType.INT, width = 1, notNull = true)
    @Comment("模板状态  1:未启用   2：使用中  3：停用")
    private Integer tempStatus;

    /**
     * 【字段】temp_bound
     */
    @Column("temp_bound")
    @ColDefine(type = ColType.INT, width = 1, notNull = true)
    @Comment("绑定状态  1:已绑定   2：已解绑")
    private Integer tempBound;

    /**
     * 【字段】user_ca
     */
    @Column("user_ca")
    @ColDefine(type = ColType.VARCHAR, width = 64)
    @Comment("模板所属的用户CA")
    private String userCa;

    /**
     * 【字段】is_newest_temp
     */
    @Column("is_newest_temp")
    @ColDefine(type = ColType.INT, width = 1, notNull = true)
    @Comment("是否是最新模板   0:不是  1:是")
    private Integer isNewestTemp;

    /**
     * 【字段】remark
     */
    @Column("remark")
    @ColDefine(type = ColType.VARCHAR, width = 1024)
    @Comment("备注信息")
    private String remark;

    /**
     * 【字段】gmt_create
     */
    @Column("gmt_create")
    @ColDefine(type = ColType.DATETIME, notNull = true)
    @Comment("创建时间")
    private Timestamp gmtCreate;

    /**
     * 【字段】gmt_update
     */
    @Column("gmt_update")
    @ColDefine(type = ColType.DATETIME, notNull = true)
    @Comment("更新时间")
    private Timestamp gmtUpdate;
    /**
     * 【字段】cert_patterm
     */
    @Column("cert_patterm")
    @ColDefine(type = ColType.INT, width = 1, notNull = true)
    @Comment("证书机制  1:单证   2：双证")
    private Integer certPatterm;

    /**
     * 【字段】baseDn
     */
    @Column("baseDn")
    @ColDefine(type = ColType.VARCHAR,width = 1024)
    @Comment("自定义证书DN")
    private String baseDn;

    /**
     * The column is named baseDn in camelCase, unlike the snake_case columns around it, so raw SQL
     * against this table must use that exact name.
     */
    public String getBaseDn() {
        return baseDn;
    }

    public void setBaseDn(String baseDn) {
        // Holds free text of up to 1024 characters per the column definition; nothing here parses
        // or checks it as a DN.
        this.baseDn = baseDn;
    }

    /**
     * 获取 【主键】id
     */
    public Long getId() {
        return id;
    }

    /**
     * 设置 【主键】id
     */
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * 获取 【字段】ca_id
     */
    public Long getCaId() {
        // Only the issuing CA's numeric id is kept; the CA row is not loaded with the template.
        return caId;
    }

    /**
     * 设置 【字段】ca_id
     */
    public void setCaId(Long caId) {
        this.caId = caId;
    }

    /**
     * 获取 【字段】temp_no
     */
    public String getTempNo() {
        // A business number separate from the auto-increment id, limited to 32 characters.
        return tempNo;
    }

    /**
     * 设置 【字段】temp_no
     */
    public void setTempNo(String tempNo) {
        this.tempNo = tempNo;
    }

    /**
     * 获取 【字段】temp_name
     */
    public String getTempName() {
        return tempName;
    }

    /**
     * 设置 【字段】temp_name
     */
    public void setTempName(String tempName) {
        this.tempName = tempName;
    }

    /**
     * 获取 【字段】temp_type
     */
    public Integer getTempType() {
        return tempType;
    }

    /**
     * 设置 【字段】temp_type
     */
    public void setTempType(Integer tempType) {
        this.tempType = tempType;
    }

    /**
     * 获取 【字段】temp_paras
     */
    public String getTempParas() {
        // Free-form parameter text of up to 1024 characters; this class defines no format for it.
        return tempParas;
    }

    /**
     * 设置 【字段】temp_paras
     */
    public void setTempParas(String tempParas) {
        this.tempParas = tempParas;
    }

    /**
     * 获取 【字段】check_strategy
     */
    public Integer getCheckStrategy() {
        return checkStrategy;
    }

    /**
     * 设置 【字段】check_strategy
     */
    public void setCheckStrategy(Integer checkStrategy) {
        // Accepts any Integer, although the column comment defines only 1 (automatic) and 2
        // (manual review).
        this.checkStrategy = checkStrategy;
    }

    /**
     * 获取 【字段】public_key_alg
     */
    public String getPublicKeyAlg() {
        return publicKeyAlg;
    }

    /**
     * 设置 【字段】public_key_alg
     */
    public void setPublicKeyAlg(String publicKeyAlg) {
        this.publicKeyAlg = publicKeyAlg;
    }

    /**
     * 获取 【字段】private_key_length
     */
    public Integer getPrivateKeyLength() {
        return privateKeyLength;
    }

    /**
     * 设置 【字段】private_key_length
     */
    public void setPrivateKeyLength(Integer privateKeyLength) {
        this.privateKeyLength = privateKeyLength;
    }

    /**
     * 获取 【字段】sign_alg
     */
    public String getSignAlg() {
        return signAlg;
    }

    /**
     * 设置 【字段】sign_alg
     */
    public void setSignAlg(String signAlg) {
        this.signAlg = signAlg;
    }

    /**
     * 获取 【字段】max_validity
     */
    public Integer getMaxValidity() {
        return maxValidity;
    }

    /**
     * 设置 【字段】max_validity
     */
    public void setMaxValidity(Integer maxValidity) {
        this.maxValidity = maxValidity;
    }

    /**
     * 获取 【字段】temp_status
     */
    public Integer getTempStatus() {
        // Lifecycle status and binding status are separate codes that nothing here couples, so any
        // combination, such as in use and unbound, can be stored.
        return tempStatus;
    }

    /**
     * 设置 【字段】temp_status
     */
    public void setTempStatus(Integer tempStatus) {
        this.tempStatus = tempStatus;
    }

    /**
     * 获取 【字段】temp_bound
     */
    public Integer getTempBound() {
        return tempBound;
    }

    /**
     * 设置 【字段】temp_bound
     */
    public void setTempBound(Integer tempBound) {
        // Only 1 and 2 are defined by the column comment; other values are stored as given.
        this.tempBound = tempBound;
    }

    /**
     * 获取 【字段】is_newest_temp
     */
    public Integer getIsNewestTemp() {
        // Held as an Integer, so a check written as getIsNewestTemp() == 1 auto-unboxes and throws
        // NullPointerException when the value was never set; comparing with
        // Integer.valueOf(1).equals(...) avoids that.
        return isNewestTemp;
    }

    /**
     * 设置 【字段】is_newest_temp
     */
    public void setIsNewestTemp(Integer isNewestTemp) {
        this.isNewestTemp = isNewestTemp;
    }

    /**
     * 获取 【字段】remark
     */
    public String getRemark() {
        return remark;
    }

    /**
     * 设置 【字段】remark
     */
    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * 获取 【字段】gmt_create
     */
    public Timestamp getGmtCreate() {
        return gmtCreate;
    }

    /**
     * 设置 【字段】gmt_create
     */
    public void setGmtCreate(Timestamp gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    /**
     * 获取 【字段】gmt_update
     */
    public Timestamp getGmtUpdate() {
        return gmtUpdate;
    }

    /**
     * 设置 【字段】gmt_update
     */
    public void setGmtUpdate(Timestamp gmtUpdate) {
        this.gmtUpdate = gmtUpdate;
    }

    /**
     * The certificate pattern is mapped to the column cert_patterm, spelled exactly as here, with
     * 1 for a single certificate and 2 for dual certificates.
     */
    public Integer getCertPatterm() {
        return certPatterm;
    }

    public void setCertPatterm(Integer certPatterm) {
        this.certPatterm = certPatterm;
    }

    public String getUserCa() {
        return userCa;
    }

    public void setUserCa(String userCa) {
        this.userCa = userCa;
    }

    /**
     * Reads the same userCa field as getUserCa. Bean introspection sees two properties, userCa and
     * userCA, backed by one value.
     */
    public String getUserCA() {
        return userCa;
    }

    public void setUserCA(String userCA) {
        // Writes the same field as setUserCa, so whichever of the two setters runs last decides
        // the stored value.
        this.userCa = userCA;
    }
}
