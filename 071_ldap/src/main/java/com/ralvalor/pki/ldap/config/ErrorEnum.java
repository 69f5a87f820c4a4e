/*
 * Maps each LDAP error to an HTTP status and a prebuilt ErrorBean of code and message; resp sets
 * that status on a non-null response and returns the shared bean, while code and desc stay
 * publicly readable.
 */
package com.ralvalor.pki.ldap.config;

import com.ralvalor.pki.core.bean.ErrorBean;

import javax.servlet.http.HttpServletResponse;

public enum ErrorEnum {
	// 签名验签失败
	SIGN_VERIFY_FAIL(400, 11001, "sign_verify_fail", "签名验签失败"),
	// LDAP内部异常
	LDAP_INTERNAL_EXCEPTION(400, 11002, "ldap_internal_exception", "LDAP内部异常");

	private int status;
	private ErrorBean errorBean;
	public String desc;
	public int code;

	ErrorEnum(int status, int errCode, String errMsg, String desc) {
		this.status = status;
		this.errorBean = new ErrorBean(errCode, errMsg);
		this.code = errCode;
		this.desc = desc;
	}

	public ErrorBean resp(HttpServletResponse resp) {
		if (null != resp) {
			resp.setStatus(status);
		}
		return errorBean;
	}
}
