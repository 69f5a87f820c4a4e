/*
 * Declares lookup, insertion and update of issue applications keyed by hashNum.
 * insertCertIssueApply also takes a key type, a chain code and a template model.
 */
package com.ralvalor.pki.ra.service.manager.certapply;

import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.manager.dao.model.CertTempDO;
import com.ralvalor.pki.ra.manager.dto.IssueApplyDTO;
import com.ralvalor.pki.ra.manager.dto.TempInfoDTO;

public interface IssueApplyService {
	Result getIssueApplyInfo(String hashNum);

	Result insertCertIssueApply(Integer keyType, String chainCode, IssueApplyDTO issueApply, CertTempDO certTemp);

	Result insertUserCertIssueApply(String orderId, IssueApplyDTO issueApply, boolean isSignCert, boolean isConfirm);

	/**
	 * Takes both the URL-encoded and the plain hashNum, so each form is passed separately.
	 */
	Result updateUserCertIssueApply(String hashNumUrlEncode, String hashNum, IssueApplyDTO applyInfo, boolean systemFlag, boolean isConfirm);

	Result insertIssueApplyBatchOne(TempInfoDTO tempInfoDTO, Long applyId);
}
