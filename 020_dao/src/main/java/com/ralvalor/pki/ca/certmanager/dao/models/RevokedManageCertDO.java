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
 * 已吊销的管理实体证书信息表（行由manage_cert移入，保留原主键）
  */
@Table("revoked_manage_cert")
@Comment(value = "已吊销的管理实体证书信息表")
public class RevokedManageCertDO implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 主键、自增 */
    @Id(auto = false)
    @Column("id")
    @Comment("主键、自增")
    private Long id;

    /** CA证书ID  */
    @Column("ca_cert_id")
    @ColDefine(type = ColType.INT)
    @Comment("CA证书ID")
    private Long caCertId;

    /** 证书序列号  */
    @Column("sn")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("证书序列号")
    private String sn;

    /** 证书主体  */
    @Column("subject")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("证书主体")
    private String subject;

    /** 签发者主体  */
    @Column("issuer")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("签发者主体")
    private String issuer;

    /** 公钥算法  1-RSA；2-SM2  */
    @Column("public_key_alg")
    @ColDefine(type = ColType.INT)
    @Comment("公钥算法，1-RSA；2-SM2")
    private Integer publicKeyAlg;

    /** 私钥长度  */
    @Column("private_key_size")
    @ColDefine(type = ColType.INT)
    @Comment("私钥长度")
    private Integer privateKeySize;

    /** 生效时间  */
    @Column("before_time")
    @ColDefine(type = ColType.DATETIME)
    @Comment("生效时间")
    private Date beforeTime;

    /** 失效时间  */
    @Column("after_time")
    @ColDefine(type = ColType.DATETIME)
    @Comment("失效时间")
    private Date afterTime;

    /** 签名算法，对应字典表code字段  */
    @Column("sign_alg")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("签名算法，对应字典表code字段")
    private String signAlg;

    /** 证书类型，1-签名证书；2-加密证书  */
    @Column("type")
    @ColDefine(type = ColType.INT)
    @Comment("证书类型，1-签名证书；2-加密证书")
    private Integer type;

    /** 证书模板ID  */
    @Column("template_id")
    @ColDefine(type = ColType.INT)
    @Comment("证书模板ID")
    private Long templateId;

    /** 配对证书id  */
    @Column("pair_cert_id")
    @ColDefine(type = ColType.INT)
    @Comment("配对证书id")
    private Long pairCertId;

    /** 配对证书SN  */
    @Column("pair_cert_sn")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("配对证书SN")
    private String pairCertSn;

    /** 证书确认状态，1-未确认；2-已确认 */
    @Column("confirmation_status")
    @ColDefine(type = ColType.INT)
    @Comment("证书确认状态，1-未确认；2-已确认")
    private Integer confirmationStatus;

    /** 原证书ID  */
    @Column("old_cert_id")
    @ColDefine(type = ColType.INT)
    @Comment("原证书ID")
    private Long oldCertId;

    /** 撤销原因，
     * 0-未指明原因； 
     * 1-末端实体证书私钥泄露； 
     * 2-CA证书私钥泄露； 
     * 3-身份信息发生变化； 
     * 4-证书被更换； 
     * 5-不再需要证书； 
     * 6-冻结； 
     * 8-解冻； 
     * 9-权限被收回； 
     * 10-属性中心出现安全问题 
     */
    @Column("revoke_reason")
    @ColDefine(type = ColType.INT)
    @Comment(value =
            "撤销原因，" +
                    "0-未指明原因；" +
                    "1-末端实体证书私钥泄露；" +
                    "2-CA证书私钥泄露；" +
                    "3-身份信息发生变化；" +
                    "4-证书被更换；" +
                    "5-不再需要证书；" +
                    "6-冻结；" +
                    "8-解冻；" +
                    "9-权限被收回；" +
                    "10-属性中心出现安全问题")
    private Integer revokeReason;

    /** 撤销说明  */
    @Column("revoke_note")
    @ColDefine(type = ColType.VARCHAR)
    @Comment("撤销说明")
    private String revokeNote;

    /** 创建时间  */
    @Column("gmt_create")
    @ColDefine(type = ColType.DATETIME)
    @Comment("创建时间")
    private Date gmtCreate;

    /** 修改时间 */
    @Column("gmt_modified")
    @ColDefine(type = ColType.DATETIME)
    @Comment("修改时间")
    private Date gmtModified;


    public void setId(Long id){
        this.id = id ;
    }

    public Long getId(){
        return this.id ;
    }
    public void setCaCertId(Long caCertId){
        this.caCertId = caCertId ;
    }

    public Long getCaCertId(){
        return this.caCertId ;
    }
    public void setSn(String sn){
        this.sn = sn ;
    }

    public String getSn(){
        return this.sn ;
    }
    public void setSubject(String subject){
        this.subject = subject ;
    }

    public String getSubject(){
        return this.subject ;
    }
    public void setIssuer(String issuer){
        this.issuer = issuer ;
    }

    public String getIssuer(){
        return this.issuer ;
    }
    public void setPublicKeyAlg(Integer publicKeyAlg){
        this.publicKeyAlg = publicKeyAlg ;
    }

    public Integer getPublicKeyAlg(){
        return this.publicKeyAlg ;
    }
    public void setPrivateKeySize(Integer privateKeySize){
        this.privateKeySize = privateKeySize ;
    }

    public Integer getPrivateKeySize(){
        return this.privateKeySize ;
    }
    /**
     * Start of validity. Together with afterTime it bounds the period in which the certificate is
     * valid. Nothing in this class checks that it is earlier than afterTime.
     */
    public void setBeforeTime(Date beforeTime){
        this.beforeTime = beforeTime ;
    }

    public Date getBeforeTime(){
        return this.beforeTime ;
    }
    /**
     * End of validity. It is stored as given, with no check against beforeTime.
     */
    public void setAfterTime(Date afterTime){
        this.afterTime = afterTime ;
    }

    public Date getAfterTime(){
        return this.afterTime ;
    }
    public void setSignAlg(String signAlg){
        this.signAlg = signAlg ;
    }

    public String getSignAlg(){
        return this.signAlg ;
    }
    /**
     * 1 means signing and 2 means encryption, the same codes that CertTypeEnum.getValue() returns.
     */
    public void setType(Integer type){
        this.type = type ;
    }

    public Integer getType(){
        return this.type ;
    }
    public void setTemplateId(Long templateId){
        this.templateId = templateId ;
    }

    public Long getTemplateId(){
        return this.templateId ;
    }
    /**
     * The pair id and pair SN are set independently. Nothing in this class keeps them referring to
     * the same certificate.
     */
    public void setPairCertId(Long pairCertId){
        this.pairCertId = pairCertId ;
    }

    public Long getPairCertId(){
        return this.pairCertId ;
    }
    /**
     * 1 means unconfirmed and 2 means confirmed. Null if never set.
     */
    public void setConfirmationStatus(Integer confirmationStatus){
        this.confirmationStatus = confirmationStatus ;
    }

    public Integer getConfirmationStatus(){
        return this.confirmationStatus ;
    }
    /**
     * Id of the certificate this one replaces, per the column comment. Null when there is none.
     */
    public void setOldCertId(Long oldCertId){
        this.oldCertId = oldCertId ;
    }

    public Long getOldCertId(){
        return this.oldCertId ;
    }
    public void setRevokeReason(Integer revokeReason){
        this.revokeReason = revokeReason ;
    }

    public Integer getRevokeReason(){
        return this.revokeReason ;
    }
    public void setRevokeNote(String revokeNote){
        this.revokeNote = revokeNote ;
    }

    public String getRevokeNote(){
        return this.revokeNote ;
    }
    public void setGmtCreate(Date gmtCreate){
        this.gmtCreate = gmtCreate ;
    }

    /**
     * Returns the stored Date itself, not a copy, so changing it changes this entity. The same
     * holds for beforeTime, afterTime and gmtModified.
     */
    public Date getGmtCreate(){
        return this.gmtCreate ;
    }
    public void setGmtModified(Date gmtModified){
        this.gmtModified = gmtModified ;
    }

    public Date getGmtModified(){
        return this.gmtModified ;
    }

    public String getPairCertSn() {
        return pairCertSn;
    }

    public void setPairCertSn(String pairCertSn) {
        this.pairCertSn = pairCertSn;
    }

    /**
     * 证书类型枚举
     */
    public enum CertTypeEnum {
          /** 签名证书 */
          SIGN(1),
          /** 加密证书 */
          ENC(2);
        /**
         * Code written to the type column: 1 for SIGN and 2 for ENC.
         */
        int value;

        CertTypeEnum(int value){this.value = value;}

        public int getValue() {
            return value;
        }

        /**
         * The field is not final and is shared by every use of the constant, so calling this
         * changes the code for that constant across the whole JVM.
         */
        public void setValue(int value) {
            this.value = value;
        }
    }
}
