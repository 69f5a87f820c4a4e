/*
 * Validates incoming CMP messages and builds outgoing ones for a registration authority.
 * checkCmpHeaderAndSign checks the header's nonces and sender, then verifies the protection either
 * as an HMAC-SHA256 over a shared key or as a signature through the HSM or BouncyCastle;
 * verifyPopoSign and checkReqPop check a request's signature proof of possession.
 * generatePKIMessage builds a header, signs the DER of header plus body produced by
 * getProtectedBytes with the RA key, and attaches the RA certificate and optionally a CA chain as
 * extraCerts. The gen methods build the bodies it wraps: error content, certificate, revocation
 * and key-recovery responses. All methods are static and share only process-wide settings read
 * from CommonVariable: the HSM flag, the RA service certificate and its key index, password or
 * software private key.
 */
package com.ralvalor.pki.ra.openapi.core.helper;

import com.ralvalor.ca.asn1.NISTObjectIdentifiers;
import com.ralvalor.ca.asn1.SM2EnvelopedData;
import com.ralvalor.ca.pkcs7.Pkcs7Utils;
import com.ralvalor.ca.utils.SdkHsmUtils;
import com.ralvalor.ca.vo.UserCertInfo;
import com.ralvalor.pki.core.exception.UtilException;
import com.ralvalor.pki.gmssl.core.utils.GMSSLByteArrayUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLX509Utils;
import com.ralvalor.pki.ra.core.asn1.HmacObjectIdentifiers;
import com.ralvalor.pki.ra.core.asn1.RsaObjectIdentifiers;
import com.ralvalor.pki.ra.core.asn1.SM2ObjectIdentifiers;
import com.ralvalor.pki.ra.core.common.CommonVariable;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.constant.Constants;
import com.ralvalor.pki.ra.core.pkcs7.SignedAndEnvelopedData;
import com.ralvalor.pki.ra.core.util.cert.CertUtils;
import com.ralvalor.pki.ra.core.util.cert.HMacUtils;
import com.ralvalor.pki.ra.core.util.cert.HsmUtils;
import com.ralvalor.pki.ra.openapi.core.common.CmpRespCertType;
import com.ralvalor.pki.ra.openapi.core.skf.SKFUtils;
import com.ralvalor.pki.ra.openapi.core.skf.asn1.SkfNormalUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DEROutputStream;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.cmp.CMPCertificate;
import org.bouncycastle.asn1.cmp.CertOrEncCert;
import org.bouncycastle.asn1.cmp.CertConfirmContent;
import org.bouncycastle.asn1.cmp.CertRepMessage;
import org.bouncycastle.asn1.cmp.CertResponse;
import org.bouncycastle.asn1.cmp.CertStatus;
import org.bouncycastle.asn1.cmp.CertifiedKeyPair;
import org.bouncycastle.asn1.cmp.ErrorMsgContent;
import org.bouncycastle.asn1.cmp.KeyRecRepContent;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIFailureInfo;
import org.bouncycastle.asn1.cmp.PKIFreeText;
import org.bouncycastle.asn1.cmp.PKIHeader;
import org.bouncycastle.asn1.cmp.PKIHeaderBuilder;
import org.bouncycastle.asn1.cmp.PKIMessage;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.cmp.PKIStatusInfo;
import org.bouncycastle.asn1.cmp.RevRepContent;
import org.bouncycastle.asn1.cmp.RevRepContentBuilder;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.asn1.crmf.CertReqMsg;
import org.bouncycastle.asn1.crmf.CertRequest;
import org.bouncycastle.asn1.crmf.EncryptedValue;
import org.bouncycastle.asn1.crmf.POPOSigningKey;
import org.bouncycastle.asn1.crmf.POPOSigningKeyInput;
import org.bouncycastle.asn1.crmf.ProofOfPossession;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds only static methods; the logger is its one field, so calls share no instance state.
 */
public class PKIMessageHelper {

    private static final Logger logger = LoggerFactory.getLogger(PKIMessageHelper.class);

    /**
     * 检查消息头和签名
     * @param ePublicKey    公钥信息
     * @param header        cmp 消息头部
     * @param protectData   保护数据
     * @param sourceData    源数据
     * @param protectionAlg 保护数据算法
     * @param sharedKey    共享密钥
     * @return 保存处理结果，包括检查消息头和签名结果以及错误信息
     */
    public static Result checkCmpHeaderAndSign(PublicKey ePublicKey, PKIHeader header, byte[] protectData, byte[] sourceData, AlgorithmIdentifier protectionAlg, byte[] sharedKey) {

        // Each failed check below sets one ErrorEnum and returns at once, so only the first
        // failure is reported; when every check passes, the Result goes back with no error set.
        Result result = new Result();

        // 检查接收到的 nonce（由服务器生成）的长度是否是 16 个字节 recipNonce
        if (header.getRecipNonce() == null || header.getRecipNonce().getOctets().length != 16) {
            logger.info("检查消息头和签名 ====== Wrong length of received recip nonce (made up by server). Is[{}] byte but should be 16.", header.getRecipNonce() == null ? 0 : header.getRecipNonce().getOctets().length);
            result.setError(ErrorEnum.WRONG_LEN_OF_RECEIVED_RECIP_NONCE);
            return result;
        }

        // 检查发送的 nonce 是否为 16 个字节 senderNonce
        if (header.getSenderNonce().getOctets().length != 16) {
            logger.info(" =================== Wrong length of received sender nonce (made up by server). Is [{}] byte but should be 16.", header.getSenderNonce().getOctets().length);
            result.setError(ErrorEnum.WRONG_LEN_OF_RECEIVED_SENDER_NONCE);
            return result;
        }

        // 检查发送者信息 sender 不为空且长度不超过 60
        ASN1Encodable senderName=header.getSender().getName();
        logger.debug("第三方系统标识/TboxDeviceNo is:{}",senderName);
        if (senderName == null || senderName.toString().length() > 60) {
            result.setError(ErrorEnum.CMP_REQ_SENDER_IS_ERROR);
            return result;
        }
        // 校验算法Oid
        AlgorithmIdentifier algId = header.getProtectionAlg();
        // Only the presence of the header's algorithm OID is checked; the branch below is chosen
        // by the separately passed protectionAlg, so callers pass the algorithm they want
        // verified.
        if (algId == null || algId.getAlgorithm() == null||algId.getAlgorithm().getId() == null) {
            //       获取不到算法的结果
            logger.info("检查消息头和签名 ======  Not possible to get algorithm.");
            result.setError(ErrorEnum.NO_PROTECTION_ALG_IN_PKI_HEADER);
            return result;
        }

        logger.debug("检查消息头和签名 ====== 校验签名值");
        //       进行签名验签
        boolean verifyResult = false;
        ASN1ObjectIdentifier algorithm = protectionAlg.getAlgorithm();
        logger.debug(" ============= RA收到消息的保护数据算法oid:{}",algorithm.getId());
        // The OIDs are compared as strings ignoring case; HmacWithSHA256 selects the shared-secret
        // path, and every other OID goes to public-key signature verification.
        if (HmacObjectIdentifiers.HmacWithSHA256.getId().equalsIgnoreCase(algorithm.getId())){
            // 共享密钥是否是空的
            if(sharedKey == null){
                result.setError(ErrorEnum.SHARED_KEY_INFO_IS_EMPTY);
                return result;
            }
            // 对源数据计算hmac-sha256
            try {
                if (logger.isDebugEnabled()) {
                    logger.debug("被hmac计算的原始数据：{}", Base64.toBase64String(sourceData));
                }
                // HMacUtils returns the MAC as a String rather than as raw bytes.
                String value = HMacUtils.hmacSha256(sourceData, sharedKey);
                if (logger.isDebugEnabled()) {
                    logger.debug("被hmac计算之后的数据：{}", value);
                }
                // protectData is compared with the bytes of that String in the platform default
                // charset, so it must hold the same text form and not the raw 32-byte MAC.
                verifyResult = Arrays.areEqual(protectData, value.getBytes());
            } catch (Exception e) {
                // Any failure while computing the MAC is reported as a calculation error rather
                // than as a verification mismatch.
                logger.error("检查消息头和签名 ====== 对PKIMessage消息体进行hmac计算异常", e);
                result.setError(ErrorEnum.PKI_MESSAGE_HMAC_CALCULATE_EXCEPTION);
                return result;
            }
        }else{
            // rsa sm2 验签
            // 提取端证书的公钥信息
            if (ePublicKey == null) {
                // A null key is reported with the no-extraCerts error code, not as a signature
                // failure.
                result.setError(ErrorEnum.THE_PKIMESSAGE_HEADER_NO_EXTRACERTS);
                return result;
            }
            try {
                // 证书里面的公钥
                if (logger.isDebugEnabled()) {
                    logger.debug("原始数据:{}", Base64.toBase64String(sourceData));
                    logger.debug("签名之后的数据{}", Base64.toBase64String(protectData));
                }
                // Any non-zero HSM flag selects the HSM. The two helpers take their byte arrays in
                // opposite order: the HSM call takes the source data then the signature, the
                // BouncyCastle call takes the signature then the source data, so moving code
                // between branches needs the arguments swapped.
                if (0 != CommonVariable.getIsHsm().intValue()) {
                    //hsm环境
                    verifyResult = HsmUtils.verifyCertByYunHsmWithOid(algorithm.getId(), ePublicKey, sourceData, protectData);
                } else {
                    //非hsm环境
                    verifyResult = HsmUtils.verifyCertByBCWithOid(algorithm.getId(), ePublicKey, protectData, sourceData);
                }
            } catch (Exception e) {
                // Exceptions from either verifier become a verification-exception error, kept
                // apart from a plain mismatch.
                logger.error("检查消息头和签名 ======  Not possible to verify signature", e);
                result.setError(ErrorEnum.VERIFY_PKI_HEADER_SIGN_EXCEPTION);
                return result;
            }
        }

        // 检查校验结果
        if (!verifyResult) {
            logger.info("检查消息头和签名 ====== verify_pki_message_protection_error");
            result.setError(ErrorEnum.VERIFY_PKI_MESSAGE_PROTECTION_ERROR);

        }

        return result;
    }

    /**
     * Verifies a signature-based POP over the DER encoding of POPOSigningKeyInput, or of the
     * CertRequest when that input is absent. popo must carry
     * a POPOSigningKey, otherwise the cast throws.
     */
    public static boolean verifyPopoSign(
            CertRequest req, ProofOfPossession popo, PublicKey publicKey)
            throws Exception {
        // The cast fails with ClassCastException for any POP that is not a signature POP, and that
        // exception propagates to the caller.
        POPOSigningKey sk = (POPOSigningKey) popo.getObject();
        POPOSigningKeyInput pski = sk.getPoposkInput();

        // When POPOSigningKeyInput is present the signature covers it; otherwise it covers the
        // CertRequest itself.
        ASN1Encodable input = pski != null ? pski : req;

        if (logger.isDebugEnabled()) {
            logger.debug("Using POPOSigningKeyInput as POPO input.");
        }

        // Check subject
        X500Name subject = req.getCertTemplate().getSubject();
        // Subject and key checks apply only when both the template field and POPOSigningKeyInput
        // are present; names are compared by string form, so equal names rendered differently also
        // fail. Clearing input makes the method return false without checking the signature.
        if (subject != null && pski != null && !subject.toString().equals(pski.getSender().getName().toString())) {
            logger.error("Subject [{}], is not equal to [{}].", subject, pski.getSender());
            input = null;

        }

        // Check public key
        SubjectPublicKeyInfo pk = req.getCertTemplate().getPublicKey();
        // Keys are compared by their full encoded SubjectPublicKeyInfo, so any byte difference in
        // algorithm parameters counts as a different key.
        if (pk != null && pski != null && !Arrays.areEqual(pk.getEncoded(), pski.getPublicKey().getEncoded())) {
            logger.info("Subject key in cert template, is not equal to subject key in POPOSigningKeyInput.");
            input = null;
        }

        if (input != null) {
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            // The signature is checked over the DER encoding of the chosen structure, so the
            // client must have signed those exact DER bytes.
            new DEROutputStream(bao).writeObject(input);

            byte[] protBytes = bao.toByteArray();
            AlgorithmIdentifier algId = sk.getAlgorithmIdentifier();

            if (logger.isDebugEnabled()) {
                logger.debug("POP protection bytes length: {}", protBytes != null ? protBytes.length : "null");
                logger.debug("POP algorithm identifier is: {}", algId.getAlgorithm().getId());
            }

            // The algorithm is looked up by its OID string from the "BC" provider, which must be
            // registered with the JCA; an unknown OID or missing provider throws out of this
            // method.
            Signature sig = Signature.getInstance(algId.getAlgorithm().getId(), "BC");
            sig.initVerify(publicKey);

            sig.update(protBytes);

            DERBitString bs = sk.getSignature();

            // getBytes returns the bit string's content octets, which are the raw signature value.
            return sig.verify(bs.getBytes());
        }
        // Reached when a subject or key mismatch cleared the input.
        return false;
    }

    /**
     * 生成错误信息详情
     * @param pkiStatus PKI状态
     * @param errorCode 错误码
     * @param errorDetails 错误信息
     * @return ErrorMsgContent对象
     */
    public static ErrorMsgContent genErrorMsgContent(PKIStatus pkiStatus, int errorCode, String errorDetails) {

        // errorDetails becomes the single free-text entry, errorCode fills the errorCode INTEGER
        // field and pkiStatus goes into a status info with no failure bits.
        PKIFreeText pkiFreeText = new PKIFreeText(errorDetails);

        PKIStatusInfo pkiStatusInfo = new PKIStatusInfo(pkiStatus);

        return new ErrorMsgContent(pkiStatusInfo, new ASN1Integer(errorCode), pkiFreeText);

    }

    /**
     * 生成pki消息
     * @param subjectName 收件方
     * @param issuerName 发件方
     * @param tagNo 消息类型
     * @param recipNonce 收件Nonce
     * @param senderNonce 发件Nonce
     * @param transId 交易号
     * @param asn1Encodable 消息体
     * @return PKIMessage对象
     */
    public static PKIMessage generatePKIMessage(GeneralName subjectName, GeneralName issuerName, int tagNo,
                                                byte[] recipNonce, byte[] senderNonce, String transId,
                                                ASN1Encodable asn1Encodable) {
        // Passing null freeText and a null chain gives a header without freeText and extraCerts
        // holding only the RA certificate.
        return generatePKIMessage(subjectName,
                issuerName,
                tagNo,
                recipNonce,
                senderNonce,
                transId,
                asn1Encodable,
                null, null);
    }

    /**
     * 生成pki消息
     * @param subjectName 收件方
     * @param issuerName 发件方
     * @param tagNo 消息类型
     * @param recipNonce 收件Nonce
     * @param senderNonce 发件Nonce
     * @param transId 交易号
     * @param asn1Encodable 消息体
     * @param freeText 错误信息，成功为空
     * @return PKIMessage对象
     */
    public static PKIMessage generatePKIMessage(GeneralName subjectName, GeneralName issuerName, int tagNo,
                                                byte[] recipNonce, byte[] senderNonce, String transId,
                                                ASN1Encodable asn1Encodable, String freeText) {
        // Same as the full form with a null chain, so only the RA certificate is attached.
        return generatePKIMessage(subjectName, issuerName, tagNo, recipNonce, senderNonce, transId,
                asn1Encodable, freeText, null);
    }

    /**
     * 生成pki消息
     * @param subjectName 收件方
     * @param issuerName 发件方
     * @param tagNo 消息类型
     * @param recipNonce 收件Nonce
     * @param senderNonce 发件Nonce
     * @param transId 交易号
     * @param asn1Encodable 消息体
     * @param freeText 错误信息，成功为空
     * @param extraCertsP7b CA证书链，为空时只封装RA证书
     * @return PKIMessage对象
     */
    public static PKIMessage generatePKIMessage(GeneralName subjectName, GeneralName issuerName, int tagNo,
                                                byte[] recipNonce, byte[] senderNonce, String transId,
                                                ASN1Encodable asn1Encodable, String freeText, String extraCertsP7b) {

        PKIMessage myPKIMessage;

        // 生成 pkiHeader 头部
        PKIHeaderBuilder myPKIHeader = new PKIHeaderBuilder(1, issuerName, subjectName);
        // 设置消息时间
        myPKIHeader.setMessageTime(new ASN1GeneralizedTime(new Date()));
        // 设置发送者 Nonce
        myPKIHeader.setSenderNonce(new DEROctetString(senderNonce));
        // 设置接受者 Nonce
        myPKIHeader.setRecipNonce(new DEROctetString(recipNonce));
        // 设置事务 ID
        myPKIHeader.setTransactionID(transId.getBytes());

        // 生成 pkiBody 主体
        PKIBody myPKIBody = new PKIBody(tagNo, asn1Encodable);

        // freeText has to be set before build(), because the built header is what gets signed.
        if (freeText != null) {
            myPKIHeader.setFreeText(new PKIFreeText(freeText));
        }

        String protectionValue = null;

        PKIHeader myHeader = null;

        // The RA service certificate decides both the header's protectionAlg and the algorithm
        // name passed to the signer, so the signature and its announced OID agree.
        X509Certificate raServiceCert = CommonVariable.getRaServiceCert();
        String signAlgName = raServiceCert.getSigAlgName();
        // 构建保护数据算法
        final String sigAlgOID = raServiceCert.getSigAlgOID();
        logger.debug(" ============== RA封装消息使用的保护算法oid为:{} 保护算法:{}", sigAlgOID, signAlgName);
        // Four OIDs are mapped; for any other OID the header gets no protectionAlg, although the
        // message is still signed with signAlgName.
        if (sigAlgOID.equalsIgnoreCase(SM2ObjectIdentifiers.sm2SignWithSm3.getId())){
            myPKIHeader.setProtectionAlg(new AlgorithmIdentifier(SM2ObjectIdentifiers.sm2SignWithSm3));
        }else if (sigAlgOID.equalsIgnoreCase(RsaObjectIdentifiers.sha1WithRSA.getId())){
            myPKIHeader.setProtectionAlg(new AlgorithmIdentifier(RsaObjectIdentifiers.sha1WithRSA));
        }else if (sigAlgOID.equalsIgnoreCase(RsaObjectIdentifiers.sha256WithRSA.getId())){
            myPKIHeader.setProtectionAlg(new AlgorithmIdentifier(RsaObjectIdentifiers.sha256WithRSA));
        }else if (sigAlgOID.equalsIgnoreCase(NISTObjectIdentifiers.nistSignAlgorithm.getId())){
            myPKIHeader.setProtectionAlg(new AlgorithmIdentifier(NISTObjectIdentifiers.nistSignAlgorithm));
        }
        // build方法可以在定义好头部的信息，生成pki消息头部
        myHeader = myPKIHeader.build();
        // tbo 获取要签名的消息主体
        try {
            // 签名，获取对应的签名值字符串
            if (1 == CommonVariable.getIsHsm().intValue()
                    && sigAlgOID.equalsIgnoreCase(SM2ObjectIdentifiers.sm2SignWithSm3.getId())) {
                // Both signers receive the protected bytes Base64 encoded and return the signature
                // as Base64, which is decoded again when the message is assembled.
                protectionValue = SdkHsmUtils
                        .signByYunHsm(signAlgName, CommonVariable.getKeyIndex(), CommonVariable.getKeyPwd(),
                                Base64.toBase64String(PKIMessageHelper.getProtectedBytes(myHeader, myPKIBody)));
            } else {
                protectionValue = SdkHsmUtils
                        .signByBC(signAlgName, CommonVariable.getRaSignPriKey(),
                                Base64.toBase64String(PKIMessageHelper.getProtectedBytes(myHeader, myPKIBody)));
            }
        } catch (Exception e) {
            // Signing failures are rethrown as UtilException instead of producing a message
            // without protection.
            throw new UtilException("调用密码机签名异常", e);
        }
        CMPCertificate[] extraCerts = null;

        // 封装用户证书链
        if (extraCertsP7b != null) {
            try {
                logger.debug("使用CA证书链验证用户证书");
                // 获取证书链
                List<X509Certificate> x509Certificates = Pkcs7Utils.resolveCertChain(extraCertsP7b);
                // 证书链内的数量 + RA证书 的数量
                extraCerts = new CMPCertificate[x509Certificates.size() + 1];
                int i=0;

                // bc 证书格式
                Certificate certificate = GMSSLX509Utils.convertCertificate(raServiceCert);
                extraCerts[i] = new CMPCertificate(certificate);
                i++;

                for (X509Certificate x509Certificate : x509Certificates) {
                    certificate = GMSSLX509Utils.convertCertificate(x509Certificate);
                    extraCerts[i] = new CMPCertificate(certificate);
                    i++;
                }
            } catch (Exception e) {
                throw new UtilException("封装CA证书链证书异常", e);
            }

        } else {
            try {
                // With no chain, extraCerts holds just the RA certificate, which gives the
                // receiver the key for checking the protection.
                extraCerts = new CMPCertificate[1];
                //封装ra证书
                Certificate certificate = GMSSLX509Utils.convertCertificate(raServiceCert);
                extraCerts[0] = new CMPCertificate(certificate);
            } catch (Exception e) {
                throw new UtilException("封装RA证书链证书异常", e);
            }


        }

        // 组装 myPKIMessage 消息对象
        myPKIMessage = new PKIMessage(myHeader, myPKIBody, new DERBitString(GMSSLByteArrayUtils.base64Decode(protectionValue)), extraCerts);

        return myPKIMessage;

    }

    /**
     * Recomputes the protected part of an existing message from its own header and body, giving
     * the bytes its protection covers.
     */
    public static byte[] getProtectedBytes(PKIMessage msg) {
        return getProtectedBytes(msg.getHeader(), msg.getBody());
    }

    /**
     * tbo 获取要签名的消息主体
     * @param header pki消息头部
     * @param body pki消息体
     * @return 封装好的pki头部和消息的数据包的字节
     */
    public static byte[] getProtectedBytes(PKIHeader header, PKIBody body) {
        // The protected part is SEQUENCE { header, body } in DER; signer and verifier must encode
        // exactly this structure, since any difference in field order or encoding changes the
        // signed bytes.
        byte[] res = null;
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(header);
        v.add(body);

        ASN1Encodable protectedPart = new DERSequence(v);

        try {
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            DEROutputStream out = new DEROutputStream(bao);
            out.writeObject(protectedPart);

            res = bao.toByteArray();
        } catch (Exception ex) {
            // On an encoding error the exception is only logged and null is returned, so callers
            // must cope with a null result.
            logger.error(ex.getLocalizedMessage(), ex);
        }

        return res;
    }

    /**
     * 生成证书撤销失败响应消息
     * @param requestId 请求Id
     * @param failureInfo 错误码,如：PKIFailureInfo.systemFailure
     * @param failureDesc 错误信息
     * @return 生成撤销响应消息对象
     */
    public static RevRepContent genFailRevRepContent(long requestId, int failureInfo, String failureDesc) {

        // The result holds one rejection status carrying failureDesc as free text and failureInfo
        // as the failure bit mask, such as PKIFailureInfo.systemFailure.
        PKIFailureInfo pkiFailureInfo = new PKIFailureInfo(failureInfo);
        PKIFreeText pkiFreeText = new PKIFreeText(failureDesc);

        PKIStatusInfo myPKIStatusInfo = new PKIStatusInfo(PKIStatus.rejection, pkiFreeText,pkiFailureInfo);

        RevRepContentBuilder revBuilder = new RevRepContentBuilder();
        revBuilder.add(myPKIStatusInfo);

        return revBuilder.build();

    }

    /**
     * 生成证书申请失败响应消息
     * @param requestId 请求Id
     * @param failureInfo 错误码,如：PKIFailureInfo.systemFailure
     * @param failureDesc 错误信息
     * @return 生成证书申请失败响应消息对象
     */
    public static CertRepMessage genFailCertResponse(long requestId, int failureInfo, String failureDesc) {

        PKIFailureInfo pkiFailureInfo = new PKIFailureInfo(failureInfo);
        PKIFreeText pkiFreeText = new PKIFreeText(failureDesc);

        PKIStatusInfo myPKIStatusInfo = new PKIStatusInfo(PKIStatus.rejection, pkiFreeText,pkiFailureInfo);

        // The response carries requestId as certReqId and the rejection status, with neither a key
        // pair nor rspInfo; the CertRepMessage has no caPubs.
        CertResponse certResponse = new CertResponse(new ASN1Integer(requestId), myPKIStatusInfo, null, null);

        CertResponse[] certRespos = {certResponse};

        return new CertRepMessage(null, certRespos);

    }

    /**
     * 生成证书响应消息
     * @param requestId 请求Id
     * @param userCertInfo 证书信息
     * @param type 响应证书类型
     * @param keyFormat 加密私钥格式
     * @return 生成证书响应消息对象
     * @throws Exception throws exception
     */
    // 根据类型生成证书相应的数据
    public static CertResponse genCertResponse(long requestId, UserCertInfo userCertInfo, int type, Integer keyFormat) throws Exception {

        // The type selects one of four layouts; an unknown type matches no branch and the method
        // returns null.
        CertifiedKeyPair certifiedKeyPair = null;
        byte[] repInfo = null;
        SignedAndEnvelopedData signedAndEnvelopedData = null;
        PKIStatusInfo myPKIStatusInfo = null;
        CertResponse certResponse = null;

        // Type 1 returns only the user's signing certificate in plain form, answered under
        // requestId.
        if (CmpRespCertType.GEN_CERT_RESPONSE_SIGN_CERT_1.value == type) {
            String signCert = userCertInfo.getSignCert();
            X509Certificate signCertFromStr = CertUtils.getCertFromStr(signCert);
            CMPCertificate[] cmpCert = CertUtils.getCMPCert(signCertFromStr);
            CertOrEncCert signRetCert = new CertOrEncCert(cmpCert[0]);
            certifiedKeyPair = new CertifiedKeyPair(signRetCert, null, null);
            myPKIStatusInfo = new PKIStatusInfo(PKIStatus.granted);
            certResponse = new CertResponse(new ASN1Integer(requestId), myPKIStatusInfo, certifiedKeyPair, null);
        } else if (CmpRespCertType.GEN_CERT_RESPONSE_ENC_CERT_AND_ENC_PRI_KEY_2.value == type) {
            // Type 2 returns the encryption certificate together with the user's encryption
            // private key, which arrives Base64 encoded as a SignedAndEnvelopedData structure.
            String encCert = userCertInfo.getEncCert();
            X509Certificate encCertFromStr = CertUtils.getCertFromStr(encCert);
            CMPCertificate[] cmpCert = CertUtils.getCMPCert(encCertFromStr);
            CertOrEncCert encRetCert = new CertOrEncCert(cmpCert[0]);
            byte[] encPriKey = Base64.decode(userCertInfo.getEncPriKey());
            // encPriKey
            ASN1Sequence value = ASN1Sequence.getInstance(encPriKey);
            signedAndEnvelopedData = new SignedAndEnvelopedData(value);
            ASN1Set recipientInfos = signedAndEnvelopedData.getRecipientInfos();
            EncryptedContentInfo encryptedContentInfo = signedAndEnvelopedData.getEncryptedContentInfo();
            AlgorithmIdentifier contentEncryptionAlgorithm = encryptedContentInfo.getContentEncryptionAlgorithm();
            ASN1OctetString encryptedContent = encryptedContentInfo.getEncryptedContent();

            // Only the first recipient info is read, and an empty recipient set throws here. Its
            // wrapped symmetric key and the encrypted content go into an EncryptedValue with
            // symmAlg, encSymmKey, keyAlg and encValue set and intendedAlg and valueHint left
            // empty.
            ASN1Encodable objectAt = recipientInfos.getObjectAt(0);

            KeyTransRecipientInfo keyTransRecipientInfo = KeyTransRecipientInfo.getInstance(objectAt);
            AlgorithmIdentifier keyEncryptionAlgorithm = keyTransRecipientInfo.getKeyEncryptionAlgorithm();
            ASN1OctetString encryptedKey = keyTransRecipientInfo.getEncryptedKey();

            // The OCTET STRING contents are copied into BIT STRINGs because EncryptedValue defines
            // encSymmKey and encValue as BIT STRING.
            DERBitString derEncryptedKey = new DERBitString(encryptedKey.getOctets());
            DERBitString derEncryptedContent = new DERBitString(encryptedContent.getOctets());

            EncryptedValue encryptedValue = new EncryptedValue(null, contentEncryptionAlgorithm, derEncryptedKey, keyEncryptionAlgorithm, null, derEncryptedContent);

            certifiedKeyPair = new CertifiedKeyPair(encRetCert, encryptedValue, null);
            myPKIStatusInfo = new PKIStatusInfo(PKIStatus.granted);
            String signCert = userCertInfo.getSignCert();
            X509Certificate userApplySignCert = CertUtils.getCertFromStr(signCert);
            // The SKF conversions apply only when the user's signing certificate uses SM3withSM2.
            // Otherwise, or when keyFormat is null or any other value, the original DER of the
            // SignedAndEnvelopedData is sent.
            if ("SM3withSM2".equalsIgnoreCase(userApplySignCert.getSigAlgName())) {
                if (Constants.KEY_FORMAT_0016_2.equals(keyFormat)) {
                    repInfo = SKFUtils.makeSkf(signedAndEnvelopedData.toASN1Primitive().getEncoded(), userApplySignCert);
                } else if (Constants.KEY_FORMAT_0016_NORMAL_3.equals(keyFormat)) {
                    repInfo = SkfNormalUtils.changeSignedAndEnvelopedDataToSkfEnvelopedKeyBlob(userApplySignCert.getPublicKey(), signedAndEnvelopedData);
                } else {
                    repInfo = signedAndEnvelopedData.toASN1Primitive().getEncoded();
                }
            } else {
                repInfo = signedAndEnvelopedData.toASN1Primitive().getEncoded();
            }


            // This response uses certReqId -1 instead of requestId, and rspInfo carries repInfo as
            // Base64 text inside an OCTET STRING.
            certResponse = new CertResponse(new ASN1Integer(-1), myPKIStatusInfo, certifiedKeyPair, new DEROctetString(Base64.encode(repInfo)));
        } else if (CmpRespCertType.GEN_CERT_RESPONSE_ENC_CERT_3.value == type) {
            // Type 3 returns only the encryption certificate, also under certReqId -1.
            String encCert = userCertInfo.getEncCert();
            X509Certificate encCertFromStr = CertUtils.getCertFromStr(encCert);
            CMPCertificate[] cmpCert = CertUtils.getCMPCert(encCertFromStr);
            CertOrEncCert encRetCert = new CertOrEncCert(cmpCert[0]);
            certifiedKeyPair = new CertifiedKeyPair(encRetCert, null, null);
            myPKIStatusInfo = new PKIStatusInfo(PKIStatus.granted);
            certResponse = new CertResponse(new ASN1Integer(-1), myPKIStatusInfo, certifiedKeyPair, null);
        } else if (CmpRespCertType.GEN_CERT_RESPONSE_ENC_ENC_CERT_4.value == type) {
            String encCert = userCertInfo.getEncCert();
            // Type 4 reads encCert as an SM2 enveloped structure. The certificate itself is sent
            // in encrypted form, as the EncryptedValue choice of CertOrEncCert, using the same
            // first-recipient conversion as type 2.
            SM2EnvelopedData envelopedData = SM2EnvelopedData.getInstance(encCert);
            ASN1Set recipientInfos = envelopedData.getRecipientInfos();
            EncryptedContentInfo encryptedContentInfo = envelopedData.getEncryptedContentInfo();
            AlgorithmIdentifier contentEncryptionAlgorithm = encryptedContentInfo.getContentEncryptionAlgorithm();
            ASN1OctetString encryptedContent = encryptedContentInfo.getEncryptedContent();

            ASN1Encodable objectAt = recipientInfos.getObjectAt(0);

            KeyTransRecipientInfo keyTransRecipientInfo = KeyTransRecipientInfo.getInstance(objectAt);
            AlgorithmIdentifier keyEncryptionAlgorithm = keyTransRecipientInfo.getKeyEncryptionAlgorithm();
            ASN1OctetString encryptedKey = keyTransRecipientInfo.getEncryptedKey();

            DERBitString derEncryptedKey = new DERBitString(encryptedKey.getOctets());
            DERBitString derEncryptedContent = new DERBitString(encryptedContent.getOctets());

            EncryptedValue encryptedValue = new EncryptedValue(null, contentEncryptionAlgorithm, derEncryptedKey, keyEncryptionAlgorithm, null, derEncryptedContent);
            CertOrEncCert encRetCert = new CertOrEncCert(encryptedValue);

            certifiedKeyPair = new CertifiedKeyPair(encRetCert, null, null);
            myPKIStatusInfo = new PKIStatusInfo(PKIStatus.granted);
            // The whole enveloped structure is also returned Base64 encoded in rspInfo, under
            // requestId.
            repInfo = envelopedData.getEncoded();
            certResponse = new CertResponse(new ASN1Integer(requestId), myPKIStatusInfo, certifiedKeyPair, new DEROctetString(Base64.encode(repInfo)));

        }


        return certResponse;


    }

    /**
     * 生成密钥历史操作成功消息体
     *
     * @param userCertInfo 证书信息
     * @return 密钥恢复响应消息体
     * @throws IOException 编码异常
     * @throws CertificateEncodingException 证书编码异常
     */
    public static KeyRecRepContent genKeyRecRepContent(UserCertInfo userCertInfo) throws IOException, CertificateEncodingException {

        // The content is built as SEQUENCE { status, [0] newSigCert, [2] keyPairHist } with
        // explicit tags; the optional caCerts at [1] is left out.
        ASN1EncodableVector dev = new ASN1EncodableVector();

        PKIStatusInfo pkiStatusInfo = new PKIStatusInfo(PKIStatus.granted);
        dev.add(pkiStatusInfo);

        CMPCertificate[] signCmpCert = CertUtils.getCMPCert(CertUtils.getCertFromStr(userCertInfo.getSignCert()));
        // The signing certificate is rewrapped from its X.509 v3 form for the newSigCert field.
        CMPCertificate newSigCert = new CMPCertificate(signCmpCert[0].getX509v3PKCert());

        dev.add(new DERTaggedObject(true, 0, newSigCert));

        X509Certificate encCert = CertUtils.getCertFromStr(userCertInfo.getEncCert());

        CMPCertificate[] encCmpCert = CertUtils.getCMPCert(encCert);
        CertOrEncCert oldEncCert = new CertOrEncCert(encCmpCert[0]);

        // The encryption private key is converted into an EncryptedValue as in genCertResponse
        // type 2, using only the first recipient info.
        byte[] encPriKey = Base64.decode(userCertInfo.getEncPriKey());
        // encPriKey
        ASN1Sequence value = ASN1Sequence.getInstance(encPriKey);
        SignedAndEnvelopedData signedAndEnvelopedData = new SignedAndEnvelopedData(value);
        ASN1Set recipientInfos = signedAndEnvelopedData.getRecipientInfos();
        EncryptedContentInfo encryptedContentInfo = signedAndEnvelopedData.getEncryptedContentInfo();
        AlgorithmIdentifier contentEncryptionAlgorithm = encryptedContentInfo.getContentEncryptionAlgorithm();
        ASN1OctetString encryptedContent = encryptedContentInfo.getEncryptedContent();

        ASN1Encodable objectAt = recipientInfos.getObjectAt(0);

        KeyTransRecipientInfo keyTransRecipientInfo = KeyTransRecipientInfo.getInstance(objectAt);
        AlgorithmIdentifier keyEncryptionAlgorithm = keyTransRecipientInfo.getKeyEncryptionAlgorithm();
        ASN1OctetString encryptedKey = keyTransRecipientInfo.getEncryptedKey();

        DERBitString derEncryptedKey = new DERBitString(encryptedKey.getOctets());
        DERBitString derEncryptedContent = new DERBitString(encryptedContent.getOctets());

        EncryptedValue encryptedValue = new EncryptedValue(null, contentEncryptionAlgorithm, derEncryptedKey, keyEncryptionAlgorithm, null, derEncryptedContent);
        // bc证书 ，加密后的密钥。

        CertifiedKeyPair certifiedKeyPair = new CertifiedKeyPair(oldEncCert, encryptedValue, null);

        // keyPairHist holds one entry: the encryption certificate with its encrypted private key.
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(certifiedKeyPair);

        dev.add(new DERTaggedObject(true, 2, new DERSequence(v)));

        // getInstance parses the sequence back, so a layout that does not match KeyRecRepContent
        // fails here.
        return KeyRecRepContent.getInstance(new DERSequence(dev));
    }

    public static KeyRecRepContent genKeyRecRepContent(int pkiStatus) {

        // Only a status is returned, with no certificates or key history.
        PKIStatusInfo pkiStatusInfo = new PKIStatusInfo(PKIStatus.getInstance(pkiStatus));

        return KeyRecRepContent.getInstance(new DERSequence(pkiStatusInfo));
    }

    /**
     * 生成证书历史操作申请失败响应消息
     * @param requestId 请求Id
     * @param failureInfo 错误码,如：PKIFailureInfo.systemFailure
     * @param failureDesc 错误信息
     * @return 生成密钥恢复失败响应消息对象
     */
    public static KeyRecRepContent genFailKeyRecRepContent(long requestId, int failureInfo, String failureDesc) {

        PKIFailureInfo pkiFailureInfo = new PKIFailureInfo(failureInfo);
        PKIFreeText pkiFreeText = new PKIFreeText(failureDesc);

        // Rejection status with failureDesc as text and failureInfo as failure bits; no
        // certificates follow.
        PKIStatusInfo pkiStatusInfo = new PKIStatusInfo(PKIStatus.rejection, pkiFreeText,pkiFailureInfo);

        return KeyRecRepContent.getInstance(new DERSequence(pkiStatusInfo));

    }

    /**
     * 生成撤销证书响应消息
     * @return 生成撤销响应消息对象
     */
    public static RevRepContent genRevRepContent() {

        // Successful revocation response with a single granted status and no certificate ids or
        // CRLs.
        PKIStatusInfo myPKIStatusInfo = new PKIStatusInfo(PKIStatus.granted);

        RevRepContentBuilder revBuilder = new RevRepContentBuilder();
        revBuilder.add(myPKIStatusInfo);

        return revBuilder.build();

    }

    /**
     * A certificate confirmation accepts its certificates when no status in it is other than
     * granted or granted with modifications; a status may be left out.
     */
    public static boolean isCertAccepted(CertConfirmContent confirmContent) {
        // An empty confirmation has no statuses and is accepted; for statuses granted then
        // rejection, the loop returns false on the second.
        for (CertStatus certStatus : confirmContent.toCertStatusArray()) {
            PKIStatusInfo statusInfo = certStatus.getStatusInfo();
            if (statusInfo != null && statusInfo.getStatus().intValue() != PKIStatus.GRANTED
                    && statusInfo.getStatus().intValue() != PKIStatus.GRANTED_WITH_MODS) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks the signature POP over the encoding of the CertRequest only, without the
     * POPOSigningKeyInput handling of verifyPopoSign, through the HSM or BouncyCastle helper
     * depending on the HSM flag.
     */
    public static boolean checkReqPop(CertReqMsg certReqMsg, PublicKey publicKey) {

        ProofOfPossession pop = certReqMsg.getPopo();
        CertRequest certReq = certReqMsg.getCertReq();
		boolean verify = false;
		try {
			// A missing POP or a non-signature POP throws here and, like any verification error,
			// is logged and reported as false.
			POPOSigningKey sk = (POPOSigningKey) pop.getObject();
			AlgorithmIdentifier algId = sk.getAlgorithmIdentifier();
			DERBitString bs = sk.getSignature();
			// Any non-zero flag selects the HSM, as in checkCmpHeaderAndSign but unlike the
			// signing path in generatePKIMessage; here both helpers take the data before the
			// signature.
			if (0 != CommonVariable.getIsHsm().intValue()) {
				verify = SdkHsmUtils.verifyCertByYunHsm(algId.getAlgorithm().getId(), publicKey, certReq.getEncoded(), bs.getBytes());
			} else {
				verify = SdkHsmUtils.verifyCertByBC(algId.getAlgorithm().getId(), publicKey, certReq.getEncoded(), bs.getBytes());
			}
			return verify;
		} catch (Exception e) {
			logger.error("验证POP异常", e);
			return false;
		}
    }

}
