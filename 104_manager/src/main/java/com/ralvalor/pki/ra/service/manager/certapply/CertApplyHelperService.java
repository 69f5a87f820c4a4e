package com.ralvalor.pki.ra.service.manager.certapply;

import com.ralvalor.pki.ra.core.common.Result;

public interface CertApplyHelperService {


	/**
	 * The DN name getters return plain Strings, not Result wrappers.
	 */
	String getRAServiceDnName();

	String getCAServiceDnName();

	/**
	 *	检查扩展项 并匹配用户信息 是否匹配信息 true  检查失败不匹配
	 * @param signSn
	 * @param applyType
	 * @return
	 */
	Result checkBeforeSaveApplyRecord(String signSn, Integer applyType);


}
