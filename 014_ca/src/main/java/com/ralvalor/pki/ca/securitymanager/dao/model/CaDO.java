/*
 * Maps one row of the ca table through nutz annotations, holding a CA's name, base DN, type, key
 * algorithm, publishing mode, management flag, level, note and audit times. The two nested enums
 * name the numeric codes of the type and is_master columns, and their getValue() results fit the
 * Integer fields.
 */
package com.ralvalor.pki.ca.securitymanager.dao.model;

import java.io.Serializable;
import java.util.Date;

import org.nutz.dao.entity.annotation.ColDefine;
import org.nutz.dao.entity.annotation.ColType;
import org.nutz.dao.entity.annotation.Column;
import org.nutz.dao.entity.annotation.Comment;
import org.nutz.dao.entity.annotation.Id;
import org.nutz.dao.entity.annotation.Table;

/**
 * CA
 *
 */
@Table("ca")
@Comment("CA基本信息表")
public class CaDO implements Serializable {

    private static final long serialVersionUID = 1L;

	@Id
	@Column("id")
	@Comment("主键、自增")
	private Long id;

	@Column("name")
	@ColDefine(type=ColType.VARCHAR)
	@Comment("名称")
	private String name;

	@Column("base_dn")
	@ColDefine(type=ColType.VARCHAR)
	@Comment("BaseDN")
	private String baseDn;

	/**
	 * Holds CaTypeEnum codes: ROOT_CA is 1 and SUB_CA is 2, as the column comment also states.
	 */
	@Column("type")
	@ColDefine(type=ColType.INT)
	@Comment("CA类型,1-根CA；2-子CA")
	private Integer type;


	/**
	 * Uses the same 1/2 code pair as CaCertDO.publicKeyAlg, according to both column comments.
	 */
	@Column("key_alg")
	@ColDefine(type=ColType.INT)
	@Comment("密钥算法，1-RSA；2-SM2")
	private Integer keyAlg;

    /**
     * No enum backs these codes; the column comment lists 0, 1 and 2, with 0 meaning nothing is
     * published.
     */
    @Column("issue_cert_type")
    @ColDefine(type=ColType.INT)
    @Comment("证书发布方式  0-不发布  1-ldap  2-http")
    private Integer issueCertType;


	/**
	 * Holds CaMasterEnum codes, so CaMasterEnum.YES.getValue() stores 1 and NO stores 2.
	 */
	@Column("is_master")
	@ColDefine(type=ColType.INT)
	@Comment("是否为管理CA，1-是；2-否")
	private Integer isMaster;

    /**
     * No range is defined or checked for level here.
     */
    @Column("level")
    @ColDefine(type=ColType.INT)
    @Comment("级别")
    private Integer level;

	@Column("note")
	@ColDefine(type=ColType.VARCHAR)
	@Comment("备注")
	private String note;

	@Column("gmt_create")
	@ColDefine(type=ColType.DATETIME)
	@Comment("创建时间")
	private Date gmtCreate;

	@Column("gmt_modified")
	@ColDefine(type=ColType.DATETIME)
	@Comment("修改时间")
	private Date gmtModified;

	public void setId(Long value) {
		this.id = value;
	}

	public Long getId() {
		return this.id;
	}

	public void setName(String value) {
		this.name = value;
	}

	public String getName() {
		return this.name;
	}

	public void setBaseDn(String value) {
		this.baseDn = value;
	}

	public String getBaseDn() {
		return this.baseDn;
	}

	public void setType(Integer value) {
		this.type = value;
	}

	public Integer getType() {
		return this.type;
	}

	public void setKeyAlg(Integer value) {
		this.keyAlg = value;
	}

	public Integer getKeyAlg() {
		return this.keyAlg;
	}

    public Integer getIssueCertType() {
        return issueCertType;
    }

    public void setIssueCertType(Integer issueCertType) {
        this.issueCertType = issueCertType;
    }

    public void setIsMaster(Integer value) {
		this.isMaster = value;
	}

	public Integer getIsMaster() {
		return this.isMaster;
	}

    public void setLevel(Integer level) {
        this.level = level;
    }

    public Integer getLevel() {
        return this.level;
    }
    
	public void setNote(String value) {
		this.note = value;
	}

	public String getNote() {
		return this.note;
	}

    public void setGmtCreate(Date value) {
		this.gmtCreate = value;
	}

	public Date getGmtCreate() {
		return this.gmtCreate;
	}

	public void setGmtModified(Date value) {
		this.gmtModified = value;
	}

	public Date getGmtModified() {
		return this.gmtModified;
	}

    /**
     * Named CA types; compare them with getType() by value, for example ROOT_CA.getValue() ==
     * getType(), which unboxes the Integer and throws if type is null.
     */
    public enum CaTypeEnum {
        ROOT_CA(1),
        SUB_CA(2)
        ;
        CaTypeEnum(int value) {
            this.value = value;
        }
        int value;
        public int getValue() {
            return value;
        }
        public void setValue(int value) {
            this.value = value;
        }
    }

    /**
     * Unlike CaTypeEnum, value is public here, so callers may read CaMasterEnum.YES.value
     * directly; it holds the same number that getValue() returns.
     */
    public enum CaMasterEnum {
        YES(1),
        NO(2)
        ;
        CaMasterEnum(int value) {
            this.value = value;
        }
        public int value;
        public int getValue() {
            return value;
        }
        public void setValue(int value) {
            this.value = value;
        }
    }

}
