/*
 * Holds the OCSP server URLs for the internal and the external network. Neither field is checked,
 * so either may be null.
 */
package com.ralvalor.pki.ca.securitymanager.service.vo;

import java.io.Serializable;

/**
 * <p>Title:OcspConfigVO</p>
 * <p>Description: OCSP配置DTO</p>
 */
public class OcspConfigVO implements Serializable{
	private static final long serialVersionUID = 1L;
	//OCSP服务器URL(内网)
	private String interURL;
    //OCSP服务器URL(外网)
	private String networkURL;

	public String getInterURL() {
		return interURL;
	}
	public void setInterURL(String interURL) {
		this.interURL = interURL;
	}
	public String getNetworkURL() {
		return networkURL;
	}
	public void setNetworkURL(String networkURL) {
		this.networkURL = networkURL;
	}

	/**
	 * Prints both URLs in one bracketed line, internal first.
	 */
	@Override
	public String toString() {
		return "[OcspConfigVO:interURL="+this.interURL+",networkURL="+this.networkURL+"]";
	}
}
