/*
 * Declares reading, inserting and updating a freeze application. The insert is keyed by certSN
 * with two boolean flags, and the update takes systemFlag as a boolean.
 */
package com.ralvalor.pki.ra.service.manager.certapply;

import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.manager.dto.FreezeApplyDTO;

public interface FreezeApplyService {

	Result getFreezeApplyInfo(String appId);

	Result insertUserCertFreezeApply(String certSN, FreezeApplyDTO freezeApply, boolean isSignCert, boolean isConfirm);

	Result updateUserCertFreezeApply(String appId, FreezeApplyDTO applyInfo, boolean systemFlag);
}
