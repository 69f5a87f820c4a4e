package com.ralvalor.pki.ra.service.manager.certapply;

import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.service.manager.certapply.bean.DoubleCode;

/**
 * certContent is raw bytes. keyType is boxed and may be null.
 */
public interface CertApplyServiceIssue {
	/**
	 * 携带证书和请求/确认信息
	 */
	Result certApplyCarry(int userType, String applyId, String chainCode, DoubleCode doubleCode,byte[] certContent, Integer keyType);

}
