/*
 * Builds and checks the CMP messages a CA exchanges with an RA or end entity, on top of
 * BouncyCastle's ASN.1 CMP, CRMF and CMS types. Incoming traffic is checked by
 * checkCmpHeaderAndSign, which ties a header to a transaction entry in the shared CommonVariable
 * map and verifies its protection, and by the PKIMessage and POPO signature checks. Outgoing
 * bodies come from the builders for certificate, key recovery, revocation and error responses, and
 * their results fit the body argument of generatePKIMessage, which signs header plus body with the
 * CA key. Signing and verifying both rest on getProtectedBytes for the DER bytes of header plus
 * body. Both switch between software BouncyCastle code and the device utilities according to
 * Constants.CRYPT_DEVICE_TYPE.
 */
package com.ralvalor.pki.ca.openpki.cmp.helper;

import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.ca.util.gm.cert.CertUtil;
import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.enums.SignAlgTypeEnum;
import com.ralvalor.pki.ca.core.km.SignedAndEnvelopedData;
import com.ralvalor.pki.ca.core.pkcs7.P7bUtils;
import com.ralvalor.pki.ca.core.util.DnUtil;
import com.ralvalor.pki.ca.core.vo.CaInfoVO;
import com.ralvalor.pki.ca.openapi.asn1.NISTObjectIdentifiers;
import com.ralvalor.pki.ca.openapi.asn1.RsaObjectIdentifiers;
import com.ralvalor.pki.ca.openapi.asn1.SM2ObjectIdentifiers;
import com.ralvalor.pki.ca.openapi.cmp.CommonVariable;
import com.ralvalor.pki.ca.openapi.cmp.vo.BaseCMPInfo;
import com.ralvalor.pki.ca.openapi.cmp.vo.ManagerCertInfo;
import com.ralvalor.pki.ca.openapi.cmp.vo.UserCertInfo;
import com.ralvalor.pki.ca.openpki.cmp.utils.CertUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLBCSignUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLByteArrayUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLX509Utils;
import com.ralvalor.pki.gmssl.crypto.sdf.SdfSHAType;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLECSignUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLRSASignUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2SignUtils;
import com.ralvalor.pki.gmssl.sdf.SdfSDKException;
import com.ralvalor.pki.gmssl.x509.utils.bean.GMSSLSignatureAlgorithm;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1Integer;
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
import org.bouncycastle.asn1.cmp.CertRepMessage;
import org.bouncycastle.asn1.cmp.CertResponse;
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
import org.bouncycastle.asn1.cms.EnvelopedData;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.asn1.crmf.CertRequest;
import org.bouncycastle.asn1.crmf.EncryptedValue;
import org.bouncycastle.asn1.crmf.POPOSigningKey;
import org.bouncycastle.asn1.crmf.POPOSigningKeyInput;
import org.bouncycastle.asn1.crmf.ProofOfPossession;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.encoders.Base64;

/**
 * Helper with only static methods. The state it reads lives in Constants.CA_INFO, which holds the
 * CA certificate and keys under ADMIN_CA_ID, and in the transaction map from CommonVariable, which
 * checkCmpHeaderAndSign updates.
 */
public class PKIMessageHelper {

    private static final Logger logger = Logger.getLogger(PKIMessageHelper.class);

    public static final String RSA_OID = "1.2.840.113549.1.1.1";
    public static final String ECC_SM2_OID = "1.2.156.10197.1.301.1";
    public static final String ECC_DSA_OID = "1.2.840.10045.3.1.7";

    /**
     * 检查消息头和签名
     *
     * @param raPublicKey RA公钥
     * @param header    信息头
     * @param signData    签名值
     * @param data        验签串值
     * @return
     * @throws Exception
     */
    public static Result checkCmpHeaderAndSign(PublicKey raPublicKey, PKIHeader header, byte[] signData, byte[] data) throws Exception {

        // Runs its checks in a fixed order and stops at the first failure, setting an ErrorEnum on
        // the Result: nonce length, CA readiness, recipient DN, transaction lookup, recipient
        // nonce match, replay count, protection algorithm, then signature. If every check passes,
        // the Result is returned with no error set by this method. signData is verified against
        // data with raPublicKey.
        Result result = new Result();

        // 验证CMP消息头中的 Sender & ReceiveNonce
        if (header.getRecipNonce() == null || header.getRecipNonce().getOctets().length != 16) {
            // The recipient nonce must be exactly 16 bytes. A missing nonce is logged as length 0
            // and rejected before any other header field is read.
            logger.debug("检查消息头和签名 ====== "+"Wrong length of received recip nonce (made up by server). Is " +
                    (header.getRecipNonce() == null ? 0 : header.getRecipNonce().getOctets().length) + " byte but should be 16.");
            result.setError(ErrorEnum.WRONG_LEN_OF_RECEIVED_RECIP_NONCE);
            return result;
        }

        // 校验接收者DN

        CaInfoVO caInfoVO = (CaInfoVO) Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
        // The cached CA certificate is needed for the recipient DN comparison, so a missing entry
        // or certificate ends the check with CA_HAS_NOT_INITED.
        if (null == caInfoVO || null == caInfoVO.getCaCert()) {
            logger.debug("检查消息头和签名 ====== CA has not inited");
            result.setError(ErrorEnum.CA_HAS_NOT_INITED);
            return result;
        }
        // The header's recipient name is put into DnUtil's RFC 4519 form before being rendered as
        // a string. The CA subject comes from CertUtil, and the two strings are compared ignoring
        // case.
        X500Name recipName = DnUtil.getRFC4519X500Name(header.getRecipient().getName());
        String recipNameStr = recipName.toString();
        String subjectX500Name = CertUtil.getSubjectByX509Cert(caInfoVO.getCaCert());
        if (!recipNameStr.equalsIgnoreCase(subjectX500Name)) {
            logger.debug("检查消息头和签名 ====== "+" Wrong recipient DN. Is '" + recipNameStr + "' should be '" + subjectX500Name);
            result.setError(ErrorEnum.WRONG_RECIPIENT_DN);
            return result;
        }

        // 校验收件人nonce
        byte[] raRecipNonce = header.getRecipNonce().getOctets();
        //客户端产生的交易号
        String raTransId = new String(header.getTransactionID().getOctets());
        //CA接受到的交易号
        Map<String, Object> map = CommonVariable.getMap();
        // The map key is the transaction id octets decoded with the platform default charset. That
        // is the same charset generatePKIMessage uses when it writes transId with getBytes(). An
        // id not present in the map is rejected with CMP_TRAN_ID_IS_NOT_EXIST.
        BaseCMPInfo baseCMPInfo = (BaseCMPInfo)map.get(raTransId);
        if(baseCMPInfo == null){
            logger.debug("检查消息头和签名 ====== 不存在对应的事务ID");
            result.setError(ErrorEnum.CMP_TRAN_ID_IS_NOT_EXIST);
            return result;
        }
        //获取该事物id的recipNonce
        byte[] caRecipNonce = baseCMPInfo.getRecipientNonce();
        // The nonce the RA echoes back must equal the recipient nonce stored for this transaction.
        // Arrays.areEqual compares contents and gives false when exactly one side is null.
        if (!Arrays.areEqual(raRecipNonce, caRecipNonce)) {
            logger.debug("检查消息头和签名 ====== "+"recipient nonce not the same as we sent away as the sender nonce. " +
                    "Sent: " + caRecipNonce + " Received: " + raRecipNonce);
            result.setError(ErrorEnum.WRONG_RECIPIENT_NONCE);
            return result;
        }
        //判断同一交易号对应的请求是否为新的请求
        synchronized (baseCMPInfo) {
        // The counter is read and bumped while holding the lock on the shared entry, so two
        // concurrent messages with the same transaction id cannot both see the same value. A
        // stored count of 0 or 1 passes and is incremented. For example, a count of 1 becomes 2,
        // and the next message with that id sees 2, removes the whole transaction from the map and
        // gets HAVE_RESET_REQUEST.
        int nonce = baseCMPInfo.getNonce();
        if (nonce > 1){
            logger.debug("检查消息头和签名 ====== 出现重放请求"+" nonce time : " + nonce);
            //删除该请求相关信息
            map.remove(raTransId);
            result.setError(ErrorEnum.HAVE_RESET_REQUEST);
            return result;
        }
        baseCMPInfo.setNonce(nonce+1);
        }
        //初始化发送者的随机数
        byte[] raSenderNonce = header.getSenderNonce().getOctets();
        // The RA's sender nonce is stored on the shared entry at this point, before the protection
        // algorithm and signature are checked.
        baseCMPInfo.setSenderNonce(raSenderNonce);

        // 取得消息头签名算法和签名信息
        AlgorithmIdentifier protectionAlg = header.getProtectionAlg();
        // A header without a usable protectionAlg cannot be verified, so it fails with
        // NO_SIGN_ALG_IN_PKI_HEADER instead of reaching the unknown-algorithm branch.
        if (protectionAlg == null || protectionAlg.getAlgorithm() == null
                || protectionAlg.getAlgorithm().getId() == null) {
            logger.debug("检查消息头和签名 ====== "+" Not possible to get algorithm.");
            result.setError(ErrorEnum.NO_SIGN_ALG_IN_PKI_HEADER);
            return result;
        }

        logger.debug("检查消息头和签名 ====== 校验签名值");
        String protectionAlgOid = protectionAlg.getAlgorithm().getId();
        logger.debug("检查消息头和签名 ====== CA接收到RA发送的消息中保护算法oid为："+protectionAlgOid);
        boolean verifyResult = false;
        try {
            // Each branch accepts four protection OIDs: SM2 with SM3, SHA1 with RSA, SHA256 with
            // RSA, and the NIST identifier, which is verified as SHA256 with ECDSA. The software
            // branch passes raw bytes except for SM2, which takes Base64 strings. The device
            // branch passes Base64 strings for all four. Any other OID returns NO_VALID_ALGORITHM.
            if (Constants.CRYPT_DEVICE_TYPE.equals(Constants.CRYPT_DEVICE_BC)) {
                if (protectionAlgOid.equalsIgnoreCase(SM2ObjectIdentifiers.sm2SignWithSm3.getId())) {
                    // SM2 签名验证
                    verifyResult = GMSSLSM2SignUtils.verifyByBC(raPublicKey, Base64.toBase64String(data),
                            Base64.toBase64String(signData));
                } else if (protectionAlgOid.equalsIgnoreCase(RsaObjectIdentifiers.sha1WithRSA.getId())) {
                    // RSA 1024 签名验证
                    verifyResult = GMSSLRSASignUtils.verifyByBC(GMSSLSignatureAlgorithm.SHA1_WITH_RSA.getSigAlgName(),
                            raPublicKey, data, signData);
                } else if (protectionAlgOid.equalsIgnoreCase(RsaObjectIdentifiers.sha256WithRSA.getId())) {
                    // RSA 2048 签名验证
                    verifyResult = GMSSLRSASignUtils.verifyByBC(GMSSLSignatureAlgorithm.SHA256_WITH_RSA.getSigAlgName(),
                            raPublicKey, data, signData);
                } else if (protectionAlgOid.equalsIgnoreCase(NISTObjectIdentifiers.nistSignAlgorithm.getId())) {
                    // ECC 签名验证
                    verifyResult = GMSSLBCSignUtils.verifySignature(GMSSLSignatureAlgorithm.SHA256_WITH_ECDSA.getSigAlgName(),
                            raPublicKey, data, signData);
                } else {
                    logger.info(String.format("No valid algorithm: '%s'", protectionAlgOid));
                    result.setError(ErrorEnum.NO_VALID_ALGORITHM);
                    return result;
                }
            } else {
                if (protectionAlgOid.equalsIgnoreCase(SM2ObjectIdentifiers.sm2SignWithSm3.getId())) {
                    // SM2 签名验证
                    verifyResult = GMSSLSM2SignUtils.verifyByYunhsm(raPublicKey, Base64.toBase64String(data),
                            Base64.toBase64String(signData));
                } else if (protectionAlgOid.equalsIgnoreCase(RsaObjectIdentifiers.sha1WithRSA.getId())) {
                    // RSA 1024 签名验证
                    verifyResult = GMSSLRSASignUtils.verifyByYunHsm(SdfSHAType.SHA1_WITH_RSA.getSigAlgName(), raPublicKey,
                            Base64.toBase64String(data), Base64.toBase64String(signData));
                } else if (protectionAlgOid.equalsIgnoreCase(RsaObjectIdentifiers.sha256WithRSA.getId())) {
                    // RSA 2048 签名验证
                    verifyResult = GMSSLRSASignUtils.verifyByYunHsm(SdfSHAType.SHA256_WITH_RSA.getSigAlgName(), raPublicKey,
                            Base64.toBase64String(data), Base64.toBase64String(signData));
                } else if (protectionAlgOid.equalsIgnoreCase(NISTObjectIdentifiers.nistSignAlgorithm.getId())) {
                    // ECC 签名验证
                    verifyResult = GMSSLECSignUtils.verifyByYunHsm(raPublicKey, Base64.toBase64String(data), Base64.toBase64String(signData), GMSSLSignatureAlgorithm.SHA256_WITH_ECDSA.getSigAlgName());
                } else {
                    logger.info(String.format("No valid algorithm: '%s'", protectionAlgOid));
                    result.setError(ErrorEnum.NO_VALID_ALGORITHM);
                    return result;
                }
            }
        } catch (Exception e) {
            // Any exception while verifying becomes VERIFY_PKI_HEADER_SIGN_EXCEPTION, kept apart
            // from VERIFY_PKI_HEADER_SIGN_ERROR, which means the verifier ran and returned false.
            logger.error("检查消息头和签名 ======  Not possible to verify signature.原因:{}",e);
            result.setError(ErrorEnum.VERIFY_PKI_HEADER_SIGN_EXCEPTION);
            return result;
        }

        if (!verifyResult) {
            logger.debug("gmssl_verify_sign_data_is_error");
            result.setError(ErrorEnum.VERIFY_PKI_HEADER_SIGN_ERROR);
            return result;
        }

        return result;
    }


    /**
     * 验证CMP消息签名 msg.header.protectionAlg 和 端实体证书pubKey 验证 签名 msg.getProtection
     *
     * @param pkiMessage
     * @param publicKey
     * @return
     */
    public static boolean verifyPKIMessageSign(PKIMessage pkiMessage, PublicKey publicKey) {

        // 取得消息头签名算法和签名信息
        AlgorithmIdentifier algId = pkiMessage.getHeader().getProtectionAlg();
        // Only sha1WithRSAEncryption protection is accepted. Every other algorithm yields false,
        // including the SM2, SHA256-RSA and ECDSA ones that checkCmpHeaderAndSign takes.
        if (algId == null || algId.getAlgorithm() == null || algId.getAlgorithm().getId() == null) {
            logger.debug("Not possible to get algorithm.");
            return false;
        }
        String id = algId.getAlgorithm().getId();
        if (!id.equals(PKCSObjectIdentifiers.sha1WithRSAEncryption.getId())) {
            logger.debug(String.format("No valid algorithm: '%s'", id));
            return false;
        }

        if (publicKey == null || pkiMessage.getProtection() == null) {
            logger.debug("Not possible to get public key or protection.");
            return false;
        }

        // The signed bytes are rebuilt as the DER SEQUENCE of header and body. getProtectedBytes
        // returns null if encoding fails, and the check below turns that into false.
        byte[] data = getProtectedBytes(pkiMessage);
        byte[] signData = pkiMessage.getProtection().getBytes();
        if (data == null || signData == null) {
            logger.error("获取签名内容异常");
            return false;
        }
        try {
            boolean verifyResult;
            // Both paths verify SHA1 with RSA. Software verification takes raw bytes and the
            // device path takes Base64 strings.
            if (Constants.CRYPT_DEVICE_TYPE.equals(Constants.CRYPT_DEVICE_BC)) {
                verifyResult = GMSSLRSASignUtils.verifyByBC(GMSSLSignatureAlgorithm.SHA1_WITH_RSA.getSigAlgName(),
                        publicKey, data, signData);
            } else {
                verifyResult = GMSSLRSASignUtils.verifyByYunHsm(SdfSHAType.SHA1_WITH_RSA.getSigAlgName(), publicKey,
                        Base64.toBase64String(data), Base64.toBase64String(signData));
            }

            GMSSLByteArrayUtils.printHexBinary(null, "data", data);
            GMSSLByteArrayUtils.printHexBinary(null, "sign data", signData);

            if (!verifyResult) {
                logger.debug("gmssl_verify_sign_data_is_error");
            }
            return verifyResult;
        } catch (Exception e) {
            // Any exception during verification is reported as false, so the caller sees the same
            // result as for a signature mismatch.
            logger.debug("gmssl_verify_sign_data_is_exception");
            return false;
        }
    }


    /**
     * 验证客户端请求消息POPO签名
     *
     * @param req       证书请求消息内容
     * @param popo      crmf编码的POPO
     * @param publicKey 公钥值
     * @return
     * @throws Exception
     */
    public static boolean verifyPopoSign(CertRequest req, ProofOfPossession popo, PublicKey publicKey) throws Exception {

        // The POPO must hold the signature choice, since its object is cast to POPOSigningKey.
        // When POPOSigningKeyInput is present it is the signed input; otherwise the CertRequest
        // itself is.
        POPOSigningKey sk = (POPOSigningKey)popo.getObject();
        POPOSigningKeyInput pski = sk.getPoposkInput();
        ASN1Encodable input = pski != null ? pski : req;

        if (logger.isDebugEnabled()) {
            logger.debug("Using POPOSigningKeyInput as POPO input.");
        }

        X500Name subject = req.getCertTemplate().getSubject();

        // With POPOSigningKeyInput present, its sender name must string-match the template
        // subject, and its public key must match the template key byte for byte. Either mismatch
        // sets input to null, and the method returns false without verifying. A check is skipped
        // when the template lacks that field.
        if (subject != null && pski != null) {
            if (!subject.toString().equals(pski.getSender().getName().toString())) {
                logger.debug("Subject '" + subject.toString() + "', is not equal to '" + pski.getSender().toString() + "'.");
                input = null;
            }
        }

        SubjectPublicKeyInfo pk = req.getCertTemplate().getPublicKey();

        if (pk != null && pski != null) {
            if (!Arrays.areEqual(pk.getEncoded(), pski.getPublicKey().getEncoded())) {
                logger.debug("Subject key in cert template, is not equal to subject key in POPOSigningKeyInput.");
                input = null;
            }
        }

        if (input != null) {
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            // The signature covers the DER encoding of POPOSigningKeyInput, or of the CertRequest
            // when that input is absent, so it is re-encoded here in DER.
            new DEROutputStream(bao).writeObject(input);
            byte[] protBytes = bao.toByteArray();

            AlgorithmIdentifier algId = sk.getAlgorithmIdentifier();

            if (logger.isDebugEnabled()) {
                logger.debug("POP protection bytes length: " + (protBytes != null ? Integer.valueOf(protBytes.length) : "null"));
                logger.debug("POP algorithm identifier is: " + algId.getAlgorithm().getId());
            }

            // The algorithm is looked up by its OID string in the "BC" provider, so that provider
            // must be registered. An unknown OID or a missing provider throws to the caller
            // instead of returning false.
            Signature sig = Signature.getInstance(algId.getAlgorithm().getId(), "BC");

            sig.initVerify(publicKey);

            sig.update(protBytes);

            DERBitString bs = sk.getSignature();

            return sig.verify(bs.getBytes());
        }

        return false;
    }


    /**
     * 构造错误消息内容
     *
     * @param pkiStatus   分发消息到服务状态
     * @param errorCode   错误码
     * @param errorDetails   描述
     * @return
     */
    public static ErrorMsgContent genErrorMsgContent(
            PKIStatus pkiStatus, int errorCode, String errorDetails) {
        // The status info carries only the status. The numeric code and the text go into the
        // ErrorMsgContent's errorCode and errorDetails fields instead.
        PKIFreeText pkiFreeText = new PKIFreeText(errorDetails);
        PKIStatusInfo pkiStatusInfo = new PKIStatusInfo(pkiStatus);
        return new ErrorMsgContent(pkiStatusInfo, new ASN1Integer(errorCode), pkiFreeText);
    }


    /**
     * 生成PKIMessage
     *
     * @param subjectName 外部ID信息
     * @param issuerName    CA ID信息
     * @param tagNo         业务类型
     * @param recipNonce    随机数,对应self.sendernonce
     * @param senderNonce   随机数
     * @param transId       事务
     * @param asn1Encodable CMP消息内容
     * @param freeText      服务器端处理回复结果界面显示信息
     * @return
     */
    public static PKIMessage generatePKIMessage(GeneralName subjectName, GeneralName issuerName, int tagNo, byte[] recipNonce, byte[] senderNonce, String transId,
                                                ASN1Encodable asn1Encodable, String freeText) {

        // Delegates to the full overload with a null chain, so the resulting message has no
        // extraCerts field.
        return generatePKIMessage(subjectName, issuerName, tagNo, recipNonce, senderNonce, transId, asn1Encodable, freeText, null);
    }

    /**
     * 生成PKIMessage
     *
     * @param subjectName   外部ID信息
     * @param issuerName    CA ID信息
     * @param tagNo         业务类型
     * @param recipNonce    随机数,对应self.sendernonce
     * @param senderNonce   随机数
     * @param transId       事务
     * @param asn1Encodable CMP消息内容
     * @param freeText      服务器端处理回复结果界面显示信息
     * @param extraCertsP7b 发送消息中包含证书链的CA证书答案p7b字符串，PKCS7
     * @return 封装了PKI消息的ASN1结构的PKIMessage
     */
    public static PKIMessage generatePKIMessage(GeneralName subjectName, GeneralName issuerName, int tagNo, byte[] recipNonce, byte[] senderNonce, String transId,
                                                ASN1Encodable asn1Encodable, String freeText, String extraCertsP7b) {
        // 构造消息头
        PKIHeaderBuilder myPKIHeader = new PKIHeaderBuilder(PKIHeader.CMP_1999, issuerName, subjectName);
        // 消息创建时间
        myPKIHeader.setMessageTime(new ASN1GeneralizedTime(new Date()));
        // 设置发送nonce
        myPKIHeader.setSenderNonce(new DEROctetString(senderNonce));
        // 设置接收nonce
        myPKIHeader.setRecipNonce(new DEROctetString(recipNonce));
        // 设置事务ID
        myPKIHeader.setTransactionID(transId.getBytes());

        // 构造消息体,body
        PKIBody myPKIBody = new PKIBody(tagNo, asn1Encodable);

        // 前端处理CMP消息时界面显示结果信息

        if (freeText != null) {
            myPKIHeader.setFreeText(new PKIFreeText(freeText));
        }

        // The header is built only after the protection algorithm is set, because protectionAlg is
        // part of the signed header bytes. myHeader stays null until one of the branches below
        // builds it.
        PKIHeader myHeader = null;

        //从Map中获取当前CA服务器信息
        CaInfoVO caInfoVO = (CaInfoVO) Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
        logger.debug("header签名前caInfo信息" + caInfoVO);
        if (caInfoVO == null) {
            logger.debug("获取缓存的CA信息为空");
            return null;
        }

        String singValue = null;
        // The protection algorithm follows the CA certificate's own signature algorithm OID, so a
        // CA certificate signed with SM2 with SM3 leads to SM2 protection, and likewise for the
        // RSA and ECDSA cases. An OID outside the four handled cases returns null.
        String sigAlgOID = caInfoVO.getCaCert().getSigAlgOID();
        logger.debug("CA服务器证书的签名算法oid为："+sigAlgOID);
        try {
            // The software branch signs with the cached root private key. The device branch signs
            // by key index and PIN from the CA password bean instead of a PrivateKey object.
            if (Constants.CRYPT_DEVICE_TYPE.equals(Constants.CRYPT_DEVICE_BC)) {
                if (sigAlgOID.equalsIgnoreCase(SM2ObjectIdentifiers.sm2SignWithSm3.getId())) {
                    myPKIHeader.setProtectionAlg(new AlgorithmIdentifier(SM2ObjectIdentifiers.sm2SignWithSm3));
                    myHeader = myPKIHeader.build();
                    singValue = GMSSLSM2SignUtils.signByBC(caInfoVO.getRootPrivateKey(), Base64.toBase64String(getProtectedBytes(myHeader, myPKIBody)));
                } else if (sigAlgOID.equalsIgnoreCase(RsaObjectIdentifiers.sha1WithRSA.getId())) {
                    myPKIHeader.setProtectionAlg(new AlgorithmIdentifier(RsaObjectIdentifiers.sha1WithRSA));
                    myHeader = myPKIHeader.build();
                    singValue = GMSSLRSASignUtils.signByBC(GMSSLSignatureAlgorithm.SHA1_WITH_RSA.getSigAlgName(),
                            caInfoVO.getRootPrivateKey(), Base64.toBase64String(getProtectedBytes(myHeader, myPKIBody)));
                } else if (sigAlgOID.equalsIgnoreCase(RsaObjectIdentifiers.sha256WithRSA.getId())) {
                    myPKIHeader.setProtectionAlg(new AlgorithmIdentifier(RsaObjectIdentifiers.sha256WithRSA));
                    myHeader = myPKIHeader.build();
                    singValue = GMSSLRSASignUtils.signByBC(GMSSLSignatureAlgorithm.SHA256_WITH_RSA.getSigAlgName(),
                            caInfoVO.getRootPrivateKey(), Base64.toBase64String(getProtectedBytes(myHeader, myPKIBody)));
                }  else if (sigAlgOID.equalsIgnoreCase(NISTObjectIdentifiers.nistSignAlgorithm.getId())) {
                    myPKIHeader.setProtectionAlg(new AlgorithmIdentifier(NISTObjectIdentifiers.nistSignAlgorithm));
                    myHeader = myPKIHeader.build();
                    PrivateKey privateKey = caInfoVO.getRootPrivateKey();
                    // The ECDSA signers return raw bytes, which are Base64-encoded here. This way
                    // every branch leaves singValue in the same Base64 form that is decoded when
                    // the message is assembled.
                    singValue = Base64.toBase64String(GMSSLBCSignUtils.generateSignature(GMSSLSignatureAlgorithm.SHA256_WITH_ECDSA.getSigAlgName(), privateKey, getProtectedBytes(myHeader, myPKIBody)));
                } else {
                    logger.info("CA证书签名算法有误");
                    return null;
                }
            } else {
                if (sigAlgOID.equalsIgnoreCase(SM2ObjectIdentifiers.sm2SignWithSm3.getId())) {
                    myPKIHeader.setProtectionAlg(new AlgorithmIdentifier(SM2ObjectIdentifiers.sm2SignWithSm3));
                    myHeader = myPKIHeader.build();
                    singValue = GMSSLSM2SignUtils.signByYunhsm(caInfoVO.getCaPwdBean().getKeyIndex(), caInfoVO.getCaPwdBean().getPrivateKeyPin(), Base64.toBase64String(getProtectedBytes(myHeader, myPKIBody)));
                } else if (sigAlgOID.equalsIgnoreCase(RsaObjectIdentifiers.sha1WithRSA.getId())) {
                    myPKIHeader.setProtectionAlg(new AlgorithmIdentifier(RsaObjectIdentifiers.sha1WithRSA));
                    myHeader = myPKIHeader.build();
                    singValue = GMSSLRSASignUtils.signByYunHsm(SdfSHAType.SHA1_WITH_RSA.getSigAlgName(), caInfoVO.getCaPwdBean().getKeyIndex(), caInfoVO.getCaPwdBean().getPrivateKeyPin(), Base64.toBase64String(getProtectedBytes(myHeader, myPKIBody)));
                } else if (sigAlgOID.equalsIgnoreCase(RsaObjectIdentifiers.sha256WithRSA.getId())) {
                    myPKIHeader.setProtectionAlg(new AlgorithmIdentifier(RsaObjectIdentifiers.sha256WithRSA));
                    myHeader = myPKIHeader.build();
                    singValue = GMSSLRSASignUtils.signByYunHsm(SdfSHAType.SHA256_WITH_RSA.getSigAlgName(), caInfoVO.getCaPwdBean().getKeyIndex(), caInfoVO.getCaPwdBean().getPrivateKeyPin(), Base64.toBase64String(getProtectedBytes(myHeader, myPKIBody)));
                } else if (sigAlgOID.equalsIgnoreCase(NISTObjectIdentifiers.nistSignAlgorithm.getId())) {
                    myPKIHeader.setProtectionAlg(new AlgorithmIdentifier(NISTObjectIdentifiers.nistSignAlgorithm));
                    myHeader = myPKIHeader.build();
                    singValue = Base64.toBase64String(GMSSLECSignUtils.signByYunHsm(caInfoVO.getCaPwdBean().getKeyIndex(), caInfoVO.getCaPwdBean().getPrivateKeyPin(), getProtectedBytes(myHeader, myPKIBody), SignAlgTypeEnum.SHA256_WITH_ECDSA.getAlgName()));
                } else {
                    logger.info("CA证书签名算法有误");
                    return null;
                }
            }
        }catch (Exception e){
            // A signing failure on either path logs and returns null, as do a missing CA entry and
            // an unsupported algorithm, so callers must handle a null message.
            logger.error("调用密码机签名异常{}",e);
            return null;
        }
        CMPCertificate[] extraCerts = null;
        try {
            // The PKCS#7 text is parsed into its certificate chain. Each certificate is converted
            // into a CMPCertificate in the order P7bUtils returns them. A parse or conversion
            // failure makes the whole method return null even though signing already succeeded.
            if (extraCertsP7b != null) {
                int i = 0;

                List<X509Certificate> x509Certificates = P7bUtils.resolveCertChain(extraCertsP7b);

                extraCerts = new CMPCertificate[x509Certificates.size()];
                for (X509Certificate x509Certificate : x509Certificates) {
                    Certificate certificate = GMSSLX509Utils.convertCertificate(x509Certificate);
                    extraCerts[i] = new CMPCertificate(certificate);
                    i++;
                }

            }
        } catch (Exception e) {
            logger.error("PKIMessage 封装CA证书链证书异常", e);
            return null;
        }
        // 对消息签名，需要对头，和body 签名
        return new PKIMessage(myHeader, myPKIBody, new DERBitString(GMSSLByteArrayUtils.base64Decode(singValue)), extraCerts);
    }

    /**
     * @param msg import org.bouncycastle.asn1.cmp.PKIMessage
     * @return 以字节码格式返回要数字签名保护的msg中字节码.
     */
    public static byte[] getProtectedBytes(PKIMessage msg) {
        // The bytes cover only header and body, never the protection value or extraCerts.
        return getProtectedBytes(msg.getHeader(), msg.getBody());
    }

    public static byte[] getProtectedBytes(PKIHeader header, PKIBody body) {
        // Encodes SEQUENCE { header, body } in DER, the exact bytes both signer and verifier must
        // agree on. On an encoding exception the error is logged and null is returned, so callers
        // must check the result.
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
            logger.error(ex.getLocalizedMessage(), ex);
        }
        return res;
    }

    /**
     * 构造CMP返回证书应答
     *
     * @param requestId       客户端请求消息头对应的请求ID
     * @param managerCertInfo CA系统中生成的签名和加密证书信息
     * @param type            操作类型
     * @return
     */
    public static CertResponse genCertResponse(long requestId, ManagerCertInfo managerCertInfo, int type) {
        // The type code selects the response. Type 1 returns the signing certificate, and type 4
        // returns an encrypted certificate repacked from a CMS EnvelopedData. Any other type
        // returns null.
        CertifiedKeyPair certifiedKeyPair = null;
        //信封证书报文
        byte[] repInfo = null;
        SignedAndEnvelopedData signedAndEnvelopedData = null;
        PKIStatusInfo myPKIStatusInfo = null;
        CertResponse certResponse = null;
        //补发签名证书等
        if (type == 1) {
            String signCert = managerCertInfo.getSignCert();
            // The signing certificate is wrapped as the first CMPCertificate from CertUtils. If
            // that fails, the key pair stays null and the status becomes rejection instead of
            // granted.
            X509Certificate signCertFromStr = CertUtils.getCertFromStr(signCert);
            try {
                CMPCertificate[] cmpCert = CertUtils.getCMPCert(signCertFromStr);
                CertOrEncCert signRetCert = new CertOrEncCert(cmpCert[0]);
                certifiedKeyPair = new CertifiedKeyPair(signRetCert, null, null);
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
            //补发返回状态
            myPKIStatusInfo = new PKIStatusInfo(certifiedKeyPair != null ? PKIStatus.granted : PKIStatus.rejection);
            certResponse = new CertResponse(new ASN1Integer(requestId), myPKIStatusInfo, certifiedKeyPair, null);
        } else if (type == 4) {
            try {
                //发送时是采用base64编码的
                byte[] encPubCert = Base64.decode(managerCertInfo.getEncCert());
                ASN1Sequence value = ASN1Sequence.getInstance(encPubCert);
                //获取收件人信息、公用密钥信息
                EnvelopedData envelopedData = new EnvelopedData(value);
                ASN1Set recipientInfos = envelopedData.getRecipientInfos();

                //获取加密信息
                EncryptedContentInfo encryptedContentInfo = envelopedData.getEncryptedContentInfo();
                AlgorithmIdentifier contentEncryptionAlgorithm = encryptedContentInfo.getContentEncryptionAlgorithm();
                ASN1OctetString encryptedContent = encryptedContentInfo.getEncryptedContent();

                //获取前端加密算法、密码机产生密钥加密密钥
                ASN1Encodable objectAt = recipientInfos.getObjectAt(0);
                KeyTransRecipientInfo keyTransRecipientInfo = KeyTransRecipientInfo.getInstance(objectAt);
                AlgorithmIdentifier keyEncryptionAlgorithm = keyTransRecipientInfo.getKeyEncryptionAlgorithm();
                ASN1OctetString encryptedKey = keyTransRecipientInfo.getEncryptedKey();

                DERBitString derEncryptedKey = new DERBitString(encryptedKey.getOctets());
                DERBitString derEncryptedContent = new DERBitString(encryptedContent.getOctets());

                EncryptedValue encryptedValue = new EncryptedValue(null, contentEncryptionAlgorithm,
                        derEncryptedKey, keyEncryptionAlgorithm, null, derEncryptedContent);
                CertOrEncCert encRetCert = new CertOrEncCert(encryptedValue);
                certifiedKeyPair = new CertifiedKeyPair(encRetCert, null, null);
            }catch (Exception e){
                logger.error(e.getMessage(), e);
            }
            //返回状态
            myPKIStatusInfo = new PKIStatusInfo(PKIStatus.granted);
            certResponse =  new CertResponse(new ASN1Integer(-1L), myPKIStatusInfo, certifiedKeyPair, new DEROctetString(managerCertInfo.getEncCert().getBytes()));
        }
        return certResponse;
    }


    /**
     * 构造CMP返回证书应答
     *
     * @param requestId    客户端请求消息头对应的请求ID
     * @param userCertInfo CA系统中生成的签名和加密证书信息
     * @param type         操作类型
     * @return
     */
    public static CertResponse genCertResponse(long requestId, UserCertInfo userCertInfo, int type) {
        // Type 1 returns the signing certificate. Type 2 returns the encryption certificate
        // together with its enveloped private key for key recovery. Type 3 returns the plain
        // encryption certificate, and type 4 returns an encrypted certificate taken from an
        // EnvelopedData. Any other type returns null.
        CertifiedKeyPair certifiedKeyPair = null;
        //信封证书报文
        SignedAndEnvelopedData signedAndEnvelopedData = null;
        PKIStatusInfo myPKIStatusInfo = null;
        CertResponse certResponse = null;
        if (type == 1) {//补发签名证书等
            String signCert = userCertInfo.getSignCert();
            X509Certificate signCertFromStr = CertUtils.getCertFromStr(signCert);
            try {
                CMPCertificate[] cmpCert = CertUtils.getCMPCert(signCertFromStr);
                CertOrEncCert signRetCert = new CertOrEncCert(cmpCert[0]);
                certifiedKeyPair = new CertifiedKeyPair(signRetCert, null, null);
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
            //补发返回状态
            myPKIStatusInfo = new PKIStatusInfo(PKIStatus.granted);
            certResponse = new CertResponse(new ASN1Integer(requestId), myPKIStatusInfo, certifiedKeyPair, null);
        } else if (type == 2) {//密钥恢复
            String encCert = userCertInfo.getEncCert();
            X509Certificate encCertFromStr = CertUtils.getCertFromStr(encCert);
            try {
                CMPCertificate[] cmpCert = CertUtils.getCMPCert(encCertFromStr);
                //构造收封证书
                CertOrEncCert encRetCert = new CertOrEncCert(cmpCert[0]);
                //把P7信封带回
                byte[] encPriKey = Base64.decode(userCertInfo.getEncPriKey());
                //获取收件人信息、公用密钥信息
                ASN1Sequence value = ASN1Sequence.getInstance(encPriKey);
                signedAndEnvelopedData = new SignedAndEnvelopedData(value);
                ASN1Set recipientInfos = signedAndEnvelopedData.getRecipientInfos();

                //获取加密信息
                EncryptedContentInfo encryptedContentInfo = signedAndEnvelopedData.getEncryptedContentInfo();
                AlgorithmIdentifier contentEncryptionAlgorithm = encryptedContentInfo.getContentEncryptionAlgorithm();
                ASN1OctetString encryptedContent = encryptedContentInfo.getEncryptedContent();

                //获取前端加密算法、密码机产生密钥加密密钥
                ASN1Encodable objectAt = recipientInfos.getObjectAt(0);
                KeyTransRecipientInfo keyTransRecipientInfo = KeyTransRecipientInfo.getInstance(objectAt);
                AlgorithmIdentifier keyEncryptionAlgorithm = keyTransRecipientInfo.getKeyEncryptionAlgorithm();
                ASN1OctetString encryptedKey = keyTransRecipientInfo.getEncryptedKey();

                DERBitString derEncryptedKey = new DERBitString(encryptedKey.getOctets());
                DERBitString derEncryptedContent = new DERBitString(encryptedContent.getOctets());

                EncryptedValue encryptedValue = new EncryptedValue(null, contentEncryptionAlgorithm,
                        derEncryptedKey, keyEncryptionAlgorithm, null, derEncryptedContent);
                certifiedKeyPair = new CertifiedKeyPair(encRetCert, encryptedValue, null);
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
                logger.debug("封装明文加密证书和加密私钥信封");
            }
            //密钥恢复生成
            myPKIStatusInfo = new PKIStatusInfo(certifiedKeyPair != null ? PKIStatus.granted : PKIStatus.rejection);
            certResponse = new CertResponse(new ASN1Integer(-1L), myPKIStatusInfo, certifiedKeyPair, null);
        } else if (type == 3) {
            String encCert = userCertInfo.getEncCert();
            X509Certificate encCertFromStr = CertUtils.getCertFromStr(encCert);
            try {
                CMPCertificate[] cmpCert = CertUtils.getCMPCert(encCertFromStr);
                CertOrEncCert encRetCert = new CertOrEncCert(cmpCert[0]);
                certifiedKeyPair = new CertifiedKeyPair(encRetCert, null, null);
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
            //补发返回状态
            myPKIStatusInfo = new PKIStatusInfo(PKIStatus.granted);
            // Type 3 uses request id -1 and reports granted whether or not wrapping the
            // certificate succeeded.
            certResponse = new CertResponse(new ASN1Integer(-1L), myPKIStatusInfo, certifiedKeyPair, null);
        } else if (type == 4) {
            String encCert = userCertInfo.getEncCert();
            // This branch has no try block, so a malformed Base64 string or envelope throws out of
            // the method. It applies the same EncryptedValue repacking and keeps the caller's
            // requestId.
            EnvelopedData envelopedData = EnvelopedData.getInstance(Base64.decode(encCert));
            ASN1Set recipientInfos = envelopedData.getRecipientInfos();
            //获取加密信息
            EncryptedContentInfo encryptedContentInfo = envelopedData.getEncryptedContentInfo();
            AlgorithmIdentifier contentEncryptionAlgorithm = encryptedContentInfo.getContentEncryptionAlgorithm();
            ASN1OctetString encryptedContent = encryptedContentInfo.getEncryptedContent();
            //获取前端加密算法、密码机产生密钥加密密钥
            ASN1Encodable objectAt = recipientInfos.getObjectAt(0);
            KeyTransRecipientInfo keyTransRecipientInfo = KeyTransRecipientInfo.getInstance(objectAt);
            AlgorithmIdentifier keyEncryptionAlgorithm = keyTransRecipientInfo.getKeyEncryptionAlgorithm();
            ASN1OctetString encryptedKey = keyTransRecipientInfo.getEncryptedKey();

            DERBitString derEncryptedKey = new DERBitString(encryptedKey.getOctets());
            DERBitString derEncryptedContent = new DERBitString(encryptedContent.getOctets());

            EncryptedValue encryptedValue = new EncryptedValue(null, contentEncryptionAlgorithm,
                    derEncryptedKey, keyEncryptionAlgorithm, null, derEncryptedContent);
            CertOrEncCert encRetCert = new CertOrEncCert(encryptedValue);
            certifiedKeyPair = new CertifiedKeyPair(encRetCert, null, null);
            myPKIStatusInfo = new PKIStatusInfo(PKIStatus.granted);
            certResponse = new CertResponse(new ASN1Integer(requestId), myPKIStatusInfo, certifiedKeyPair, null);
        }
        return certResponse;
    }

    /**
     * 构造CMP返回失败应答
     *
     * @param requestId  客户端请求消息头对应的请求ID
     * @param failureInfo       错误信息
     * @param failureDesc       错误描述
     * @return
     */
    public static CertRepMessage genFailCertResponse(long requestId, int failureInfo,
                                                                    String failureDesc){
        // PKIFailureInfo reads the int as a bit mask of failure reasons, such as
        // PKIFailureInfo.badAlg. The resulting CertRepMessage has no CA certificates and exactly
        // one rejected response.
        PKIFailureInfo pkiFailureInfo = new PKIFailureInfo(failureInfo);
        PKIFreeText pkiFreeText = new PKIFreeText(failureDesc);
        PKIStatusInfo myPKIStatusInfo = new PKIStatusInfo(PKIStatus.rejection, pkiFreeText, pkiFailureInfo);
        CertResponse certResponse = new CertResponse(new ASN1Integer(requestId), myPKIStatusInfo, null, null);

        CertResponse[] certRespos = {certResponse};

        CertRepMessage certRepMessage = new CertRepMessage(null, certRespos);

        return certRepMessage;
    }


    /**
     * 构造CMP证书撤销失败应答
     *
     * @param requestId  客户端请求消息头对应的请求ID
     * @param failureInfo       错误信息
     * @param failureDesc       错误描述
     * @return
     */
    public static RevRepContent genFailRevRepContent(long requestId, int failureInfo,
                                                                    String failureDesc){
        // Returns a RevRepContent with one rejection status. No certificate id is added, so the
        // builder emits only the status sequence.
        PKIFailureInfo pkiFailureInfo = new PKIFailureInfo(failureInfo);
        PKIFreeText pkiFreeText = new PKIFreeText(failureDesc);
        PKIStatusInfo myPKIStatusInfo = new PKIStatusInfo(PKIStatus.rejection, pkiFreeText, pkiFailureInfo);

        RevRepContentBuilder revBuilder = new RevRepContentBuilder();
        revBuilder.add(myPKIStatusInfo);
        //撤销证书构造
        return revBuilder.build();
    }

    /**
     * 构建CMP密钥恢复返回答复
     *
     * @param userCertInfo 用户更新证书信息信息
     * @return
     */
    public static KeyRecRepContent genKeyRecRepContent(UserCertInfo userCertInfo) throws IOException, CertificateEncodingException {

        // Assembles KeyRecRepContent by hand as SEQUENCE { status, [0] newSigCert, [2] keyPairHist
        // } with explicit tags, leaving out the [1] caCerts field. status is granted, newSigCert
        // is the user's signing certificate, and keyPairHist holds one CertifiedKeyPair with the
        // encryption certificate and the enveloped private key. Decoding, envelope and certificate
        // failures surface as exceptions rather than as a failure response.
        ASN1EncodableVector dev = new ASN1EncodableVector();
        //生成状态信息 1
        PKIStatusInfo pkiStatusInfo = new PKIStatusInfo(PKIStatus.granted);
        dev.add(pkiStatusInfo);

        //如果status=0或者是1;必须存在newSigCert 3, 这个newSigCert包含新的证书内容
        CMPCertificate[] signCmpCert = CertUtils.getCMPCert(CertUtils.getCertFromStr(userCertInfo.getSignCert()));
        // A fresh CMPCertificate is built from the X.509 structure of the first wrapped
        // certificate before it is tagged [0].
        CMPCertificate newSigCert = new CMPCertificate(signCmpCert[0].getX509v3PKCert());
        dev.add(new DERTaggedObject(true, 0, newSigCert));

        //必须存在重用证书数据CertifiedKeyPair 2
        //透传回加密证书
        CMPCertificate[] encCmpCert = CertUtils.getCMPCert(CertUtils.getCertFromStr(userCertInfo.getEncCert()));
        CertOrEncCert oldEncCert = new CertOrEncCert(encCmpCert[0]);
        //透传下发信封
        //把P7信封带回
        byte[] encPriKey = Base64.decode(userCertInfo.getEncPriKey());
        //获取收件人信息、公用密钥信息
        ASN1Sequence value = ASN1Sequence.getInstance(encPriKey);
        SignedAndEnvelopedData signedAndEnvelopedData = new SignedAndEnvelopedData(value);
        ASN1Set recipientInfos = signedAndEnvelopedData.getRecipientInfos();
        //获取加密信息
        EncryptedContentInfo encryptedContentInfo = signedAndEnvelopedData.getEncryptedContentInfo();
        AlgorithmIdentifier contentEncryptionAlgorithm = encryptedContentInfo.getContentEncryptionAlgorithm();
        ASN1OctetString encryptedContent = encryptedContentInfo.getEncryptedContent();

        //获取前端加密算法、密码机产生密钥加密密钥
        ASN1Encodable objectAt = recipientInfos.getObjectAt(0);
        KeyTransRecipientInfo keyTransRecipientInfo = KeyTransRecipientInfo.getInstance(objectAt);
        AlgorithmIdentifier keyEncryptionAlgorithm = keyTransRecipientInfo.getKeyEncryptionAlgorithm();
        ASN1OctetString encryptedKey = keyTransRecipientInfo.getEncryptedKey();

        DERBitString derEncryptedKey = new DERBitString(encryptedKey.getOctets());
        DERBitString derEncryptedContent = new DERBitString(encryptedContent.getOctets());

        EncryptedValue encryptedValue = new EncryptedValue(null, contentEncryptionAlgorithm,
                derEncryptedKey, keyEncryptionAlgorithm, null, derEncryptedContent);
        CertifiedKeyPair certifiedKeyPair = new CertifiedKeyPair(oldEncCert, encryptedValue, null);

        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(certifiedKeyPair);
        //2 设置必存在值
        dev.add(new DERTaggedObject(true, 2, new DERSequence(v)));

        // KeyRecRepContent.getInstance reads the sequence by position and tag, so status must stay
        // first and the optional fields must keep their tags.
        return KeyRecRepContent.getInstance(new DERSequence(dev));
    }


    /**
     * 构建CMP证书撤销返回答复
     * @return
     */
    public static RevRepContent genRevRepContent(){
        // Reports success as one granted status, with no certificate ids or CRLs.
        PKIStatusInfo myPKIStatusInfo = new PKIStatusInfo(PKIStatus.granted);
        RevRepContentBuilder revBuilder = new RevRepContentBuilder();
        revBuilder.add(myPKIStatusInfo);
        //撤销证书构造
        return revBuilder.build();
    }

    /**
     * 构造CMP密钥恢复失败应答
     *
     * @param failureInfo       错误信息
     * @param failureDesc       错误描述
     * @return
     */
    public static KeyRecRepContent genFailKeyRecRepContent(int failureInfo,
                                                                       String failureDesc){
        // A failed key recovery carries only the rejection status with its text and failure bits.
        // newSigCert, caCerts and keyPairHist are all absent.
        PKIFailureInfo pkiFailureInfo = new PKIFailureInfo(failureInfo);
        PKIFreeText pkiFreeText = new PKIFreeText(failureDesc);
        PKIStatusInfo pkiStatusInfo = new PKIStatusInfo(PKIStatus.rejection, pkiFreeText, pkiFailureInfo);

        return KeyRecRepContent.getInstance(new DERSequence(pkiStatusInfo));
    }
}
