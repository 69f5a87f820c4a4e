/*
 * Declares read, insert and update of certificate update applications.
 */
package com.ralvalor.pki.ra.service.manager.certapply;

import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.manager.dao.model.CertTempDO;
import com.ralvalor.pki.ra.manager.dao.model.UserCertDO;
import com.ralvalor.pki.ra.manager.dto.UpdateApplyDTO;

public interface UpdateApplyService {


	Result getUpdateApplyInfo(String appId);

	/**
	 * Takes an existing UserCertDO, a template model and needProxySign, unlike
	 * insertUserCertUpdateApply, which is keyed by orderId with two boolean flags.
	 */
	Result insertCertUpdateApply(UpdateApplyDTO appInfo,UserCertDO cert, CertTempDO certTemp , boolean needProxySign);

	Result insertUserCertUpdateApply(String orderId ,UpdateApplyDTO updateApply, boolean isSignCert, boolean isConfirm);

	Result updateUserCertUpdateApply(String hashNumUrlEncode, String hashNum, UpdateApplyDTO applyInfo, boolean systemFlag);
}
