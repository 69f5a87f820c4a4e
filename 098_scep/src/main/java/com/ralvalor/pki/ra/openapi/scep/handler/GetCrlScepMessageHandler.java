/*
 * Answers a SCEP CRL request with a signed reply without looking anything up. handleMessage
 * decodes the request as an IssuerAndSerialNumber, which serves only to validate and log it. It
 * then builds an inner SignedData from all-null arguments and signs it into the reply with
 * CertRepUtils and the RA service certificate. The ContentInfo reply becomes the Result info, and
 * decoding or building errors set CREATE_CERT_REP_STRUCTURE_EXCEPTION.
 */
package com.ralvalor.pki.ra.openapi.scep.handler;

import com.ralvalor.pki.ra.core.common.CommonVariable;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.openapi.core.handler.IScepMessageHandler;
import com.ralvalor.pki.ra.openapi.core.scep.CertRepUtils;

import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component("getCrlScepMessageHandler")
public class GetCrlScepMessageHandler implements IScepMessageHandler {

	private Logger logger = LoggerFactory.getLogger(this.getClass());

	@Override
	public Result handleMessage(byte[] sourceData, byte[] transactionId, byte[] senderNonce, X509Certificate selfCert) {
		logger.info("SCEP获取CRL消息处理类接收到的明文请求数据::" + Base64.toBase64String(sourceData));
		Result result = new Result();
		// The Date placed in info here makes the null check on info below pass; the reply replaces
		// it before returning.
		result.setInfo(new Date());
		
		try {
			// Decoded only for the log line; malformed bytes throw and go to the catch block.
			IssuerAndSerialNumber issuerAndSerialNumber = IssuerAndSerialNumber.getInstance(sourceData);
			logger.info("服务端解析获取客户端的CRL请求对象："+Base64.toBase64String(issuerAndSerialNumber.getEncoded()));

			SignedData repSignedData =  null;
			X509Certificate serviceCert = CommonVariable.getRaServiceCert();
			if (result.isSuccess() && result.getInfo() != null) {
				// The five-argument overload is called with every argument null, so the inner
				// SignedData is built from no certificates or other content passed in here.
				SignedData sourceRepSignedData = CertRepUtils.createSourceRepSignedData(null, null,null,null, null);

				ContentInfo sourceContentInfo = new ContentInfo(PKCSObjectIdentifiers.signedData,sourceRepSignedData);
				repSignedData = CertRepUtils.createRepSignedData(sourceContentInfo.getEncoded("DL"), serviceCert, transactionId, "3", "0" , senderNonce, selfCert, null);

			} else {
				//构造返回失败响应
				String failInfo = "";
				// The failure reply passes "2" where success passes "0", with no content and no
				// failInfo.
				repSignedData = CertRepUtils.createRepSignedData(null, serviceCert, transactionId, "3", "2", senderNonce, selfCert, null);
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
