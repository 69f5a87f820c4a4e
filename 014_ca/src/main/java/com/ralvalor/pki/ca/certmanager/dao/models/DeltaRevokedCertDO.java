/*
 * Maps one row of delta_revoked_cert, a record of a single revoked certificate identified by
 * serial number, together with its CA certificate id, key algorithm, revocation reason, CRL
 * template id and segment number. Instances are either built empty and filled through setters, or
 * built in one step with the six-argument constructor. That constructor sets the revocation data
 * but leaves id and caCertId null for later setters.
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
 * <p>Title: 增量撤销证书</p>
 * <p>Description: 增量撤销证书</p>
 */
@Table("delta_revoked_cert")
@Comment("增量撤销证书")
public class DeltaRevokedCertDO implements Serializable {

    /**
     * A fixed serialization id keeps serialized instances readable after recompiling, as long as
     * the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    @Id
    @Column(value = "id")
    @Comment(value = "主键、自增")
    private Long id;

    /** CA证书ID */
    @Column(value = "ca_cert_id")
    @ColDefine(type = ColType.INT)
    @Comment(value = "CA证书ID")
    private Long caCertId;

    /** 证书SN */
    @Column(value = "sn")
    @ColDefine(type = ColType.VARCHAR)
    @Comment(value = "证书SN")
    private String sn;

    /** 创建时间 */
    @Column(value = "gmt_create")
    @ColDefine(type = ColType.DATETIME)
    @Comment(value = "创建时间")
    private Date gmtCreate;

    /** 公钥算法，1-RSA；2-SM2 */
    @Column(value = "key_alg")
    @ColDefine(type = ColType.INT)
    @Comment(value = "公钥算法，1-RSA；2-SM2")
    private Integer keyAlg;

    /** 
     * 撤销原因， 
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
    @Column(value = "revoke_reason")
    @ColDefine(type = ColType.INT)
    @Comment(value = "撤销原因，" +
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

    /** 证书关联CRL模板id */
    @Column(value = "crl_temp_id")
    @ColDefine(type = ColType.INT)
    @Comment(value = "证书关联CRL模板id")
    private Long crlTempId;

    /** 证书分片号 */
    @Column(value = "segment_no")
    @ColDefine(type = ColType.VARCHAR)
    @Comment(value = "证书分片号")
    private String segmentNo;

    /**
     * Declaring the six-argument constructor removes Java's implicit no-arg constructor, so this
     * one keeps a no-arg form available for code that creates instances reflectively.
     */
    public DeltaRevokedCertDO() {
    }

    /**
     * crlTempId is a primitive long boxed into the Long field, so this path never stores a null
     * template id. Passing a null Long variable would unbox and throw NullPointerException. For
     * example, new DeltaRevokedCertDO("1A2B", 2, 1, now, 5L, "0") yields crlTempId 5, with id and
     * caCertId still null.
     */
    public DeltaRevokedCertDO(String sn, Integer keyAlg, Integer revokeReason, Date gmtCreate, long crlTempId, String segmentNo) {
        this.sn = sn;
        this.keyAlg = keyAlg;
        this.revokeReason = revokeReason;
        this.gmtCreate = gmtCreate;
        this.crlTempId = crlTempId;
        this.segmentNo = segmentNo;
    }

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
        // caCertId is not set by the constructor, so rows built that way need this setter to carry
        // a CA certificate id.
        this.caCertId = caCertId;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public Date getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(Date gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public Integer getKeyAlg() {
        return keyAlg;
    }

    /**
     * keyAlg is stored as given; codes other than the two listed on the field are not rejected.
     */
    public void setKeyAlg(Integer keyAlg) {
        this.keyAlg = keyAlg;
    }

    public Integer getRevokeReason() {
        return revokeReason;
    }

    /**
     * Any integer is stored unchanged, including codes absent from the field's list.
     */
    public void setRevokeReason(Integer revokeReason) {
        this.revokeReason = revokeReason;
    }

    public Long getCrlTempId() {
        return crlTempId;
    }

    /**
     * Unlike the constructor, this setter takes a boxed Long and so accepts null.
     */
    public void setCrlTempId(Long crlTempId) {
        this.crlTempId = crlTempId;
    }

    public String getSegmentNo() {
        return segmentNo;
    }

    /**
     * segmentNo is a String, so segment values compare as text: "10" orders before "9" in string
     * order.
     */
    public void setSegmentNo(String segmentNo) {
        this.segmentNo = segmentNo;
    }
}
