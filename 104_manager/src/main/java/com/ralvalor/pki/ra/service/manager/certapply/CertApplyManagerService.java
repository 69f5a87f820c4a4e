/*
 * Declares the management-side contract for certificate applications. The five launch methods each
 * take their request bean plus a systemFlag string. Applications are then checked, carried,
 * queried and updated by applyType and applyNo. Every method returns a Result except conversion,
 * which returns a String.
 */
package com.ralvalor.pki.ra.service.manager.certapply;

import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.manager.dao.model.CertTempDO;
import com.ralvalor.pki.ra.service.manager.certapply.bean.CheckApply;
import com.ralvalor.pki.ra.service.manager.certapply.bean.DoubleCode;
import com.ralvalor.pki.ra.service.manager.certapply.bean.EditCertApplyInfo;
import com.ralvalor.pki.ra.service.manager.certapply.bean.ErrorMsg;
import com.ralvalor.pki.ra.service.manager.certapply.bean.Extension;
import com.ralvalor.pki.ra.service.manager.certapply.bean.FreezeApply;
import com.ralvalor.pki.ra.service.manager.certapply.bean.IssueApply;
import com.ralvalor.pki.ra.service.manager.certapply.bean.RecoveryApply;
import com.ralvalor.pki.ra.service.manager.certapply.bean.RevokeApply;
import com.ralvalor.pki.ra.service.manager.certapply.bean.UpdateApply;

import java.util.List;

public interface CertApplyManagerService {

    Result getRABaseDn();

    Result getTemplateInfoList(String systemName);

    Result issueApplyLaunch(IssueApply issueApply, String systemFlag);

    Result updateApplyLaunch(UpdateApply updateApply, String systemFlag);

    Result revokeApplyLaunch(RevokeApply revokeApply, String systemFlag);

    Result recoveryApplyLaunch(RecoveryApply recoveryApply, String systemFlag);

    Result freezeApplyLaunch(FreezeApply freezeApply, String systemFlag);

    Result applyCheck(Integer applyType, String applyNo,CheckApply checkApply, String systemFlag);

    /**
     * Unlike the other calls, this one also accepts raw public key bytes and a keyFormat alongside
     * the DoubleCode bean.
     */
    Result certApplyCarry(String systemFlag, Integer applyType,String applyNo, DoubleCode doubleCode,byte[] publickey, Integer keyFormat);

    Result certIssueConfirmMsg(String applyNo);

    Result certApplyErrorMsg(String applyNo,ErrorMsg errorMsg);

    Result certApplyQuery(Integer applyType, String applyNo,String systemFlag);

    /**
     * Overload of the query above without applyType, so the application is located by applyNo and
     * systemFlag only.
     */
    Result certApplyQuery(String applyNo, String systemFlag);

    Result certApplyUpdate(Integer applyType, String applyNo, EditCertApplyInfo editCertApplyInfo,String systemFlag);

	/**
	 * Takes a template model, a validity value and an Extension list, the same list type that
	 * conversion turns into a single String.
	 */
	Result checkApplyCertCoreExtendInfo(CertTempDO certTempInfo, Integer certValidity, List<Extension> extensionList);

	String conversion(List<Extension> extensionValues);
}
