/*
 * Declares nine operations, each returning the shared Result type, so callers read success,
 * failure and any payload from a Result rather than a typed value.
 */
package com.ralvalor.pki.ra.manager.sdk.business;

import com.ralvalor.pki.ra.core.common.Result;

import org.springframework.web.multipart.MultipartFile;

public interface CaBusinessManager {

    Result testCaServerConnect(MultipartFile file, String password, int certType);

    Result getRaBaseDN();

    Result getCertStatus(String certSn);

    /**
     * The boolean picks one of two download variants; the contract alone does not define how
     * implementations differ.
     */
    Result downloadCertDataInfo(String certSn, boolean ca);

    Result getCertDetailInfoBySingSn(String singSn);

    Result synCertTemplateList();

    Result getCertTemplateDetailInfoByTempNo(String templateNo);

    Result getRaOperatorCertTemp();

    Result raAdminLoginAuthen(String name);

}
