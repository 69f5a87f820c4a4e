/*
 * Holds a combined doubleCode and, when userId or certVerifyCode was not set directly, derives it
 * from that code. Derived values are worked out again on each getter call and are never stored
 * back into the fields.
 */
package com.ralvalor.pki.vo.user;

import org.apache.commons.lang3.StringUtils;

public class UserDoubleCodeVo {
	private static final long serialVersionUID = -93067034561908628L;

	private String doubleCode;

	private Long userId;

	private String certVerifyCode;
	
	public String getDoubleCode() {
		return doubleCode;
	}

	public UserDoubleCodeVo(String doubleCode) {
		super();
		this.doubleCode = doubleCode;
	}

	public void setDoubleCode(String doubleCode) {
		this.doubleCode = doubleCode;
	}

	// falls back to the part of doubleCode before '#'
	public Long getUserId() {
		if(null == userId && StringUtils.isNotBlank(doubleCode)){
			String[] codes = doubleCode.split("#");
			if(codes.length >= 2){
				// For example, "42#abc" gives 42. With "#abc", Long.valueOf("") throws
				// NumberFormatException. "42#" splits into one part only, so null is returned.
				return Long.valueOf(codes[0]);
			}
		}
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	// falls back to the part of doubleCode after '#'
	public String getCertVerifyCode() {
		// A certVerifyCode set to a blank value also falls back. With "42#abc#x", only "abc" is
		// returned.
		if(StringUtils.isBlank(certVerifyCode) && StringUtils.isNotBlank(doubleCode)){
			String[] codes = doubleCode.split("#");
			if(codes.length >= 2){
				return codes[1];
			}
		}
		return certVerifyCode;
	}

	public void setCertVerifyCode(String certVerifyCode) {
		this.certVerifyCode = certVerifyCode;
	}

	@Override
	public String toString() {
		return "UserDoubleCodeVo{" +
				"doubleCode=" + doubleCode +
				'}';
	}
}
