/*
 * Declares one batch operation that applies an integer-selected status change to a list of
 * BaseIssueModel records and returns an int.
 */
package com.ralvalor.pki.ocsp.certmanager.service.certstatus;

import com.ralvalor.pki.ocsp.certmanager.service.model.BaseIssueModel;

import java.util.List;

public interface UpdateCertStatusService {

	/**
	 * @param updateType
	 *            1-添加 0-撤销
	 */
	public int updateCertStatus(int updateType,List<BaseIssueModel> revokedCertStatusInfos);

}
