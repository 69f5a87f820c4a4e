/*
 * Maps one row of the revoked_cert table through Nutz DAO annotations, holding a revoked
 * certificate's identity, validity window, key details, revocation reason and bookkeeping times.
 * Every field is a nullable wrapper that is set and read through plain accessors. Nothing here
 * checks ranges or ties one field to another, so the integer codes listed in each column comment
 * are kept only by the code that fills the object. The two nested enums name the codes for
 * isRevokeKey and keyRevokedStatus, and those Integer fields take an enum's getValue() result, not
 * the constant itself.
 */
package com.ralvalor.pki.ca.certmanager.dao.models;

import java.io.Serializable;
import java.util.Date;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/**
 * @Title: RevokedCertDO
 * @ProjectName ca
 * @Description: 撤销证书信息实体
 */

@Table("revoked_cert")
@Comment("撤销证书信息表")
public class RevokedCertDO implements Serializable{

    /** 版本序列化 */
    private static final long serialVersionUID = 1L;

    /** 主键 */
    @Id(auto = false)
    @Column("id")
    @Comment("主键、自增")
    private Long id;

    /** CA证书ID */
    @Column("ca_cert_id")
    @ColDefine(type = ColType.INT)
    @Comment("CA证书ID")
    private Long caCertId;

    /** 证书序列号 */
    @Column("sn")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("证书序列号")
    private String sn;

    /** 证书主体 */
    @Column("subject")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("证书主体")
    private String subject;

    /** 签发者主体 */
    @Column("issuer")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("签发者主体")
    private String issuer;

    /** 公钥算法，1-RSA；2-SM2 */
    @Column("public_key_alg")
    @ColDefine(type = ColType.INT)
    @Comment("公钥算法，1-RSA；2-SM2")
    private Integer publicKeyAlg;

    /** 私钥长度 */
    @Column("private_key_size")
    @ColDefine(type = ColType.INT)
    @Comment("私钥长度")
    private Integer privateKeySize;

    /** 生效时间 */
    @Column("before_time")
    @ColDefine(type = ColType.DATETIME)
    @Comment("生效时间")
    private Date beforeTime;

    /** 失效时间 */
    @Column("after_time")
    @ColDefine(type = ColType.DATETIME)
    @Comment("失效时间")
    private Date afterTime;

    /** 签名算法 对应字典表code字段 */
    @Column("sign_alg")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("签名算法，对应字典表code字段")
    private String signAlg;

    /** 证书类型 1-单证书；2-签名证书；3-加密证书 */
    @Column("type")
    @ColDefine(type = ColType.INT)
    @Comment("证书类型，1-单证书；2-签名证书；3-加密证书")
    private Integer type;

    /** 是否撤销密钥，1-是；2-否 */
    @Column("is_revoke_key")
    @ColDefine(type = ColType.INT)
    @Comment("是否撤销密钥，1-是；2-否")
    private Integer isRevokeKey;

    /** 证书模板ID */
    @Column("template_id")
    @ColDefine(type = ColType.INT)
    @Comment("证书模板ID")
    private Long templateId;

    /** 配对证书ID */
    @Column("pair_cert_id")
    @ColDefine(type = ColType.INT)
    @Comment("配对证书序id")
    private Long pairCertId;

    /** 配对证书sn */
    @Column("pair_cert_sn")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("配对证书序sn")
    private String pairCertSn;

    /** 原证书ID */
    @Column("old_cert_id")
    @ColDefine(type = ColType.INT)
    @Comment("原证书ID")
    private Long oldCertId;

    /** 密钥撤销状态 1-未撤销；2-已撤销 */
    @Column("key_revoked_status")
    @ColDefine(type = ColType.INT)
    @Comment("密钥撤销状态，1-未撤销；2-已撤销")
    private Integer keyRevokedStatus;

    /** 密钥生效时间  */
    @Column("key_not_before_time")
    @ColDefine(type = ColType.DATETIME)
    @Comment("密钥生效时间")
    private Date keyNotBeforeTime;

    /** 密钥失效时间  */
    @Column("key_not_after_time")
    @ColDefine(type = ColType.DATETIME)
    @Comment("密钥失效时间")
    private Date keyNotAfterTime;

    /** 撤销原因  */
    @Column("revoke_reason")
    @ColDefine(type = ColType.INT)
    @Comment("撤销原因，0-未指明原因；1-末端实体证书私钥泄露；2-CA证书私钥泄露；3-身份信息发生变化；4-证书被更换；" +
            "5-不再需要证书；6-冻结；7-解冻；8-权限被收回；9-属性中心出现安全问题")
    private Integer revokeReason;

    /** 撤销说明  */
    @Column("revoke_note")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("撤销说明")
    private String revokeNote;

    /** 证书关联CRL模板id  */
    @Column("crl_temp_id")
    @ColDefine(type = ColType.INT)
    @Comment("证书关联CRL模板id")
    private Long crlTempId;

    /** 证书分片号  */
    @Column("segment_no")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("证书分片号")
    private String segmentNo;

    /** 创建时间 */
    @Column("gmt_create")
    @ColDefine(type = ColType.DATETIME)
    @Comment("创建时间")
    private Date gmtCreate;

    /** 修改时间 */
    @Column("gmt_modified")
    @ColDefine(type = ColType.DATETIME)
    @Comment("修改时间")
    private Date gmtModified;

    /** 证书确认状态，1-未确认；2-已确认 */
    @Column("confirmation_status")
    @ColDefine(type = ColType.INT)
    @Comment("证书确认状态，1-未确认；2-已确认")
    private Integer confirmationStatus;

    /**
     * Counts how many times the certificate was frozen, per the column comment: 0 means never
     * frozen and x means frozen x times. The field is a wrapper, so an object that never had it
     * set holds null, not 0.
     */
    @Column("frozen_num")
    @ColDefine(type = ColType.INT)
    @Comment("证书冻结次数，0-未冻结过；x-冻结过，次数为x")
    private Integer frozenNum;

    public void setId(Long id){
        this.id = id;
    }

    public Long getId(){
        return id;
    }

    public void setCaCertId(Long caCertId){
        this.caCertId = caCertId;
    }

    public Long getCaCertId(){
        return caCertId;
    }

    public void setSn(String sn){
        this.sn = sn;
    }

    public String getSn(){
        return sn;
    }

    public void setSubject(String subject){
        this.subject = subject;
    }

    public String getSubject(){
        return subject;
    }

    public void setIssuer(String issuer){
        this.issuer = issuer;
    }

    public String getIssuer(){
        return issuer;
    }


    /**
     * Code 1 is RSA and 2 is SM2 per the column comment. Any other Integer, or null, is stored
     * unchanged.
     */
    public void setPublicKeyAlg(Integer publicKeyAlg){
        this.publicKeyAlg = publicKeyAlg;
    }

    public Integer getPublicKeyAlg(){
        return publicKeyAlg;
    }


    public void setPrivateKeySize(Integer privateKeySize){
        this.privateKeySize = privateKeySize;
    }

    public Integer getPrivateKeySize(){
        return privateKeySize;
    }

    /**
     * Start of the certificate's validity. Nothing here checks that it lies before afterTime.
     */
    public void setBeforeTime(Date beforeTime){
        this.beforeTime = beforeTime;
    }

    public Date getBeforeTime(){
        return beforeTime;
    }

    public void setAfterTime(Date afterTime){
        this.afterTime = afterTime;
    }

    public Date getAfterTime(){
        return afterTime;
    }

    public void setSignAlg(String signAlg){
        this.signAlg = signAlg;
    }

    public String getSignAlg(){
        return signAlg;
    }

    /**
     * Code 1 is a single certificate, 2 a signing certificate and 3 an encryption certificate. The
     * setter accepts any Integer.
     */
    public void setType(Integer type){
        this.type = type;
    }

    public Integer getType(){
        return type;
    }

    /**
     * Takes an IS_REVOKE_KEY code. For example, IS_REVOKE_KEY.YES_REGOKE_KEY.getValue() gives 1
     * for yes, and NO_REVOKE_KEY gives 2 for no.
     */
    public void setIsRevokeKey(Integer isRevokeKey){
        this.isRevokeKey = isRevokeKey;
    }

    public Integer getIsRevokeKey(){
        return isRevokeKey;
    }

    public void setTemplateId(Long templateId){
        this.templateId = templateId;
    }

    public Long getTemplateId(){
        return templateId;
    }


    public void setPairCertId(Long pairCertId){
        this.pairCertId = pairCertId;
    }

    public Long getPairCertId(){
        return pairCertId;
    }

    public void setOldCertId(Long oldCertId){
        this.oldCertId = oldCertId;
    }

    public Long getOldCertId(){
        return oldCertId;
    }

    /**
     * Takes a KEY_REVOKE_STATUS code: 1 means the key is not yet revoked and 2 means it is
     * revoked.
     */
    public void setKeyRevokedStatus(Integer keyRevokedStatus){
        this.keyRevokedStatus = keyRevokedStatus;
    }

    public Integer getKeyRevokedStatus(){
        return keyRevokedStatus;
    }

    /**
     * Validity window of the key, kept apart from the certificate's beforeTime and afterTime.
     * Nothing here ties the two windows together.
     */
    public void setKeyNotBeforeTime(Date keyNotBeforeTime){
        this.keyNotBeforeTime = keyNotBeforeTime;
    }

    public Date getKeyNotBeforeTime(){
        return keyNotBeforeTime;
    }

    public void setKeyNotAfterTime(Date keyNotAfterTime){
        this.keyNotAfterTime = keyNotAfterTime;
    }

    public Date getKeyNotAfterTime(){
        return keyNotAfterTime;
    }

    /**
     * Reason codes run from 0 to 9 per the column comment. For example, 1 means a leaked
     * end-entity private key, 6 means freeze and 7 means unfreeze. The setter accepts any Integer.
     */
    public void setRevokeReason(Integer revokeReason){
        this.revokeReason = revokeReason;
    }

    public Integer getRevokeReason(){
        return revokeReason;
    }

    public void setRevokeNote(String revokeNote){
        this.revokeNote = revokeNote;
    }

    public String getRevokeNote(){
        return revokeNote;
    }

    public Long getCrlTempId() {
        return crlTempId;
    }

    public void setCrlTempId(Long crlTempId) {
        this.crlTempId = crlTempId;
    }

    public String getSegmentNo() {
        return segmentNo;
    }

    public void setSegmentNo(String segmentNo) {
        this.segmentNo = segmentNo;
    }

    /**
     * This class fills no timestamp by itself. The creation and modification times hold only what
     * the caller supplies.
     */
    public void setGmtCreate(Date gmtCreate){
        this.gmtCreate = gmtCreate;
    }

    public Date getGmtCreate(){
        return gmtCreate;
    }

    public void setGmtModified(Date gmtModified){
        this.gmtModified = gmtModified;
    }

    public Date getGmtModified(){
        return gmtModified;
    }

    public String getPairCertSn() {
        return pairCertSn;
    }

    public void setPairCertSn(String pairCertSn) {
        this.pairCertSn = pairCertSn;
    }

    public Integer getConfirmationStatus() {
        return confirmationStatus;
    }

    /**
     * Code 1 means unconfirmed and 2 means confirmed. No enum covers these codes, so the raw
     * Integer is passed.
     */
    public void setConfirmationStatus(Integer confirmationStatus) {
        this.confirmationStatus = confirmationStatus;
    }

    public Integer getFrozenNum() {
        return frozenNum;
    }

    public void setFrozenNum(Integer frozenNum) {
        this.frozenNum = frozenNum;
    }

    /**
     * 是否撤销密钥，1-是；2-否
     */
    public enum IS_REVOKE_KEY{
        /**
         * Matches the is_revoke_key codes: YES_REGOKE_KEY is 1 and NO_REVOKE_KEY is 2. Here each
         * ordinal plus one equals the value.
         */
        YES_REGOKE_KEY (1),
        NO_REVOKE_KEY (2);

        /**
         * The field is package-private and not final, so code in this package can change it
         * directly as well as through setValue.
         */
        int value;

        IS_REVOKE_KEY(int value){
            this.value = value;
        }

        public int getValue(){
            return value;
        }

        /**
         * Each enum constant is a single shared instance. Changing the value here changes it for
         * every user of that constant for the rest of the JVM's life.
         */
        public void setValue(int value){
            this.value = value;
        }
    }

    /**
     * 密钥撤销状态 1-未撤销；2-已撤销
     */
    public enum KEY_REVOKE_STATUS {
        /**
         * Declared with 2 before 1, so ordinal() and the order of values() do not match the stored
         * codes. YES_KEY_REGOKE has ordinal 0 but value 2, so store getValue() and never
         * ordinal().
         */
        YES_KEY_REGOKE (2),
        NO_KEY_REVOKE (1);

        int value;

        KEY_REVOKE_STATUS(int value){
            this.value = value;
        }

        public int getValue(){
            return value;
        }

        /**
         * As in IS_REVOKE_KEY, this rewrites the code of the shared constant for every caller.
         */
        public void setValue(int value){
            this.value = value;
        }
    }


}
