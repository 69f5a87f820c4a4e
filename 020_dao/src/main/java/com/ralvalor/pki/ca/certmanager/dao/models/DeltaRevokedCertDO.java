/*
 * Maps one row of the delta_revoked_cert table through Nutz annotations, holding a revoked
 * certificate's serial number, key algorithm code, revocation reason code, creation time, CRL
 * template id and segment number. An object is built whole by the six-argument constructor, or
 * created empty by the no-argument constructor and filled through setters. The id is left for the
 * database to assign.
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
 * 增量撤销证书
 */
@Table(value = "delta_revoked_cert")
@Comment("增量撤销证书")
public class DeltaRevokedCertDO implements Serializable {

    private static final long serialVersionUID = 1L;
    
    @Id
    @Column(value = "id")
    @Comment("主键、自增")
    private Long id;
    
    @Column(value = "sn")
    @ColDefine(type=ColType.VARCHAR)
    @Comment("证书SN")
    private String sn;
    
    @Column(value = "gmt_create")
    @ColDefine(type= ColType.DATETIME)
    @Comment("创建时间")
    private Date gmtCreate;
    
    @Column(value = "key_alg")
    @ColDefine(type= ColType.INT)
    @Comment("公钥算法，1-RSA；2-SM2")
    private Integer keyAlg;

    /**
     * Stored as an integer code whose meanings are listed in the column comment; nothing in this
     * class checks the value against that list.
     */
    @Column(value = "revoke_reason")
    @ColDefine(type= ColType.INT)
    @Comment("撤销原因，0-未指明原因；1-末端实体证书私钥泄露；2-CA证书私钥泄露；3-身份信息发生变化；4-证书被更换；5-不再需要证书；6-冻结；8-解冻；9-权限被收回；10-属性中心出现安全问题")
    private Integer revokeReason;

    /**
     * Links the entry to a CRL template; the six-argument constructor always fills it, while an
     * object from the no-argument constructor keeps it null until setCrlTempId is called.
     */
    @Column(value = "crl_temp_id")
    @ColDefine(type= ColType.INT)
    @Comment("证书关联CRL模板id")
    private Long crlTempId;

    @Column(value = "segment_no")
    @ColDefine(type=ColType.VARCHAR)
    @Comment("证书分片号")
    private String segmentNo;

    public DeltaRevokedCertDO() {
    }

    /**
     * Arguments come in a different order from the fields (keyAlg and revokeReason before
     * gmtCreate), so callers must follow this order. crlTempId is a primitive long that is
     * autoboxed into the Long field, so it can never be null here, and passing a null Long throws
     * a NullPointerException when it is unboxed at the call.
     */
    public DeltaRevokedCertDO(String sn, Integer keyAlg, Integer revokeReason, Date gmtCreate, long crlTempId,
			String segmentNo) {
		super();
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

    public void setKeyAlg(Integer keyAlg) {
        this.keyAlg = keyAlg;
    }

    public Integer getRevokeReason() {
        return revokeReason;
    }

    public void setRevokeReason(Integer revokeReason) {
        this.revokeReason = revokeReason;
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
}
