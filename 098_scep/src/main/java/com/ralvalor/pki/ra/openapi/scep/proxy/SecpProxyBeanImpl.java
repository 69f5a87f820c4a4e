/*
 * Receives a SCEP request as a DER-encoded PKCS#7 ContentInfo, checks it, and hands the decrypted
 * payload to a message handler chosen by its messageType attribute. dispatch drives the path. It
 * parses the outer SignedData and reads messageType, transactionID and senderNonce from the first
 * signer's authenticated attributes. It then calls getSignVerifyCert, verifySign and
 * getReqSourceData in that order, and each returns a Result that stops the chain on failure. The
 * signer certificate comes from the request itself for types 19 and 20, and from ScepCertService
 * for 21, 22 and 101. getReqSourceData unwraps the inner EnvelopedData with the RA server key,
 * through an HSM or in software, and decrypts the content with AES or SM4.
 */
package com.ralvalor.pki.ra.openapi.scep.proxy;

import com.ralvalor.ca.asn1.DigestObjectIdentifiers;
import com.ralvalor.ca.utils.SdkP10Utils;
import com.ralvalor.pki.core.json.JsonUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLBCCipherUtils;
import com.ralvalor.pki.gmssl.core.utils.GMSSLBCSignUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLECSignUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLRSASignUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM2EncryptUtils;
import com.ralvalor.pki.gmssl.crypto.utils.GMSSLSM4ECBEncryptUtils;
import com.ralvalor.pki.ra.core.asn1.NISTObjectIdentifiers;
import com.ralvalor.pki.ra.core.asn1.RsaObjectIdentifiers;
import com.ralvalor.pki.ra.core.asn1.SM2ObjectIdentifiers;
import com.ralvalor.pki.ra.core.asn1.SymmetryObjectIdentifiers;
import com.ralvalor.pki.ra.core.common.CommonVariable;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.util.cert.CertUtils;
import com.ralvalor.pki.ra.core.util.cert.DnUtil;
import com.ralvalor.pki.ra.core.util.cert.HsmUtils;
import com.ralvalor.pki.ra.core.util.cert.RFC4519StyleUpperCase;
import com.ralvalor.pki.ra.core.util.spring.SpringUtils;
import com.ralvalor.pki.ra.manager.dao.RaCertDao;
import com.ralvalor.pki.ra.openapi.core.RaProxyBeanApi;
import com.ralvalor.pki.ra.openapi.core.handler.IScepMessageHandler;
import com.ralvalor.pki.ra.openapi.core.scep.CertRepUtils;
import com.ralvalor.pki.ra.openapi.core.scep.SCEPObjectIdentifiers;
import com.ralvalor.pki.ra.service.manager.scep.ScepCertService;

import java.io.IOException;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Map;

import javax.naming.NamingException;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.EncryptedContentInfo;
import org.bouncycastle.asn1.cms.EnvelopedData;
import org.bouncycastle.asn1.cms.KeyTransRecipientInfo;
import org.bouncycastle.asn1.cms.RecipientIdentifier;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.IssuerAndSerialNumber;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.asn1.pkcs.SignerInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Registered under the bean name scepProxyBeanImpl, which differs from the class name, so lookups
 * by name must use this exact string.
 */
@Component("scepProxyBeanImpl")
public class SecpProxyBeanImpl implements RaProxyBeanApi {
	private Logger logger = LoggerFactory.getLogger(this.getClass());
	/**
	 * Fetches the stored signing certificate by hex serial and issuer DN for message types 21, 22
	 * and 101.
	 */
	@Autowired
	private ScepCertService scepCertService;
	/**
	 * Only handed to CertRepUtils to load the RA server certificate that the envelope recipient
	 * must match.
	 */
	@Autowired
	private RaCertDao raCertDao;

	/**
	 * Returns the chosen handler's Result, or an error Result for the first check that fails. A
	 * missing messageType already fails at the certificate step, while a missing transactionID or
	 * senderNonce is caught only after the signature check and decryption have run.
	 */
	@Override
	public Result dispatch(byte[] decodeOpenApiMessageByte,
						   Integer type) throws Exception {
		Result result = new Result();
		logger.info("接收到SCEP接口请求的数据原文 经Base64编码 ====:{}", Base64.toBase64String(decodeOpenApiMessageByte));
		ContentInfo contentInfo;
		try {
			// Parse errors at both the ContentInfo and SignedData layers become
			// SCEP_PKCS7_STRUCTURE_CONVERT_FAILURE instead of being thrown, so malformed input
			// still gets a Result.
			contentInfo = ContentInfo.getInstance(decodeOpenApiMessageByte);
		} catch (Exception e) {
			logger.error("接收到的消息无法转换为ContentInfo", e);
			result.setError(ErrorEnum.SCEP_PKCS7_STRUCTURE_CONVERT_FAILURE);
			return result;
		}
		SignedData signedData;
		try {
			signedData = SignedData.getInstance(contentInfo.getContent());
		}catch (Exception e) {
			logger.error("接收到的消息无法转换为SignedData", e);
			result.setError(ErrorEnum.SCEP_PKCS7_STRUCTURE_CONVERT_FAILURE);
			return result;
		}

		ASN1Set signerInfos = signedData.getSignerInfos();
		if (signerInfos == null || signerInfos.size() == 0) {
			logger.error("客户端未包含签名者信息");
			result.setError(ErrorEnum.REQ_DATA_NOT_CONTAIN_SIGNER_INFO);
			return result;
		}

		// Only the first SignerInfo is read; any further signers are ignored for attributes,
		// certificate lookup and verification.
		SignerInfo signerInfo = SignerInfo.getInstance(signerInfos.getObjectAt(0));
		ASN1Set authenticatedAttributes = signerInfo.getAuthenticatedAttributes();
		if (authenticatedAttributes == null || authenticatedAttributes.size() == 0) {
			logger.error("客户端未包含待签名扩展属性信息");
			result.setError(ErrorEnum.REQ_DATA_NOT_CONTAIN_ATTR_BY_SIGN);
			return result;
		}
		byte[] transactionId = null;
		byte[] senderNonce = null;
		IScepMessageHandler iScepMessageHandler = null;
		DERPrintableString messageType = null;
		String messageTypeStr = null;
		// Attributes are matched by OID string and unknown OIDs are skipped. A repeated attribute
		// overwrites the earlier value, and an unsupported messageType returns at once even if
		// transactionID and senderNonce come later in the set.
		for (int i = 0; i < authenticatedAttributes.size(); i++) {
			Attribute attribute = Attribute.getInstance(authenticatedAttributes.getObjectAt(i));
			ASN1ObjectIdentifier attrType = attribute.getAttrType();
			if (attrType.getId().equals(SCEPObjectIdentifiers.id_messageType.getId())) {
				// Only the first attribute value is taken; a value that is not a PrintableString
				// makes the cast throw, and that exception leaves dispatch, which declares throws
				// Exception.
				messageType = (DERPrintableString) attribute.getAttrValues().getObjectAt(0);
				messageTypeStr = messageType.getString();
				// Each supported type string maps to a handler bean fetched from the Spring
				// context by name, so those bean names must exist at runtime.
				if (messageTypeStr.equals("19")) {//根据message type派发任务
					iScepMessageHandler = (IScepMessageHandler) SpringUtils.getBean("certReqScepMessageHandler");
				} else if (messageTypeStr.equals("20")) {
					iScepMessageHandler = (IScepMessageHandler) SpringUtils.getBean("getCertInitScepMessageHandler");
				} else if (messageTypeStr.equals("21")) {
					iScepMessageHandler = (IScepMessageHandler) SpringUtils.getBean("getCertScepMessageHandler");
				} else if (messageTypeStr.equals("22")) {
					iScepMessageHandler = (IScepMessageHandler) SpringUtils.getBean("getCrlScepMessageHandler");
				} else if (messageTypeStr.equals("101")) {
					iScepMessageHandler = (IScepMessageHandler) SpringUtils.getBean("getCertByGbCodeScepMessageHandler");
				} else {
					logger.info("SCEP消息类型不支持");
					result.setError(ErrorEnum.SCEP_MESSAGE_TYPE_NOT_SUPPORT);
					return result;
				}
			} else if (attrType.getId().equals(SCEPObjectIdentifiers.id_transId.getId())) {
				DEROctetString transactionIdStr = (DEROctetString) attribute.getAttrValues().getObjectAt(0);
				// getEncoded returns the whole DER octet string, tag and length included, not just
				// its contents: a 16-byte transaction ID becomes 18 bytes starting 0x04 0x10, and
				// the handler receives that form.
				transactionId = transactionIdStr.getEncoded();
			} else if (attrType.getId().equals(SCEPObjectIdentifiers.id_senderNonce.getId())) {
				DEROctetString senderNonceStr = (DEROctetString) attribute.getAttrValues().getObjectAt(0);
				// Kept in the same DER-encoded form as transactionId.
				senderNonce = senderNonceStr.getEncoded();
			}
		}

		//获取签名证书
		result = getSignVerifyCert(signedData, messageTypeStr, signerInfo);
		// The certificate source depends on messageTypeStr, so the attribute loop must finish
		// first; a null type matches no branch there and yields MISSING_REQUIRED_PARAMETERS.
		if (!result.isSuccess()) {
			return result;
		}
		// On success getSignVerifyCert stores the certificate in info, hence the cast.
		X509Certificate signVerifyCert = (X509Certificate) result.getInfo();

		//验证签名
		result = verifySign(signVerifyCert, signedData.getContentInfo(),signerInfo);
		// Verification runs before getReqSourceData, so a request whose signature fails never
		// reaches the RA private key.
		if (!result.isSuccess()) {
			return result;
		}

		//获取待处理的请求数据
		ContentInfo signedDataContentInfo = signedData.getContentInfo();
		// A successful result carries the decrypted request bytes in info, which are passed to the
		// handler below.
		Result sourceDataResult = getReqSourceData(signedDataContentInfo);
		if (!sourceDataResult.isSuccess()) {
			return sourceDataResult;
		}
		// All three attribute values must have been found; the handler also receives the verified
		// signer certificate.
		if (iScepMessageHandler != null && transactionId != null && senderNonce != null) {
			if (null != sourceDataResult.getInfo()) {
				result = iScepMessageHandler.handleMessage((byte[]) sourceDataResult.getInfo(), transactionId
						, senderNonce, signVerifyCert);
			} else {
				logger.info("缺少必要请求参数");
				result.setError(ErrorEnum.MISSING_REQUIRED_PARAMETERS);
			}
		} else {
			logger.info("缺少必要请求参数");
			result.setError(ErrorEnum.MISSING_REQUIRED_PARAMETERS);
		}
		return result;
	}

	/**
	 * 衍生获取签名证书
	 *
	 * @return result info 存储X509Certificate类型
	 */
	private Result getSignVerifyCert(SignedData signedData, String messageTypeStr, SignerInfo signerInfo) {
		Result result = new Result();
		X509Certificate signVerifyCert = null;
		try {
			// Types 19 and 20 carry the client's own certificate in the SignedData certificates
			// set, and only its first entry is used.
			if ("19".equals(messageTypeStr) || "20".equals(messageTypeStr)) {
				ASN1Set certificates = signedData.getCertificates();
				if (certificates == null || certificates.size() == 0) {
					logger.error("客户端未包含自签名证书");
					result.setError(ErrorEnum.REQ_DATA_NOT_CONTAIN_SELF_CERT);
					return result;
				}
				ASN1Sequence selfCertSequence = (ASN1Sequence) certificates.getObjectAt(0);
				// The DER bytes are Base64-encoded because CertUtils.getCertFromStr takes a Base64
				// string.
				signVerifyCert = CertUtils.getCertFromStr(Base64.toBase64String(selfCertSequence.getEncoded()));
			} else if ("21".equals(messageTypeStr) || "22".equals(messageTypeStr)
					|| "101".equals(messageTypeStr)) {
				// For 21, 22 and 101 the signer is named by issuer and serial and the certificate
				// is fetched from storage. The serial is rendered in lowercase hex without leading
				// zeros, e.g. 255 becomes "ff", and the issuer is parsed with the upper-case RFC
				// 4519 style and passed through SdkP10Utils.reverseDnSeq, so stored values must
				// use the same forms.
				IssuerAndSerialNumber issuerAndSerialNumber = signerInfo.getIssuerAndSerialNumber();
				String sn = issuerAndSerialNumber.getCertificateSerialNumber().getValue().toString(16);
				X500Name issuerName = X500Name.getInstance(RFC4519StyleUpperCase.INSTANCE, issuerAndSerialNumber.getName());
				String issuerDn = SdkP10Utils.reverseDnSeq(issuerName);

				result = scepCertService.getScepCert(sn, issuerDn);
				if (!result.isSuccess()) {
					return result;
				}
				// Only the signCert entry of the returned map is read.
				Map<String, String> map = (Map<String, String>) result.getInfo();
				String signCert = map.get("signCert");
				signVerifyCert = CertUtils.getCertFromStr(signCert);
			}
		} catch (Exception e) {
			logger.error("客户端未包含待签名扩展属性信息");
			result.setError(ErrorEnum.GET_RA_SERVER_CERT_INFO_EMPTY);
			return result;
		}
		// Reached with null when the type is none of the five listed strings, or when the parse
		// produced no certificate.
		if (signVerifyCert == null) {
			logger.info("缺少必要请求参数");
			result.setError(ErrorEnum.MISSING_REQUIRED_PARAMETERS);
			return result;
		}
		// Success is signalled by code 0 with the certificate in info.
		result.setInfo(signVerifyCert);
		result.setCode(0);
		return result;
	}

	/**
	 * 验证请求数据结构体签名数据
	 *
	 * @param signVerifyCert         签名验证证书
	 * @param signedDataContentInfo  带签名消息内容信息
	 * @param signerInfo 签名信息
	 * @return result
	 */
	private Result verifySign(X509Certificate signVerifyCert, ContentInfo signedDataContentInfo, SignerInfo signerInfo) throws IOException {
		// No success code is set here; when the signature passes, this Result goes back as
		// created.
		Result result = new Result();

		AlgorithmIdentifier digestAlgorithm = signerInfo.getDigestAlgorithm();
		if (digestAlgorithm == null) {
			logger.error("客户端未包含摘要算法信息");
			result.setError(ErrorEnum.REQ_DATA_NOT_CONTAIN_DIGEST_ALG);
			return result;
		}
		AlgorithmIdentifier digestEncryptionAlgorithm = signerInfo.getDigestEncryptionAlgorithm();
		if (digestEncryptionAlgorithm == null) {
			logger.error("客户端未包含加密算法性信息");
			result.setError(ErrorEnum.REQ_DATA_NOT_CONTAIN_ENC_ALG);
			return result;
		}
		// The signature OID picks the algorithm family and the digest OID picks the hash;
		// signAlgName, taken from the certificate, appears only in log messages.
		String digestAlgorithmId = digestAlgorithm.getAlgorithm().getId();
		String signAlgName = signVerifyCert.getSigAlgName();
		String encryptAlgName = digestEncryptionAlgorithm.getAlgorithm().getId();
		// The signed bytes are the DER encoding of the entire encapsulated ContentInfo, so the
		// client's signature must cover that same encoding.
		byte[] contentInfoBytes = signedDataContentInfo.getEncoded(ASN1Encoding.DER);

		byte[] signBytes = signerInfo.getEncryptedDigest().getOctets();

		PublicKey publicKey = signVerifyCert.getPublicKey();
		logger.info("验签公钥:{}", signVerifyCert.getPublicKey());
		logger.info("待验证签名原文:{}", Base64.toBase64String(contentInfoBytes));
		logger.info("请求中的签名后的数据:{}", Base64.toBase64String(signBytes));
		boolean verifyResult;
		// RSA pairs with SHA-1, SHA-256 or SHA-512; any other digest gives
		// CURRENT_ALG_NOT_SUPPORT.
		if (RsaObjectIdentifiers.rsaEncryption.getId().equalsIgnoreCase(encryptAlgName)) {//验签算法RSA
			if (digestAlgorithmId.equalsIgnoreCase(DigestObjectIdentifiers.sha1.getId())
					&& encryptAlgName.equalsIgnoreCase(RsaObjectIdentifiers.rsaEncryption.getId())) {
				// An exception from the verifier is mapped to VERIFY_SIGN_DATA_FAILURE, the same
				// error as a false result.
				try {
					verifyResult = GMSSLRSASignUtils.verifyByBC("SHA1withRSA", publicKey, contentInfoBytes, signBytes);
				} catch (Exception e) {
					logger.error("RSA算法验签异常", e);
					result.setError(ErrorEnum.VERIFY_SIGN_DATA_FAILURE);
					return result;
				}
			} else if (digestAlgorithmId.equalsIgnoreCase(DigestObjectIdentifiers.sha256.getId())
					&& encryptAlgName.equalsIgnoreCase(RsaObjectIdentifiers.rsaEncryption.getId())) {
				try {
					verifyResult = GMSSLRSASignUtils.verifyByBC("SHA256withRSA", publicKey, contentInfoBytes, signBytes);
				} catch (Exception e) {
					logger.error("RSA算法验签异常", e);
					result.setError(ErrorEnum.VERIFY_SIGN_DATA_FAILURE);
					return result;
				}
			} else if (digestAlgorithmId.equalsIgnoreCase(DigestObjectIdentifiers.sha512.getId())
					&& encryptAlgName.equalsIgnoreCase(RsaObjectIdentifiers.rsaEncryption.getId())) {
				try {
					verifyResult = GMSSLRSASignUtils.verifyByBC("SHA512withRSA", publicKey, contentInfoBytes, signBytes);
				} catch (Exception e) {
					logger.error("RSA算法验签异常", e);
					result.setError(ErrorEnum.VERIFY_SIGN_DATA_FAILURE);
					return result;
				}
			} else {
				logger.info("{} 的摘要算法或加密算法不支持", signAlgName);
				result.setError(ErrorEnum.CURRENT_ALG_NOT_SUPPORT);
				return result;
			}
		} else if (SM2ObjectIdentifiers.sm2256_sign.getId().equalsIgnoreCase(encryptAlgName)) {//验签算法sm2
			if (digestAlgorithmId.equalsIgnoreCase(DigestObjectIdentifiers.sm3.getId())
					&& encryptAlgName.equalsIgnoreCase(SM2ObjectIdentifiers.sm2256_sign.getId())) {
				try {
					verifyResult = GMSSLECSignUtils.verifyByBC(publicKey, contentInfoBytes, signBytes, "SM3withSM2");
				} catch (Exception e) {
					logger.error("国密算法验签异常", e);
					result.setError(ErrorEnum.VERIFY_SIGN_DATA_FAILURE);
					return result;
				}
			} else {
				logger.info("{}中的摘要算法或加密算法不支持", signAlgName);
				result.setError(ErrorEnum.CURRENT_ALG_NOT_SUPPORT);
				return result;
			}
		} else if (NISTObjectIdentifiers.ecies.getId().equalsIgnoreCase(encryptAlgName)) {
			if (digestAlgorithmId.equalsIgnoreCase(DigestObjectIdentifiers.sha256.getId())
					&& encryptAlgName.equalsIgnoreCase(NISTObjectIdentifiers.ecies.getId())) {
				try {
					verifyResult = GMSSLBCSignUtils.verifySignature("SHA256withECDSA", publicKey, contentInfoBytes, signBytes);
				} catch (Exception e) {
					logger.error("NIST算法验签异常", e);
					result.setError(ErrorEnum.VERIFY_SIGN_DATA_FAILURE);
					return result;
				}
			} else if (digestAlgorithmId.equalsIgnoreCase(DigestObjectIdentifiers.sha384.getId())
					&& encryptAlgName.equalsIgnoreCase(NISTObjectIdentifiers.ecies.getId())) {
				try {
					verifyResult = GMSSLBCSignUtils.verifySignature("SHA384withECDSA", publicKey, contentInfoBytes, signBytes);
				} catch (Exception e) {
					logger.error("NIST算法验签异常", e);
					result.setError(ErrorEnum.VERIFY_SIGN_DATA_FAILURE);
					return result;
				}
			} else if (digestAlgorithmId.equalsIgnoreCase(DigestObjectIdentifiers.sha512.getId())
					&& encryptAlgName.equalsIgnoreCase(NISTObjectIdentifiers.ecies.getId())) {
				try {
					verifyResult = GMSSLBCSignUtils.verifySignature("SHA512withECDSA", publicKey, contentInfoBytes, signBytes);
				} catch (Exception e) {
					logger.error("NIST算法验签异常", e);
					result.setError(ErrorEnum.VERIFY_SIGN_DATA_FAILURE);
					return result;
				}
			} else {
				logger.info("不支持的摘要算法或加密算法:{} 和 {}", signAlgName, digestAlgorithmId);
				result.setError(ErrorEnum.CURRENT_ALG_NOT_SUPPORT);
				return result;
			}
		} else {
			// Any signature OID other than RSA, SM2 or ECIES stops here before a verifier is
			// called.
			logger.info("不支持的签名算法");
			result.setError(ErrorEnum.CURRENT_ALG_NOT_SUPPORT);
			return result;
		}
		// A false verification and a thrown exception both end in VERIFY_SIGN_DATA_FAILURE.
		if (!verifyResult) {
			logger.info("对客户端请求结构体验签失败");
			result.setError(ErrorEnum.VERIFY_SIGN_DATA_FAILURE);
			return result;
		}
		return result;
	}

	/**
	 * 获取请求数据，并解密得到原文
	 *
	 * @param contentInfo 带签名的消息的内容信息
	 * @return result ｜ info 存解密后的原文 byte[]
	 */
	private Result getReqSourceData(ContentInfo contentInfo) {
		if (logger.isDebugEnabled()) {
			logger.debug("contentInfo:[{}]", JsonUtils.object2Json(contentInfo));
		}
		Result result = new Result();
		EnvelopedData envelopedData = null;
		try {
			// The content must be envelopedData; the check sits inside the try, so a null content
			// type also maps to a structure error.
			if(!PKCSObjectIdentifiers.envelopedData.getId().equalsIgnoreCase(contentInfo.getContentType().getId())){
				logger.error("PKCS7的消息类型不是envelopedData");
				result.setError(ErrorEnum.PKCS7_CONTAIN_TYPE_NOT_ENVELOPED_DATA);
				return result;
			}

			envelopedData = EnvelopedData.getInstance(contentInfo.getContent());
		} catch (Exception e) {
			logger.error("获取请求的加密结构体异常", e);
			result.setError(ErrorEnum.SCEP_PKCS7_STRUCTURE_CONVERT_FAILURE);
			return result;
		}
		ASN1Set recipientInfos = envelopedData.getRecipientInfos();
		if (recipientInfos == null || recipientInfos.size() == 0) {
			logger.error("请求数据中未包含接收者信息");
			result.setError(ErrorEnum.REQ_DATA_NOT_CONTAIN_RECIPIENT_INFO);
			return result;
		}

		// Only the first recipient is used, and it must be a key-transport recipient named by
		// issuer and serial; otherwise getInstance or the cast throws, and that exception leaves
		// the method.
		KeyTransRecipientInfo recipientInfo = KeyTransRecipientInfo.getInstance(recipientInfos.getObjectAt(0));
		AlgorithmIdentifier keyEncryptionAlgorithm = recipientInfo.getKeyEncryptionAlgorithm();
		ASN1OctetString encryptedKey = recipientInfo.getEncryptedKey();

		RecipientIdentifier recipientIdentifier = recipientInfo.getRecipientIdentifier();
		org.bouncycastle.asn1.cms.IssuerAndSerialNumber issuerAndSerialNumber = (org.bouncycastle.asn1.cms.IssuerAndSerialNumber) recipientIdentifier.getId();
		X509Certificate raServiceCert = getRaServerCert();
		ASN1Integer serialNumber = issuerAndSerialNumber.getSerialNumber();
		X500Name issuerName = DnUtil.getRFC4519X500Name(issuerAndSerialNumber.getName());
		X500Name raCertDn = null;
		// A NamingException while reading the RA certificate's issuer DN becomes
		// GET_CERT_DN_EXCEPTION.
		try {
			raCertDn =  DnUtil.getRFC4519X500Name(CertUtils.getIssuerByX509Cert(raServiceCert));		
		} catch (NamingException e) {
			logger.error("获取证书DN异常", e);
			result.setError(ErrorEnum.GET_CERT_DN_EXCEPTION);
			return result;
		}

		// The recipient must name the RA server certificate. Both serials are compared as hex, and
		// the recipient issuer is compared with that certificate's issuer DN, each
		// case-insensitively. A request encrypted to another certificate stops with
		// REQ_ISSUER_AND_SN_IS_NOT_CURRENT before any key is used.
		String issueSn = serialNumber.getValue().toString(16);
		String raServerSn = raServiceCert.getSerialNumber().toString(16);
		if (!issueSn.equalsIgnoreCase(raServerSn) || !raCertDn.toString().equalsIgnoreCase(issuerName.toString())) {
			logger.error("当前请求的签发者不是当前系统===期望的服务端：[{}] [{}] == 当前的服务端：[{}] [{}] ",
					issuerName.toString(), issueSn, raServerSn, raCertDn.toString());
			result.setError(ErrorEnum.REQ_ISSUER_AND_SN_IS_NOT_CURRENT);
			return result;
		}
		byte[] symmetryKey = null;
		try {
			String decrypteData = null;
			logger.info("服务端待解密的对称密钥密文:{}", Base64.toBase64String(encryptedKey.getOctets()));
			// With an HSM configured (isHsm equal to 1) and an SM2 key, the session key is
			// decrypted in the HSM by key index and password. Every other setup decrypts in
			// software with the RA private key and the recipient's key-encryption OID. Both paths
			// take and return Base64 text, hence the decode that follows.
			if (1 == CommonVariable.getIsHsm() && "SM2".equalsIgnoreCase(CommonVariable.getKeyAlgName())) {
				decrypteData = GMSSLSM2EncryptUtils.decryptASN1ByYunhsm(CommonVariable.getKeyIndex(), CommonVariable.getKeyPwd(), Base64.toBase64String(encryptedKey.getOctets()));
			} else {
				decrypteData = HsmUtils.decrypteByBC(keyEncryptionAlgorithm.getAlgorithm().toString(), getRaServerCertPrikey(), Base64.toBase64String(encryptedKey.getOctets()));
			}
			symmetryKey = Base64.decode(decrypteData);
		} catch (Exception e) {
			logger.error("使用RA服务器签名证书对应的私钥解密获取被加密的对称密钥异常", e);
			result.setError(ErrorEnum.DECRYPT_GET_SESSION_KEY_EXCEPTION);
			return result;
		}
		byte[] sourceContent = null;
		try {
			EncryptedContentInfo encryptedContentInfo = envelopedData.getEncryptedContentInfo();
			logger.info("服务端待解密的密文数据======:{}", Base64.toBase64String(encryptedContentInfo.getEncryptedContent().getEncoded()));
			AlgorithmIdentifier contentEncryptionAlgorithm = encryptedContentInfo.getContentEncryptionAlgorithm();
			// The content cipher is chosen by OID: AES-128 or SM4, both in ECB mode with PKCS5
			// padding and no IV; any other OID gives CURRENT_ALG_NOT_SUPPORT.
			if (contentEncryptionAlgorithm.getAlgorithm().getId().equals(SymmetryObjectIdentifiers.aes128ECB.getId())) {
				sourceContent = GMSSLBCCipherUtils.symmetricECBDecrypt("AES/ECB/PKCS5Padding", symmetryKey,
						encryptedContentInfo.getEncryptedContent().getOctets());
				logger.info("AES 解密后的明文数据=====:{}", Base64.toBase64String(sourceContent));
			} else if (contentEncryptionAlgorithm.getAlgorithm().getId().equals(SymmetryObjectIdentifiers.sm4.getId())) {
				sourceContent = GMSSLSM4ECBEncryptUtils.decryptByBCWithPKCS5Padding(symmetryKey, encryptedContentInfo.getEncryptedContent().getOctets());
				logger.info("SM4 解密后的明文数据=====:{}", Base64.toBase64String(sourceContent));
			} else {
				logger.info("不支持该非对称加密算法:{}", contentEncryptionAlgorithm.getAlgorithm().toString());
				result.setError(ErrorEnum.CURRENT_ALG_NOT_SUPPORT);
				return result;
			}
		} catch (Exception e) {
			logger.error("使用对称密钥解密获取客户端请求数据异常", e);
			result.setError(ErrorEnum.DECRYPT_GET_SOURCE_DATA_EXCEPTION);
			return result;
		}
		// No code is set; dispatch reads info as the plaintext request.
		result.setInfo(sourceContent);
		return result;
	}

	/**
	 * Builds a signedData ContentInfo through CertRepUtils from the server certificate, the echoed
	 * transaction ID and nonce, and the client certificate. failInfo values 0 to 4 pass through
	 * unchanged, any other value becomes null, and the literal "2" is passed in the argument after
	 * messageType.
	 */
	private ContentInfo createRespContentInfo(X509Certificate serviceCert,
			byte[] transactionId, String messageType, byte[] senderNonce,
			X509Certificate selfCert, int failInfo) throws Exception {
		Integer scepFailInfo = null;
		switch (failInfo) {
		case 0:
			scepFailInfo = 0;
			break;
		case 1:
			scepFailInfo = 1;
			break;
		case 2:
			scepFailInfo = 2;
			break;
		case 3:
			scepFailInfo = 3;
			break;
		case 4:
			scepFailInfo = 4;
			break;
		default:
			break;
		}
		SignedData repSignedData = CertRepUtils.createRepSignedData(null,
				serviceCert, transactionId, messageType, "2", senderNonce,
				selfCert, scepFailInfo);
		ContentInfo contentInfo = CertRepUtils.createContentInfo(
				PKCSObjectIdentifiers.signedData, repSignedData);
		return contentInfo;
	}

	/**
	 * Delegates to CertRepUtils, which loads the RA server certificate using raCertDao.
	 */
	private X509Certificate getRaServerCert() {
		return CertRepUtils.getRaServerCert(raCertDao);
	}

	/**
	 * Supplies the private key bytes for the software decryption branch only; the HSM branch uses
	 * a key index and password instead.
	 */
	private byte[] getRaServerCertPrikey() {
		return CertRepUtils.getRaServerCertPrivateKey();
	}

}
