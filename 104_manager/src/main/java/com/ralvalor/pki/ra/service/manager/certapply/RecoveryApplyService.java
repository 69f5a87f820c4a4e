/*
 * Declares reading a recovery application by applyId and inserting one for an orderId with an
 * isSignConfirm flag.
 */
package com.ralvalor.pki.ra.service.manager.certapply;

import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.manager.dto.RecoveryApplyDTO;

public interface RecoveryApplyService {

	Result getRecoveryApplyInfo(String applyId);

	Result insertUserCertRecoveryApply(String orderId, RecoveryApplyDTO recoveryApply,boolean isSignConfirm);
}
