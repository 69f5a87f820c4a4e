/*
 * Builds and checks CMS (PKCS#7) SignedData through Bouncy Castle, using the provider registered
 * as "BC", which must already be in java.security.Security. encodeSignData signs content with one
 * private key, embeds the signer certificate and any extra chain certificates, and returns DER
 * bytes. decodeSignData parses such bytes, pulls out the encapsulated content when present, and,
 * if asked, passes the embedded certificates and signer infos to verifySignData. verifySignData
 * gives one VerifyResult per signer, in the order the signer store returns them.
 */
package com.ralvalor.pki.gmssl.core.utils;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSTypedData;
import org.bouncycastle.cms.CMSVerifierCertificateNotValidException;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.Store;

/**
 * p7话话签名工具
 */
public class GMSSLP7Utils {

	/**
	 * 签名结果
	 *
	 */
	public static class PKCS7SignedData {
		/**
		 * Null when the signature is detached, because no encapsulated content is present, or when
		 * the content is not a byte array.
		 */
		public byte[] content;
		/**
		 * Kept so callers can still read certificates, signer infos or attributes after parsing.
		 */
		public CMSSignedData cmsSignedData;
		/**
		 * Stays null when decodeSignData is called with verify false.
		 */
		public List<VerifyResult> verifyResults;
		/**
		 * Copy of the first list entry; null when verify is false or the message has no signers.
		 */
		public VerifyResult verifyResult0;
	}
	/**
	 * verifyCert stays null when no embedded certificate matches the signer or when converting it
	 * fails.
	 */
	public static class VerifyResult {
		public X509Certificate verifyCert;
		public VerifyEnum verifyEnum;
	}
	public enum VerifyEnum {
		/**
		 * Exactly one of these outcomes is set per signer; a certificate expired today yields
		 * SIGN_CERTIFICATE_NOT_VALID_ON_NOW, and the signature itself is then never checked.
		 */
		SIGN_VERIFY_SUCCESS, SIGN_VERIFY_FAILED, SIGN_CERTIFICATE_CONVERT_ERROR, SIGN_CERTIFICATE_NOT_VALID_ON_NOW, SIGN_TIME_NOT_VALID_ON_CERTIFICATE, SIGN_VERIFY_ERROR,
	}

	/**
	 * P7话话签名
	 *
	 * @param signedP7Certificate
	 *            签名P7证书
	 * @param signatureAlgorithm
	 *            签名P7证书算法
	 * @param privateKey
	 *            签名P7私钥
	 * @param contents
	 *            原文内容
	 * @return
	 * @throws IOException
	 * @throws OperatorCreationException
	 * @throws CertificateEncodingException
	 * @throws CMSException
	 */
	public static byte[] encodeSignData(X509Certificate signedP7Certificate, String signatureAlgorithm, PrivateKey privateKey, byte[] contents) throws CertificateEncodingException, IOException, OperatorCreationException, CMSException {
		// Passes no extra chain and encapsulate true, so the output carries the original content
		// and only the signer certificate.
		return encodeSignData(null, signedP7Certificate, signatureAlgorithm, privateKey, true, contents);
	}

	/**
	 * P7话话签名
	 *
	 * @param certList
	 *            证书链
	 * @param signedP7Certificate
	 *            签名P7证书
	 * @param signedP7Alg
	 *            签名P7证书算法
	 * @param signedP7PrivateKey
	 *            签名P7私钥
	 * @param encapsulate
	 *            是否包含原文
	 * @param contents
	 *            原文内容
	 * @return
	 * @throws IOException
	 * @throws OperatorCreationException
	 * @throws CertificateEncodingException
	 * @throws CMSException
	 */
	public static byte[] encodeSignData(List<X509Certificate> certList, X509Certificate signedP7Certificate, String signedP7Alg, PrivateKey signedP7PrivateKey, boolean encapsulate, byte[] contents) throws OperatorCreationException, CertificateEncodingException, CMSException, IOException {
		// The generator digests and signs these bytes; with encapsulate false they are left out of
		// the output but still signed.
		CMSTypedData msg = new CMSProcessableByteArray(contents); // 需要签名的原文
		// When a list is given, the caller's own list is changed in place by adding the signer
		// certificate if it is not already present.
		if (certList == null) {
			certList = new ArrayList<X509Certificate>();
			certList.add(signedP7Certificate);
		} else if (!certList.contains(signedP7Certificate)) {
			certList.add(signedP7Certificate);
		}

		// 构建CMS消息生成器
		CMSSignedDataGenerator gen = new CMSSignedDataGenerator();

		// 创建内容签名者，使用BC提供者
		ContentSigner contentSigner = new JcaContentSignerBuilder(signedP7Alg).setProvider("BC").build(signedP7PrivateKey);

		// 将签名者信息添加到CMS生成器中
		gen.addSignerInfoGenerator(
			new JcaSignerInfoGeneratorBuilder(
				new JcaDigestCalculatorProviderBuilder().setProvider("BC").build()
			)
				// 直接将证书的颁发者名称和序列号作为签名者标识符传入JcaSignerInfoGeneratorBuilder
				.build(contentSigner, signedP7Certificate)
		);

		// Every certificate in the list is embedded, which lets verifySignData find the signer
		// certificate inside the same message.
		JcaCertStore certs = new JcaCertStore(certList);
		// 将证书添加到CMS SignedData中
		gen.addCertificates(certs);

		// 生成CMS SignedData
		CMSSignedData sigData = gen.generate(msg, encapsulate);

		// 获取ASN.1编码结果
		return sigData.toASN1Structure().getEncoded("DER");
	}

	/**
	 * P7话话验证并解析
	 *
	 * @param encoded 待验证的签名
	 * @return 解析结果
	 * @throws CMSException
	 */
	public static PKCS7SignedData decodeAndVerifySignData(byte[] encoded) throws CMSException {
		// Verification always runs here, so verifyResults is never null in the returned object.
		return decodeSignData(encoded, true);
	}

	/**
	 * P7话话解析
	 *
	 * @param encoded 待验证的签名
	 * @param verify 是否验签
	 * @return 解析结果
	 * @throws CMSException
	 */
	public static PKCS7SignedData decodeSignData(byte[] encoded, boolean verify) throws CMSException {
		// Malformed or non-CMS input makes this constructor throw CMSException before any result
		// object exists.
		CMSSignedData cmsSignedData = new CMSSignedData(encoded);
		CMSTypedData signedContent = cmsSignedData.getSignedContent();

		//构造结果数据
		PKCS7SignedData pkcs7SignedData = new PKCS7SignedData();
		// getSignedContent returns null for detached signatures, so content is only set when
		// encapsulated bytes exist.
		if (signedContent != null && signedContent.getContent() instanceof byte[]) {
			pkcs7SignedData.content = (byte[]) signedContent.getContent();
		}
		pkcs7SignedData.cmsSignedData = cmsSignedData;
		// 不进行验签
		if (!verify) {
			// Returning here leaves verifyResults and verifyResult0 null.
			return pkcs7SignedData;
		}
		// Signer certificates are looked up only among certificates embedded in the message, so a
		// signer whose certificate is not embedded is reported as SIGN_VERIFY_FAILED.
		List<VerifyResult> verifyResults = verifySignData(cmsSignedData.getCertificates(), cmsSignedData.getSignerInfos());
		// 取第一个结果
		if (verifyResults.size() > 0) {
			// For example, with two signers where the first has an expired certificate, the list
			// is NOT_VALID_ON_NOW then SUCCESS, and verifyResult0 holds NOT_VALID_ON_NOW.
			pkcs7SignedData.verifyResult0 = verifyResults.get(0);
		}
		pkcs7SignedData.verifyResults = verifyResults;
		return pkcs7SignedData;
	}

	/**
	 * 验证签名，并且返回每个签名者的验证结果
	 * @param certStore 证书商店
	 * @param signers 签名者
	 * @return 验证结果列表
	 */
	@SuppressWarnings("unchecked")
	public static List<VerifyResult> verifySignData(Store certStore, SignerInformationStore signers) {
		// One entry is added per signer on every path through the loop, so the list size equals
		// the signer count.
		List<VerifyResult> verifyResults = new ArrayList<>();

		Collection<SignerInformation> c = signers.getSigners();
		Iterator<SignerInformation> it = c.iterator();
		while (it.hasNext()) {// 逐个签名者验签
			VerifyResult verifyResult = new VerifyResult();
			// 解析签名结果
			SignerInformation signer = it.next();
			// 从签名结果中得到证书
			Collection<X509CertificateHolder> certCollection = certStore.getMatches(signer.getSID());
			// Matches on the signer identifier (issuer and serial or key identifier); only the
			// first match is used.
			Iterator<X509CertificateHolder> certIt = certCollection.iterator();
			// A missing certificate is reported as SIGN_VERIFY_FAILED, the same status as a bad
			// signature, but with verifyCert left null.
			if (!certIt.hasNext()) {
				verifyResult.verifyEnum = VerifyEnum.SIGN_VERIFY_FAILED;
				verifyResults.add(verifyResult);
				continue;
			}
			// 只使用第一个匹配的证书
			X509CertificateHolder certificateHolder = certIt.next();

			X509Certificate x509Certificate = null;
			// 检测证书是否可以转换
			try {
				// Any exception from the conversion is caught below and recorded as
				// SIGN_CERTIFICATE_CONVERT_ERROR.
				x509Certificate = GMSSLX509Utils.convertCertificate(certificateHolder);
			} catch (Exception e) {
				// 不支持转换的证书
				verifyResult.verifyEnum = VerifyEnum.SIGN_CERTIFICATE_CONVERT_ERROR;
				verifyResults.add(verifyResult);
				continue;
			}

			// Set before the date and signature checks so callers see the certificate even when
			// those checks fail.
			verifyResult.verifyCert = x509Certificate;
			
			// 验证证书有效性
			boolean validOn = certificateHolder.isValidOn(new Date());
			// Checks validity against the current clock, not the signing time, so an old signature
			// with a since-expired certificate fails here.
			if (!validOn) {
				verifyResult.verifyEnum = VerifyEnum.SIGN_CERTIFICATE_NOT_VALID_ON_NOW;
			} else {
				// 验证签名
				try {
					// The Bouncy Castle verifier throws CMSVerifierCertificateNotValidException
					// when a signing-time attribute falls outside the certificate validity period.
					if (verifySignData(signer, certificateHolder)) {
						verifyResult.verifyEnum = VerifyEnum.SIGN_VERIFY_SUCCESS;
					} else {
						verifyResult.verifyEnum = VerifyEnum.SIGN_VERIFY_FAILED;
					}
				} catch (CMSVerifierCertificateNotValidException e) {
					// 验证证书链时间必须在证书范围内
					verifyResult.verifyEnum = VerifyEnum.SIGN_TIME_NOT_VALID_ON_CERTIFICATE;
				} catch (Exception e) {
					// Other failures, such as an unsupported algorithm or a corrupt signer info,
					// end up as SIGN_VERIFY_ERROR instead of propagating.
					verifyResult.verifyEnum = VerifyEnum.SIGN_VERIFY_ERROR;
				}
			}
			verifyResults.add(verifyResult);
		}
		return verifyResults;
	}

	/**
	 * 验证签名
	 *
	 * @param signer
	 *            签名者
	 * @param certificateHolder
	 *            签名证书
	 * @return true : 验证通过，反之不通过
	 * @throws CMSException
	 * @throws CertificateException
	 * @throws OperatorCreationException
	 */
	public static boolean verifySignData(SignerInformation signer, X509CertificateHolder certificateHolder) throws CMSException, CertificateException, OperatorCreationException {
		// 创建验证器（使用BC提供者）
		JcaSimpleSignerInfoVerifierBuilder verifierBuilder = new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC");

		// 构建一个绑定到签名证书的验证器
		return signer.verify(verifierBuilder.build(certificateHolder));
	}

	/**
	 * 验证签名
	 *
	 * @param signer
	 *            签名者
	 * @param cert
	 *            签名证书
	 * @return true : 验证通过，反之不通过
	 * @throws CMSException
	 * @throws CertificateException
	 * @throws OperatorCreationException
	 */
	public static boolean verifySignData(SignerInformation signer, X509Certificate cert) throws CMSException, CertificateException, OperatorCreationException {
		// 创建验证器（使用BC提供者）
		JcaSimpleSignerInfoVerifierBuilder verifierBuilder = new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC");

		// 构建一个绑定到签名证书的验证器
		return signer.verify(verifierBuilder.build(cert));
	}

}
