/*
 * Mutable bean pairing a CertId with validity dates, an integer status and, for revoked entries, a
 * status time and reason code. It extends BaseIssueModel, so it fits the List<BaseIssueModel> that
 * updateCertStatus accepts. No field is checked on set.
 */
package com.ralvalor.pki.ocsp.certmanager.service.model;

import java.util.Date;

public class CertStatusModel extends BaseIssueModel{
	private CertId certId;
	private Date beforTime;//证书生效时间
	private Date endTime;//证书过期时间
	/**
	 * Uses the same 0, 1 and 2 values as the OCSPRevokStatus constants; as an int it defaults to
	 * 0, which means good when never set.
	 */
	private int certStatus;//证书状态 0::有效（good）；1：被撤销（revoked）；2：双方未知（unknown）
	private Date statusTime;//证书状态有效或撤销时间，参照证书撤销状态类
	/**
	 * Also defaults to 0 when never set, which cannot be told apart from a stored reason code of
	 * 0.
	 */
	private int statusReasonCode;//该项针对证书撤销状态代表撤销原因
	/**** get and set ***/
	public CertId getCertId() {
		return certId;
	}
	public void setCertId(CertId certId) {
		this.certId = certId;
	}
	
	public Date getBeforTime() {
		return beforTime;
	}
	public void setBeforTime(Date beforTime) {
		this.beforTime = beforTime;
	}
	public Date getEndTime() {
		return endTime;
	}
	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
	public int getCertStatus() {
		return certStatus;
	}
	public void setCertStatus(int certStatus) {
		this.certStatus = certStatus;
	}
	public Date getStatusTime() {
		return statusTime;
	}
	public void setStatusTime(Date statusTime) {
		this.statusTime = statusTime;
	}
	public int getStatusReasonCode() {
		return statusReasonCode;
	}
	public void setStatusReasonCode(int statusReasonCode) {
		this.statusReasonCode = statusReasonCode;
	}
}
