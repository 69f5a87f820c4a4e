/*
 * Declares the CA operations behind a CMP front end. These cover issuing single or double
 * certificates from a Bouncy Castle CertTemplate and revoking, freezing, unfreezing, updating and
 * recovering certificates. They also cover reading certificate information and recording
 * acknowledgements. Calls that start a request carry the RA id and request id, while the two
 * acknowledgement methods take the request id alone.
 */
package com.ralvalor.pki.ca.certmanager.service.racert;

import com.ralvalor.pki.ca.certmanager.service.usercert.bean.UserCertSnVO;
import com.ralvalor.pki.ca.core.common.Result;

import java.math.BigInteger;
import java.security.PublicKey;

import org.bouncycastle.asn1.cmp.ErrorMsgContent;
import org.bouncycastle.asn1.crmf.CertTemplate;
import org.bouncycastle.asn1.x500.X500Name;

public interface OpenApiCMPService {


    /**
     * getUserCertSn
     */
    UserCertSnVO getUserCertSn();



    /**
     * The public key and DN are passed separately from certTemplate, which may carry its own
     * subject and key fields.
     */
    Result issueUserCert(PublicKey publicKey, X500Name dn, String tempNo, String tempParas, CertTemplate certTemplate, Long raId, String reqId);



    /**
     * Takes both serial numbers as BigInteger, while revocation, freezing and lookup take serials
     * as String.
     */
    Result doIssueUserDoubleCert(BigInteger signSn, BigInteger encSn, PublicKey publicKey, X500Name dn, String tempNo,
                                 String tempParas, CertTemplate certTemplate, Long raId, String reqId);




    /**
     * doRevokeUserCert
     *
     * @param sn-               证书序列号
     * @param keyAlg
     * @param isPropagation-        是否传播
     * @param revokeReason
     * @param revokeNote
     */

    Result doRevokeUserCert(String sn, Integer keyAlg, boolean isPropagation, int revokeReason, String revokeNote, boolean isEncCert);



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



    Result userCertUpdate(String signSn, CertTemplate certTemplate, PublicKey publicKey, X500Name dn, Long raId, String reqId);




    /**
     * doUpdateUserCert
     * @param userCertSnVO 要更新的证书
     */

    Result doUpdateUserCert(UserCertSnVO userCertSnVO, String oldSignSn, CertTemplate certTemplate, PublicKey publicKey, X500Name dn, Long raId, String reqId);


    /**
     * doRecoveryUserDoubleCert
     *
     * @param signCertSn    签名证书序列号
     */
    Result doRecoveryUserDoubleCert(String signCertSn, PublicKey publicKey, X500Name dn, Long raId, String reqId);


    /**
     * getServerCertInfoBySignSn
     * @param signSn
     * @param alg
     */

    Result getServerCertInfoBySignSn(String signSn, Integer alg);


    Result doAckCertIssueStatus(String reqId);

    /**
     * Receives a Bouncy Castle ErrorMsgContent, which holds a PKI status, an optional error code
     * and free-text details, for the failure case of the acknowledgement above.
     */
    Result doErrorAckCertIssueStatus(String reqId, ErrorMsgContent errorMsgContent);

    /**
     * Takes the serial as a String, with keyAlg and version as boxed Integers, so the signature
     * admits null for either.
     */
    Result getCertLastUpdateTime(String sn, Integer keyAlg, Integer version);

}
