/*
 * Declares read, insert and update of revoke applications. The update takes both the URL-encoded
 * and the plain hashNum, plus a boolean systemFlag.
 */
package com.ralvalor.pki.ra.service.manager.certapply;

import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.manager.dto.RevokeApplyDTO;

public interface RevokeApplyService {

	Result getRevokeApplyInfo(String appId);

	Result insertUserCertRevokeApply(String orderId, RevokeApplyDTO revokeApply, boolean isSignCert, boolean isConfirm);

	Result updateUserCertRevokeApply(String hashNumUrlEncode, String hashNum, RevokeApplyDTO revokeApply, boolean systemFlag);
}
