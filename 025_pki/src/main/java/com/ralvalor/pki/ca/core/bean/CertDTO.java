/*
 * Serializable holder for one certificate's summary data: subject DN, signing algorithm, signing
 * and encryption serial numbers, status and validity bounds. Fields are only read and written
 * through plain accessors, and toString joins all of them.
 */
package com.ralvalor.pki.ca.core.bean;

import java.io.Serializable;

public class CertDTO implements Serializable{

	/**
	 * Kept fixed so that instances serialized earlier still deserialize; changing it makes those
	 * stored forms unreadable.
	 */
	private static final long serialVersionUID = -93067034561908628L;


	private String certDn;
	
	private String signAlg;
	
	private String signAlgStr;
	
	private String signSn;// 签名证书SN
	
	private String encSn; // 加密证书SN
	
	/**
	 * status and statusStr are set separately, and no setter derives one from the other, so
	 * callers must keep them consistent.
	 */
	private Integer status;// 状态
	
	private String statusStr;
	
	/**
	 * Validity bounds are plain strings; nothing here parses them or checks their format or order.
	 */
	private String notBeforeTime; // 有效时间起始

	private String notAfterTime; // 有效时间截至

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}


	public String getCertDn() {
		return certDn;
	}


	public void setCertDn(String certDn) {
		this.certDn = certDn;
	}


	public String getSignAlg() {
		return signAlg;
	}


	public void setSignAlg(String signAlg) {
		this.signAlg = signAlg;
	}


	public String getSignAlgStr() {
		return signAlgStr;
	}


	public void setSignAlgStr(String signAlgStr) {
		this.signAlgStr = signAlgStr;
	}


	public String getSignSn() {
		return signSn;
	}


	public void setSignSn(String signSn) {
		this.signSn = signSn;
	}


	public String getEncSn() {
		return encSn;
	}


	public void setEncSn(String encSn) {
		this.encSn = encSn;
	}


	public Integer getStatus() {
		return status;
	}


	public void setStatus(Integer status) {
		this.status = status;
	}


	public String getStatusStr() {
		return statusStr;
	}


	public void setStatusStr(String statusStr) {
		this.statusStr = statusStr;
	}


	public String getNotBeforeTime() {
		return notBeforeTime;
	}


	public void setNotBeforeTime(String notBeforeTime) {
		this.notBeforeTime = notBeforeTime;
	}


	public String getNotAfterTime() {
		return notAfterTime;
	}


	public void setNotAfterTime(String notAfterTime) {
		this.notAfterTime = notAfterTime;
	}


	@Override
	public String toString() {
		// Null fields print as the text null, wrapped in quotes for the String fields.
		return "CertDTO{" + "certDn='" + certDn + '\'' + ", signAlg='" + signAlg + '\'' + ", signAlgStr='" + signAlgStr
				+ '\'' + ", signSn='" + signSn + '\'' + ", encSn='" + encSn + '\'' + ", status=" + status
				+ ", statusStr='" + statusStr + '\'' + ", notBeforeTime='" + notBeforeTime + '\'' + ", notAfterTime='"
				+ notAfterTime + '\'' + '}';
	}
}
