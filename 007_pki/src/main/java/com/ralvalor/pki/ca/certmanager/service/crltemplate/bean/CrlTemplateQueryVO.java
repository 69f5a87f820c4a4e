/*
 * Filter and paging input for queryCrlTemplates: an optional name, binding status, issuing CA and
 * signing algorithm, plus page number and size.
 */
package com.ralvalor.pki.ca.certmanager.service.crltemplate.bean;

import java.io.Serializable;

/**
 * crl差量策略查询VO
 */
public class CrlTemplateQueryVO implements Serializable {

	/**
	 * 差量策略名称
	 */
    private String crlTempName;
    /**
     * CRL状态,0表示未关联证书，1表示已经关联证书
     */
    private Integer crlStatus;

    /**
     * CA_id
     */
    private Long caId;

    /**
     * 签名算法
     */
    private String crlSignAlg;


    /**
     * pageNo
     */
    private int pageNo;

    /**
     * pageSize
     */
    private int pageSize;

	public String getCrlTempName() {
		return crlTempName;
	}

	public void setCrlTempName(String crlTempName) {
		this.crlTempName = crlTempName;
	}

	/**
	 * Status code: 0 means no certificate is bound and 1 means certificates are bound.
	 */
	public Integer getCrlStatus() {
		return crlStatus;
	}

	public void setCrlStatus(Integer crlStatus) {
		this.crlStatus = crlStatus;
	}

	/**
	 * Filter fields are boxed or String and may stay null. pageNo and pageSize are primitive ints,
	 * so they are 0 when not set.
	 */
	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public String getCrlSignAlg() {
		return crlSignAlg;
	}

	public void setCrlSignAlg(String crlSignAlg) {
		this.crlSignAlg = crlSignAlg;
	}

	public Long getCaId() {
		return caId;
	}

	public void setCaId(Long caId) {
		this.caId = caId;
	}

	/**
	 * Prints all six fields.
	 */
	@Override
	public String toString() {
		return "CrlTemplateQueryVO{" +
				"crlTempName='" + crlTempName + '\'' +
				", crlStatus=" + crlStatus +
				", caId=" + caId +
				", crlSignAlg='" + crlSignAlg + '\'' +
				", pageNo=" + pageNo +
				", pageSize=" + pageSize +
				'}';
	}
}
