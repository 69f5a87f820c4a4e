/*
 * Declares the sub-CA management operations: list queries for sub-CAs and their certificates,
 * saving, updating and fetching one sub-CA, reading a template by code, issuing a sub-CA
 * certificate and checking a CA name. Every method returns a Result.
 */
package com.ralvalor.pki.ca.certmanager.service.subca;

import com.ralvalor.pki.ca.certmanager.service.subca.bean.IssueSubCaCertVO;
import com.ralvalor.pki.ca.certmanager.service.subca.bean.SubCaCertQueryVO;
import com.ralvalor.pki.ca.certmanager.service.subca.bean.SubCaInfoVO;
import com.ralvalor.pki.ca.certmanager.service.subca.bean.SubCaManageQueryVO;
import com.ralvalor.pki.ca.core.common.Result;

public interface ISubCaManageService {

    /**
     * 查询子CA列表
     */
    Result getSubCaManageList(SubCaManageQueryVO subCaManageQueryVO);

    /**
     * Takes the same SubCaInfoVO type as updateSubCaInfo, so one bean carries both the new and the
     * changed sub-CA data.
     */
    Result saveSubCaInfo(SubCaInfoVO subCaInfoVO);


    Result updateSubCaInfo(SubCaInfoVO subCaInfoVO);

    /**
     * The id here is a Long, while verifyCaName takes its id as an Integer.
     */
    Result getSubCaInfo(Long id);

    /**
     * 获取证书模板信息
     *
     * @param code
     * @return
     */
    Result getTemplateInfo(String code);

    /**
     * 发子CA证书
     *
     * @param issueSubCaCertVO
     * @return
     */
    Result doIssueSubCaCert(IssueSubCaCertVO issueSubCaCertVO);

    /**
     * 获取子CA证书列表
     *
     * @param subCaCertQueryVO
     * @return
     */
    Result getSubCaCertList(SubCaCertQueryVO subCaCertQueryVO);


    /**
     * Takes a name together with an optional-looking id.
     */
    Result verifyCaName(String caName, Integer id);
}
