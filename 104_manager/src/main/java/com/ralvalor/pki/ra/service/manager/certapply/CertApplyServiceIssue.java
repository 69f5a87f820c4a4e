/*
 * Declares one carry operation taking an int applyType first, then systemFlag, applyNo, a
 * DoubleCode, issueBytes and keyFormat.
 */
package com.ralvalor.pki.ra.service.manager.certapply;

import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.service.manager.certapply.bean.DoubleCode;

public interface CertApplyServiceIssue {
	/**
	 * 携带证书和请求/确认信息
	 */
	Result certApplyCarry(int applyType, String systemFlag, String applyNo, DoubleCode doubleCode,byte[] issueBytes, Integer keyFormat);

}
