/*
 * Declares what an audit-signature check needs: the system key algorithm, the offset time,
 * certificate lookup by serial number within a security domain, signature verification and content
 * digests, plus one error-result builder per failure kind, each given the servlet response.
 */
package com.ralvalor.pki.ca.auth.service;

import com.ralvalor.pki.ca.auth.service.bean.CertInfoDTO;

import java.security.PublicKey;

import javax.servlet.http.HttpServletResponse;

public interface AuditSignService {
    int getSystemKeyAlg();

    CertInfoDTO getCertBySn(String sn, int securityDomainId);

    int getOffsetTime();

    boolean verifySign(int certAkg, int signAlg, PublicKey publicKey, byte[] content, byte[] sign);

    byte[] getDigest(byte[] content);

    Object getIllegalParamError(HttpServletResponse httpResponse);

    Object getVerifyTimeError(HttpServletResponse httpResponse);

    Object getContentDisaccordError(HttpServletResponse httpResponse);

    Object getIllegalSignAlgError(HttpServletResponse httpResponse);

    Object getCertNotExistError(HttpServletResponse httpResponse);

    /**
     * Unlike the other error builders, this one also receives the certificate's status value.
     */
    Object getCertStatusError(int status, HttpServletResponse httpResponse);

    Object getVerifySignFailError(HttpServletResponse httpResponse);

    Object getServerInternalError(HttpServletResponse httpResponse);

    boolean isUse();
}
