/*
 * Holds CRL issuing and publishing settings. These are the certificate-count trigger, the
 * automatic release cycle, a delta-CRL flag with its interval, a publish setting code, and a local
 * directory and a remote URL as publish targets. Every field except delta is a wrapper or a String
 * and can be null.
 */
package com.ralvalor.pki.ca.securitymanager.service.vo;

import java.io.Serializable;

/**
 * 
 * <p>Title:CrlConfigVO</p>
 * <p>Description: 证书吊销管理DTO</p>
 */
public class CrlConfigVO implements Serializable{
	private static final long serialVersionUID = 1L;
	//证书个数(xx个签发一次CRL)
	private Integer certCounts;
    //自动签发时间
	private Integer releaseCycle;
	//是否为增量CRL
	private boolean delta;
	//增量CRL签发间隔
	private Integer deltaCrlCycle;
	//CRL发布设置
	private Integer crlPublish;
	//CRL本地文件夹路径
	private String  crlLocalDirectory;
	//CRL远程服务器URL
	private String  crlRemoteURL;

	public Integer getCrlPublish() {
		return crlPublish;
	}
	public void setCrlPublish(Integer crlPublish) {
		this.crlPublish = crlPublish;
	}
	public String getCrlLocalDirectory() {
		return crlLocalDirectory;
	}
	public void setCrlLocalDirectory(String crlLocalDirectory) {
		this.crlLocalDirectory = crlLocalDirectory;
	}
	public String getCrlRemoteURL() {
		return crlRemoteURL;
	}
	public void setCrlRemoteURL(String crlRemoteURL) {
		this.crlRemoteURL = crlRemoteURL;
	}
	public Integer getCertCounts() {
		return certCounts;
	}
	public void setCertCounts(Integer certCounts) {
		this.certCounts = certCounts;
	}
	public Integer getReleaseCycle() {
		return releaseCycle;
	}
	public void setReleaseCycle(Integer releaseCycle) {
		this.releaseCycle = releaseCycle;
	}
	/**
	 * delta is a primitive boolean, so a new instance reports false and the value can never be
	 * null, unlike the Integer cycle and count settings.
	 */
	public boolean isDelta() {
		return delta;
	}
	public void setDelta(boolean delta) {
		this.delta = delta;
	}

	public Integer getDeltaCrlCycle() {
		return deltaCrlCycle;
	}
	public void setDeltaCrlCycle(Integer deltaCrlCycle) {
		this.deltaCrlCycle = deltaCrlCycle;
	}
	
	/**
	 * Prints certCounts, releaseCycle, delta, deltaCrlCycle, crlLocalDirectory and crlRemoteURL in
	 * one bracketed line, with nulls printed as "null".
	 */
	@Override
	public String toString() {
		return "[CrlConfigVO:certCounts="+this.certCounts+",releaseCycle="+this.releaseCycle+",delta="
		+this.delta+",deltaCrlCycle="+ this.deltaCrlCycle+",crlLocalDirectory="+crlLocalDirectory+",crlRemoteURL="+crlRemoteURL+"]";
	}
}
