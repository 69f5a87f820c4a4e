/*
 * Answers a SCEP request for an existing certificate named by issuer and serial number.
 * handleMessage decodes an IssuerAndSerialNumber, turns the serial into hex and the issuer into a
 * DN string, then asks ScepCertService.getScepCert for the matching certificates. It checks that
 * the found signing certificate's issuer DN equals the requested one before replying. Only then
 * are the signing certificate, optional encryption certificate and optional CA chain wrapped in an
 * inner SignedData and signed into the reply. Service errors and issuer mismatches produce failure
 * replies, and exceptions are recorded on the Result.
 */
package com.ralvalor.pki.ra.openapi.scep.handler;

import com.ralvalor.ca.utils.SdkP10Utils;
import com.ralvalor.pki.gmssl.x509.utils.GMSSLX500NameUtils;
import com.ralvalor.pki.ra.core.common.CommonVariable;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.util.cert.CertUtils;
import com.ralvalor.pki.ra.core.util.cert.RFC4519StyleUpperCase;
import com.ralvalor.pki.ra.openapi.core.handler.IScepMessageHandler;
import com.ralvalor.pki.ra.openapi.core.scep.CertRepUtils;
import com.ralvalor.pki.ra.openapi.scep.common.P7bUtils;
import com.ralvalor.pki.ra.service.manager.scep.ScepCertService;

import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.cms.IssuerAndSerialNumber;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 根据证书序列号+颁发者获取证书
 */
@Component("getCertScepMessageHandler")
public class GetCertScepMessageHandler implements IScepMessageHandler {

	private Logger logger = LoggerFactory.getLogger(this.getClass());
	
	@Autowired
	ScepCertService scepCertService;
	
	@Override
	public Result handleMessage(byte[] sourceData, byte[] transactionId, byte[] senderNonce, X509Certificate selfCert) {
		Result result = new Result();
		
		logger.info("SCEP获取证书消息处理类接收到的明文请求数据::"+ Base64.toBase64String(sourceData));
		
		try {
			IssuerAndSerialNumber issuerAndSerialNumber = IssuerAndSerialNumber.getInstance(sourceData);
			logger.info("服务端解析获取客户端证书查询对象："+Base64.toBase64String(issuerAndSerialNumber.getEncoded()));
			result.setInfo(new Date());
			
			// BigInteger.toString(16) gives lowercase hex without leading zeros; e.g. serial 255
			// becomes "ff" and 4096 becomes "1000".
			String sn = issuerAndSerialNumber.getSerialNumber().getValue().toString(16);
			X500Name issuerName = X500Name.getInstance(RFC4519StyleUpperCase.INSTANCE, issuerAndSerialNumber.getName());
			String issuerDn = SdkP10Utils.reverseDnSeq(issuerName);
			
			//根据颁发者与序列号获取用户证书
			result = scepCertService.getScepCert(sn, issuerDn);
			
			SignedData repSignedData =  null;
			X509Certificate serviceCert = CommonVariable.getRaServiceCert();
			if (result.isSuccess() && result.getInfo() != null) {

                // The info is read as a map with "signCert" and optional "encCert" and "CACert"
                // entries; a different type throws and ends in the catch block.
                Map<String,String> map = (Map<String,String>)result.getInfo();
                String signCert = map.get("signCert");

				X509Certificate sign = CertUtils.getCertFromStr(signCert);
				//校验证书颁发者与请求中的颁发者是否一致
                String signIssuerDn = GMSSLX500NameUtils.getRFCStyleIssuerDN(sign);
				// Plain string equality, so the two DNs must match character for character,
				// including order and case; the certificate's form comes from GMSSLX500NameUtils
				// and the request's from reverseDnSeq.
				if(!signIssuerDn.equals(issuerDn)){

					// On a mismatch no certificate is returned: the reply passes "2", no content,
					// and a fixed failInfo of 6 rather than one mapped from an error code.
					repSignedData = CertRepUtils.createRepSignedData(null, serviceCert, transactionId, "3","2" , senderNonce, selfCert, 6);
				}else{
					X509Certificate enc =  null;
					if(null != map.get("encCert")){
						String encCert = map.get("encCert");
						enc = CertUtils.getCertFromStr(encCert);
					}
					List<X509Certificate> caTrust = null;
					if(null != map.get("CACert")){
						String userCACert = map.get("CACert");
						// CACert holds a P7b string resolved into a certificate list; without it,
						// caTrust stays null and null is passed on as the chain.
						caTrust = P7bUtils.resolveCertChain(userCACert);
					}

					//1.构建返回请求结构中的SignedData数据
					SignedData sourceRepSignedData = CertRepUtils.createSourceRepSignedData(sign, enc,null,null,null, caTrust);
					ContentInfo sourceContentInfo = new ContentInfo(PKCSObjectIdentifiers.signedData,sourceRepSignedData);
					//2.获取返回请求结构的ContentInfo对象-signedData类型，主要给返回数据结构使用
					repSignedData = CertRepUtils.createRepSignedData(sourceContentInfo.getEncoded("DL"), serviceCert, transactionId, "3", "0" , senderNonce, selfCert, null);

				}

			} else {
				//构造返回失败响应
				int failInfoByErrorCode = CertRepUtils.getFailInfoByErrorCode(result.getErrorBean().getErrCode());
				// Service failures map their error code to the failInfo value sent in the reply.
				repSignedData = CertRepUtils.createRepSignedData(null, serviceCert, transactionId, "3", "2", senderNonce, selfCert, failInfoByErrorCode);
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
