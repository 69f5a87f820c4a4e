package com.ralvalor.pki.ca.certmanager.service.racert;

import com.ralvalor.pki.ca.certmanager.service.usercert.bean.UserCertSnVO;
import com.ralvalor.pki.ca.core.common.Result;

import java.math.BigInteger;
import java.security.PublicKey;

import org.bouncycastle.asn1.cmp.ErrorMsgContent;
import org.bouncycastle.asn1.crmf.CertTemplate;
import org.bouncycastle.asn1.x500.X500Name;

/**
 * Operations take BouncyCastle ASN.1 types such as X500Name and CertTemplate directly.
 */
public interface OpenApiCMPService {


    /**
     * getUserCertSn
     */
    UserCertSnVO getUserCertSn();



    /**
     * Single-certificate issuance takes serials as String, while double-certificate issuance takes
     * BigInteger. Callers must convert between them.
     */
    Result issueUserCert(PublicKey publicKey, X500Name subjectDN, String signSn, String encryptSn, CertTemplate certTemplate, Long daySecond, String tempCode);



    /**
     * Takes sign and encrypt serials as BigInteger and their DNs as separate strings, alongside
     * one public key and one subject.
     */
    Result doIssueUserDoubleCert(BigInteger signSn, BigInteger encryptSn, PublicKey publicKey, X500Name subjectDN, String signDn,
                                 String encryptDn, CertTemplate certTemplate, Long daySecond, String tempCode);




    /**
     * doRevokeUserCert
     *
     * @param certSn-               证书序列号
     * @param revokeReason-         撤销原因
     * @param isPropagation-        是否传播
     * @param status-               证书状态
     * @param revocationTime-       撤销时间
     */

    Result doRevokeUserCert(String certSn, Integer revokeReason, boolean isPropagation, int status, String revocationTime, boolean isNoticePersonalCertFrozen);



    /**
     * doFreezeUserCert
     * @param certSn
     */

    Result doFreezeUserCert(String certSn, String freezeTime);



    /**
     * doUnFreezeUserCert
     *
     * @param certSn-              证书序列号
     */
    Result doUnFreezeUserCert(String certSn, String unFreezeTime);



    /**
     * The certificate is identified by its serial string, and daySecond is a Long here.
     */
    Result userCertUpdate(String certSn, CertTemplate certTemplate, PublicKey publicKey, X500Name x500Name, Long daySecond, String tempCode);




    /**
     * doUpdateUserCert
     * @param userCertSnVO 要更新的证书
     */

    Result doUpdateUserCert(UserCertSnVO userCertSnVO, String p10, CertTemplate certTemplate, PublicKey publicKey, X500Name x500Name, Long daySecond, String tempCode);


    /**
     * doRecoveryUserDoubleCert
     *
     * @param signCertSn    签名证书序列号
     */
    Result doRecoveryUserDoubleCert(String signCertSn, PublicKey publicKey, X500Name x500Name, Long daySecond, String tempCode);


    /**
     * getServerCertInfoBySignSn
     * @param signSn
     * @param errorCode
     */

    Result getServerCertInfoBySignSn(String signSn, Integer errorCode);


    /**
     * Success acknowledgement for an issued certificate, keyed by serial.
     */
    Result doAckCertIssueStatus(String certSn);

    /**
     * Failure counterpart of the acknowledgement. It carries BouncyCastle ErrorMsgContent for the
     * same serial.
     */
    Result doErrorAckCertIssueStatus(String certSn, ErrorMsgContent errorMsgContent);

    /**
     * daySecond is an Integer here, whereas the issue and update methods take Long.
     */
    Result getCertLastUpdateTime(String certSn, Integer daySecond, Integer timeUnit);

}
