/*
 * Full settings of one CRL template. It holds the name, issuing CA and DN, maximum certificates
 * per CRL, full and delta CRL periods, signing algorithm, query type, binding status, description,
 * deletion flag, bound certificate count and timestamps. Constraints tagged with the
 * SaveCrlTemplate group are checked only when that group is validated; the untagged ones run in
 * the default group. Private helpers map the query type, status and delete flag to display labels.
 */
package com.ralvalor.pki.ca.certmanager.service.crltemplate.bean;

import com.ralvalor.pki.ca.certmanager.service.crltemplate.bean.group.SaveCrlTemplate;

import java.io.Serializable;
import java.util.Date;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.hibernate.validator.constraints.NotEmpty;
import org.hibernate.validator.constraints.Range;

/**
 * CRL差量策略配置
 */
public class CrlTemplateVO implements Serializable {

    private Long id;
    /**
     * 差量策略名称
     */
    private String crlTempName;
    /**
     *颁发者
     */
    private Long caId;
    /**
     * 颁发者名称
     */
    private String userCA;
    /**
     * 颁发者DN
     */
    @NotEmpty
    private String issuerDn;
    /**
     * CRL最大证书数量
     */
    @NotNull(groups=SaveCrlTemplate.class)
    private Long crlMaxCertNumber;
    /**
     * CRL更新周期
     */
    @NotNull(groups=SaveCrlTemplate.class)
    @Range(min = 1,max = Long.MAX_VALUE)
    private Integer crlPeriod;
    /**
     * DRL发布周期
     */
    @Range(min = 1,max = Long.MAX_VALUE)
    private Integer drlPeriod;
    /**
     * crl签名算法
     */
    @NotNull(groups=SaveCrlTemplate.class)
	private String crlSignAlg;
	/**
	 * crl签名算法中文
	 */
	private String crlSignAlgName;
    /**
     * crl查询方式，1 ldap，2 http
     */
    @NotNull(groups=SaveCrlTemplate.class)
    @Range(min=1, max=2)
    private Integer queryType;
    /**
     * CRL状态,0表示未关联证书，1表示已经关联证书
     */
    private Integer crlStatus;
    /**
     * 差量策略扩展项描述
     */
    @Size(max = 250)
    private String crlTempDesc;
    /**
     * 删除标志
     */
    private boolean isDelete;
    /**
     * 证书数量
     */
    private Integer certCount;
    /**
     * 创建时间
     */
    private Date gmtCreate;

    /**
     * 修改时间
     */
    private Date gmtModified;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCrlTempName() {
		return crlTempName;
	}

	public void setCrlTempName(String crlTempName) {
		this.crlTempName = crlTempName;
	}

	/**
	 * issuerDn must be non-empty in the default group.
	 */
	public String getIssuerDn() {
		return issuerDn;
	}

	public void setIssuerDn(String issuerDn) {
		this.issuerDn = issuerDn;
	}

	/**
	 * crlMaxCertNumber is required only under SaveCrlTemplate and has no range check.
	 */
	public Long getCrlMaxCertNumber() {
		return crlMaxCertNumber;
	}

	public void setCrlMaxCertNumber(Long crlMaxCertNumber) {
		this.crlMaxCertNumber = crlMaxCertNumber;
	}

	public Integer getCrlPeriod() {
		return crlPeriod;
	}

	public void setCrlPeriod(Integer crlPeriod) {
		this.crlPeriod = crlPeriod;
	}

	/**
	 * drlPeriod has only the lower bound of 1 and may be null under either group.
	 */
	public Integer getDrlPeriod() {
		return drlPeriod;
	}

	public void setDrlPeriod(Integer drlPeriod) {
		this.drlPeriod = drlPeriod;
	}

	public String getCrlSignAlg() {
		return crlSignAlg;
	}

	public void setCrlSignAlg(String crlSignAlg) {
		this.crlSignAlg = crlSignAlg;
	}

	/**
	 * queryType must be 1 (LDAP) or 2 (HTTP), and it is required only under SaveCrlTemplate.
	 */
	public Integer getQueryType() {
		return queryType;
	}

	public void setQueryType(Integer queryType) {
		this.queryType = queryType;
	}

	public Integer getCrlStatus() {
		return crlStatus;
	}

	public void setCrlStatus(Integer crlStatus) {
		this.crlStatus = crlStatus;
	}

	public String getCrlTempDesc() {
		return crlTempDesc;
	}

	public void setCrlTempDesc(String crlTempDesc) {
		this.crlTempDesc = crlTempDesc;
	}

	/**
	 * isDelete is a primitive, so it is false unless set. Bean tools read the isDelete/setDelete
	 * pair as a property named delete.
	 */
	public boolean isDelete() {
		return isDelete;
	}

	public void setDelete(boolean delete) {
		isDelete = delete;
	}

	/**
	 * certCount is a boxed Integer and stays null until set.
	 */
	public void setCertCount(Integer certCount) {
		this.certCount = certCount;
	}

	public Date getGmtCreate() {
		return gmtCreate;
	}

	public void setGmtCreate(Date gmtCreate) {
		this.gmtCreate = gmtCreate;
	}

	public Date getGmtModified() {
		return gmtModified;
	}

	public void setGmtModified(Date gmtModified) {
		this.gmtModified = gmtModified;
	}

	public String getCrlSignAlgName() {
		return crlSignAlgName;
	}

	public void setCrlSignAlgName(String crlSignAlgName) {
		this.crlSignAlgName = crlSignAlgName;
	}

	public Long getCaId() {
		return caId;
	}

	public void setCaId(Long caId) {
		this.caId = caId;
	}

	public String getUserCA() {
		return userCA;
	}

	public void setUserCA(String userCA) {
		this.userCA = userCA;
	}

	public Integer getCertCount() {
		return certCount;
	}

	/**
	 * Prints all seventeen fields, including isDelete and certCount.
	 */
	@Override
	public String toString() {
		return "CrlTemplateVO{" +
				"id=" + id +
				", crlTempName='" + crlTempName + '\'' +
				", caId=" + caId +
				", userCA='" + userCA + '\'' +
				", issuerDn='" + issuerDn + '\'' +
				", crlMaxCertNumber=" + crlMaxCertNumber +
				", crlPeriod=" + crlPeriod +
				", drlPeriod=" + drlPeriod +
				", crlSignAlg='" + crlSignAlg + '\'' +
				", crlSignAlgName='" + crlSignAlgName + '\'' +
				", queryType=" + queryType +
				", crlStatus=" + crlStatus +
				", crlTempDesc='" + crlTempDesc + '\'' +
				", isDelete=" + isDelete +
				", certCount=" + certCount +
				", gmtCreate=" + gmtCreate +
				", gmtModified=" + gmtModified +
				'}';
	}

	/**
	 * Maps 1 to the LDAP label and 2 to the HTTP label, and anything else to null. The argument is
	 * unboxed, so a null queryType throws NullPointerException.
	 */
	private String queryTypeDesc(Integer queryType){
		if(queryType==1){
			return "LDAP查询";
		} else if(queryType == 2){
			return "HTTP查询";
		}
		return null;
	}

	/**
	 * Maps 0 to the unbound label and 1 to the bound label, and other values to null. A null
	 * status also throws when unboxed.
	 */
	private String crlStatusDesc(Integer crlStatus){
		if(crlStatus == 0){
			return "未关联";
		} else if(crlStatus == 1) {
			return "已关联";
		}
		return null;
	}

	/**
	 * Returns the "yes" label for true and the "no" label for false.
	 */
	private String isDeleteDesc(boolean isDelete){
		if(isDelete){
			return "是";
		} else {
			return "否";
		}
	}
}
