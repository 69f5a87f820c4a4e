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

    Result getTemplateInfoList(String vendorCode);

    Result issueApplyLaunch(IssueApply issueApply, String category);

    Result updateApplyLaunch(UpdateApply updateApply, String category);

    Result revokeApplyLaunch(RevokeApply revokeApply, String category);

    Result recoveryApplyLaunch(RecoveryApply recoveryApply, String category);

    Result freezeApplyLaunch(FreezeApply freezeApply, String category);

    /**
     * applyType is an Integer here but userType is a String, whereas other services take userType
     * as a number.
     */
    Result applyCheck(Integer applyType, String userType,CheckApply checkApply, String category);

    /**
     * csr arrives as raw bytes. userId and keyType are boxed, so either may be null.
     */
    Result certApplyCarry(String vendorCode, Integer userId,String userType, DoubleCode doubleCode,byte[] csr, Integer keyType);

    Result certIssueConfirmMsg(String chainCode);

    Result certApplyErrorMsg(String errorType,ErrorMsg errorMsg);

    /**
     * One of two certApplyQuery overloads. This one is selected by applyType and userType, the
     * other only by category.
     */
    Result certApplyQuery(Integer applyType, String queryParam,String userType);

    Result certApplyQuery(String category, String queryParam);

    Result certApplyUpdate(Integer applyType, String vendorCode, EditCertApplyInfo editCertApplyInfo,String userType);

	/**
	 * Takes the CertTempDO data model directly rather than a bean.
	 */
	Result checkApplyCertCoreExtendInfo(CertTempDO certTemp, Integer userId, List<Extension> extensionValues);

	/**
	 * Returns a String built from the extension list, unlike the Result-returning methods around
	 * it.
	 */
	String conversion(List<Extension> extensionValues);
}
