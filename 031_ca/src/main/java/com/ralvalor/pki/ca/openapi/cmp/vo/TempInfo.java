/*
 * Holds a certificate template number and its parameter string as public fields, which the getters
 * and setters read and write directly.
 */
package com.ralvalor.pki.ca.openapi.cmp.vo;

public class TempInfo {
	/**
	 * 证书模板编号
	 */
	public String tempNo;
	/**
	 * 证书模板参数
	 */
	public String tempParas;
	
	public String getTempNo() {
		return tempNo;
	}
	public void setTempNo(String tempNo) {
		this.tempNo = tempNo;
	}
	public String getTempParas() {
		return tempParas;
	}
	public void setTempParas(String tempParas) {
		this.tempParas = tempParas;
	}
}
