/*
 * Declares the cross-certificate operations: producing a P10 request, issuing from a request or
 * from an uploaded CA certificate, revoking, listing issued and outside cross certificates,
 * uploading an outside chain and reading one certificate's detail. Every method returns Result.
 */
package com.ralvalor.pki.ca.certmanager.service.crosscert;

import com.ralvalor.pki.ca.certmanager.service.crosscert.bean.CrossCertApplyVO;
import com.ralvalor.pki.ca.certmanager.service.crosscert.bean.CrossCertQueryVO;
import com.ralvalor.pki.ca.certmanager.service.racert.bean.RevokeCertVO;
import com.ralvalor.pki.ca.core.common.Result;

/**
 * crossCertManageService
 */
public interface ICrossCertManageService {


    Result createCrossCertApplyP10();

    Result doIssueCrossCert(CrossCertApplyVO crossCertApplyVO);

    Result doRevokeCrossCert(RevokeCertVO revokeCertVO);

    Result doIssueCrossCertByCaCert(CrossCertApplyVO crossCertApplyVO);

    Result getCrossCertList(CrossCertQueryVO crossCertQueryVO);

    Result getOutCrossCertList(CrossCertQueryVO crossCertQueryVO);

    Result uploadOutCrossCertChain(byte[] outCertChainBytes);

    Result resolveUploadCaCert(byte[] bytes);

    Result getCertDetail(Long certId);
}
