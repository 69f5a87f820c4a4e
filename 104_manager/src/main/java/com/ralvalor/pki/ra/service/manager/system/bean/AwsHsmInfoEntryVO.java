/*
 * Holds one HSM entry (type, IP address, administrator account and password) in mutable fields
 * with plain accessors, and renders it as text without the password's value.
 */
package com.ralvalor.pki.ra.service.manager.system.bean;

public class AwsHsmInfoEntryVO {
	/**
	 * 密钥机类型
	 */
	private String  awsHsmType;
	/**
	 * 密钥机IP地址
	 */
	private String  ip;
	/**
	 * 密钥机管理员用户名
	 */
	private String  cuAccount;
	/**
	 * 密钥机管理员密码
	 */
	private String  cuPwd;
	
	public String getAwsHsmType() {
		return awsHsmType;
	}
	public void setAwsHsmType(String awsHsmType) {
		this.awsHsmType = awsHsmType;
	}
	public String getIp() {
		return ip;
	}
	public void setIp(String ip) {
		this.ip = ip;
	}
	public String getCuAccount() {
		return cuAccount;
	}
	public void setCuAccount(String cuAccount) {
		this.cuAccount = cuAccount;
	}
	public String getCuPwd() {
		return cuPwd;
	}
	public void setCuPwd(String cuPwd) {
		this.cuPwd = cuPwd;
	}

	/**
	 * Prints every field as is except the password. A set password shows as six asterisks, and a
	 * null one prints as null, so the text still tells an unset password from a set one.
	 */
	@Override
	public String toString() {
		// 密码不输出明文
		return "AwsHsmInfoEntryVO [awsHsmType=" + awsHsmType + ", ip=" + ip + ", cuAccount=" + cuAccount + ", cuPwd="
				+ (cuPwd == null ? null : "******") + "]";
	}

	
	
}
