/*
 * Answers a SCEP poll for a pending enrolment, identified by the transaction id plus issuer and
 * subject names. handleMessage decodes an IssuerAndSubject from the request, turns both names into
 * DN strings and calls ScepCertService.pollScepCert with the Base64 transaction id. The service
 * Result chooses one of three replies: issued certificates, a still-pending reply with no content,
 * or a failure carrying a mapped failInfo. Each reply is signed by CertRepUtils with the RA
 * service certificate, echoes the transaction id and sender nonce, and is wrapped in a ContentInfo
 * stored as the Result info.
 */
package com.ralvalor.pki.ra.openapi.scep.handler;

import com.ralvalor.ca.pkcs7.Pkcs7Utils;
import com.ralvalor.ca.utils.SdkP10Utils;
import com.ralvalor.ca.vo.UserCertInfo;
import com.ralvalor.pki.ra.core.common.CommonVariable;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.pkcs7.SignedAndEnvelopedData;
import com.ralvalor.pki.ra.core.util.cert.CertUtils;
import com.ralvalor.pki.ra.core.util.cert.RFC4519StyleUpperCase;
import com.ralvalor.pki.ra.openapi.core.handler.IScepMessageHandler;
import com.ralvalor.pki.ra.openapi.core.scep.CertRepUtils;
import com.ralvalor.pki.ra.openapi.scep.common.IssuerAndSubject;
import com.ralvalor.pki.ra.service.manager.scep.ScepCertService;

import java.security.cert.X509Certificate;
import java.util.List;

import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("getCertInitScepMessageHandler")
public class GetCertInitScepMessageHandler implements IScepMessageHandler {

	private Logger logger = LoggerFactory.getLogger(this.getClass());

	@Autowired
	ScepCertService scepCertService;

	@Override
	public Result handleMessage(byte[] sourceData, byte[] transactionId, byte[] senderNonce, X509Certificate selfCert) {
		Result result = new Result();

		logger.info("SCEP轮询查询注册请求消息处理类接收到的明文请求数据:{} 事务id:{}", Base64.toBase64String(sourceData),Base64.toBase64String(transactionId));
		
		try {
			IssuerAndSubject issuerAndSubject = IssuerAndSubject.getInstance(sourceData);
			logger.info("服务端解析获取客户端的寻轮查询请求对象=== issuer:{} subject:{}",issuerAndSubject.getIssuerName(),
					issuerAndSubject.getSubjectName());

			// Issuer and subject both pass through RFC4519StyleUpperCase parsing and then
			// reverseDnSeq, so the two strings handed to pollScepCert share one form.
			X500Name issuerName = X500Name.getInstance(RFC4519StyleUpperCase.INSTANCE, issuerAndSubject.getIssuerName());
			String issuerDn = SdkP10Utils.reverseDnSeq(issuerName);
			X500Name subjectName = X500Name.getInstance(RFC4519StyleUpperCase.INSTANCE, issuerAndSubject.getSubjectName());
			String subjectDn = SdkP10Utils.reverseDnSeq(subjectName);

			// The transaction id is passed Base64-encoded, the same encoding the log line above
			// uses.
			result = scepCertService.pollScepCert(Base64.toBase64String(transactionId),subjectDn,issuerDn);

			SignedData repSignedData =  null;
			X509Certificate serviceCert = CommonVariable.getRaServiceCert();
			if (result.isSuccess() && result.getInfo() != null) {
				SignedData sourceRepSignedData = null;

				// On success the info is cast to UserCertInfo; any other type throws
				// ClassCastException, which the catch block turns into
				// CREATE_CERT_REP_STRUCTURE_EXCEPTION.
				UserCertInfo userCertInfo = (UserCertInfo)result.getInfo();
				String signCert = userCertInfo.getSignCert();
				X509Certificate sign = CertUtils.getCertFromStr(signCert);

				X509Certificate enc = null;
				SignedAndEnvelopedData signedAndEnvelopedData = null;
				// The encryption certificate and its key travel together: when encCert is present,
				// encPriKey is Base64-decoded and parsed as SignedAndEnvelopedData so it can be
				// placed in the reply beside the certificate.
				if(null != userCertInfo.getEncCert()){
					String encCert = userCertInfo.getEncCert();
					String encPrivateKey = userCertInfo.getEncPriKey();
					enc = CertUtils.getCertFromStr(encCert);
					signedAndEnvelopedData = SignedAndEnvelopedData.getInstance(Base64.decode(encPrivateKey));
				}

				String extraCertsP7b = userCertInfo.getExtraCertsP7b();
				// Certificates from the extra P7b string are resolved into a list and put into the
				// inner SignedData along with the signing and encryption material.
				List<X509Certificate> x509Certificates = Pkcs7Utils.resolveCertChain(extraCertsP7b);

				sourceRepSignedData = CertRepUtils.createSourceRepSignedData(sign, enc,signedAndEnvelopedData, null,null,x509Certificates);
				ContentInfo sourceContentInfo = new ContentInfo(PKCSObjectIdentifiers.signedData,sourceRepSignedData);
				repSignedData = CertRepUtils.createRepSignedData(sourceContentInfo.getEncoded("DL"), serviceCert, transactionId, "3", "0" , senderNonce, selfCert, null);

			}else if(result.isSuccess() && result.getInfo() == null){
				// Success with null info means the certificate is not ready yet; this reply
				// carries no content and passes "3" where an issued certificate passes "0".
				repSignedData = CertRepUtils.createRepSignedData(null, serviceCert, transactionId, "3", "3" , senderNonce, selfCert, null);
			} else {
				int failInfoByErrorCode = CertRepUtils.getFailInfoByErrorCode(result.getErrorBean().getErrCode());
				// Any service failure becomes a reply with "2" and a failInfo mapped from the
				// service error code.
				repSignedData = CertRepUtils.createRepSignedData(null, serviceCert, transactionId, "3","2" , senderNonce, selfCert, failInfoByErrorCode);
			}
			ContentInfo contentInfo = CertRepUtils.createContentInfo(PKCSObjectIdentifiers.signedData, repSignedData);

			result.setContentType("application/x-pki-message");
			result.setInfo(contentInfo);

		} catch (Exception e) {
			logger.error("构建返回数据结构内部异常",e);
			result.setError(ErrorEnum.CREATE_CERT_REP_STRUCTURE_EXCEPTION);
		}
		return result;
	}
}
