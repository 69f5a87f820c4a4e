/*
 * Wraps the single combined code returned from user registration. UserDoubleCodeVo splits the same
 * format back into its two parts.
 */
package com.ralvalor.pki.vo.openapi;

public class RegisterUserResp {
	
    /**
     *
     * 用户id+'#'+certVerifyCode
     */
    private String doubleCode;

	public RegisterUserResp(String doubleCode) {
		super();
		this.doubleCode = doubleCode;
	}

	public String getDoubleCode() {
		return doubleCode;
	}

	public void setDoubleCode(String doubleCode) {
		this.doubleCode = doubleCode;
	}

	@Override
	public String toString() {
		return "RegisterUserResp{" +
				"doubleCode='" + doubleCode + '\'' +
				'}';
	}
}
