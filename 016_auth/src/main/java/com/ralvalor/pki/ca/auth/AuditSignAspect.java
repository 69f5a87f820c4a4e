/*
 * Checks an administrator's second signature on calls to methods marked with the AuditSign
 * annotation, then runs them. When the service switch is on, the around advice reads the sn,
 * timestamp and sign headers and rejects a timestamp outside the allowed clock window. It then
 * rebuilds the signed text from the request and has verifySign check a PKCS#7 signature against
 * the certificate found by sn. On success the signing details go into an AuditSignBean that
 * replaces the target's matching argument. Every failure returns an error object from
 * AuditSignService instead of running the target.
 */
package com.ralvalor.pki.ca.auth;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ralvalor.pki.ca.auth.service.AuditSignService;
import com.ralvalor.pki.ca.auth.service.bean.AuditSignBean;
import com.ralvalor.pki.ca.auth.service.bean.CertInfoDTO;
import com.ralvalor.pki.ca.auth.service.bean.CertStatusEnum;
import com.ralvalor.pki.ca.auth.service.bean.DigestAlgEnum;
import com.ralvalor.pki.ca.auth.service.bean.KeyAlgEnum;
import com.ralvalor.pki.ca.auth.util.JSONException;
import com.ralvalor.pki.ca.auth.util.JsonMapper;
import com.ralvalor.pki.ca.auth.util.Result;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.asn1.pkcs.SignerInfo;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.util.encoders.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.util.ContentCachingRequestWrapper;

/**
 * Description: 管理员<b>重要</b>操作安全二次认证切面，
 *              对标注了 AuditSign 注解的接口进行通用审计验签
 */

@Aspect
@Component
public class AuditSignAspect {
	private Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Supplies the switch, the clock offset, the system key algorithm, the certificate lookup, the
	 * signature check and every error response used here.
	 */
	@Resource
	private AuditSignService auditSignService;

	/**
	 * <p> 验证请求签名，并将签名信息填入 AuditSignBean 参数后执行目标方法
	 *
	 * @return 目标方法的返回值，验签失败时为对应的错误信息
	 */
	@Around("@annotation(com.ralvalor.pki.ca.auth.annotation.AuditSign)")
	public Object authAdmin(ProceedingJoinPoint jp) {
		// Stays null when the switch is off or when a failure comes before the request is
		// resolved, so the catch block may build its error with a null response.
		HttpServletResponse response = null;
		try{
			Object args[] = new Object[] {};
			// When the switch is off the target still receives this empty bean, with no signing
			// fields set.
			AuditSignBean bean = new AuditSignBean();
			if (auditSignService.isUse()) {
				ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes) RequestContextHolder
						.getRequestAttributes();
				HttpServletRequestWrapper requestWrapper = (HttpServletRequestWrapper) servletRequestAttributes.getRequest();
				response = servletRequestAttributes.getResponse();
				ContentCachingRequestWrapper request = null;
				// Unwraps only one level: if the outer wrapper is not content-caching, its inner
				// request must be, or the cast throws and the catch block returns an internal
				// error.
				if (!(requestWrapper instanceof ContentCachingRequestWrapper)) {
					request = (ContentCachingRequestWrapper) requestWrapper.getRequest();
				}else{
					request = (ContentCachingRequestWrapper)requestWrapper;
				}

				String sn = request.getHeader("sn");
				String timestamp = request.getHeader("timestamp");
				String sign = request.getHeader("sign");
				// Any blank header ends the call here and the target is not run.
				if (StringUtils.isBlank(sn) || StringUtils.isBlank(timestamp) || StringUtils.isBlank(sign)) {
					logger.debug("通用审计验签失败，原因：请求参数非法 [sn={},timestamp={},sign={}]", sn, timestamp, sign);
					return auditSignService.getIllegalParamError(response);
				}
				// The header holds epoch milliseconds; text that is not a number throws and
				// becomes an internal error.
				long requestTime = Long.valueOf(timestamp);
				long currentTime = System.currentTimeMillis();
				// The offset is in minutes; for example 5 gives 300000 ms, so a timestamp exactly
				// 300000 ms away still passes and one more millisecond fails.
				long tmpOffsetTime = auditSignService.getOffsetTime() * 60 * 1000;
				if (requestTime < currentTime - tmpOffsetTime || requestTime > currentTime + tmpOffsetTime) {
					logger.debug("通用审计验签失败，原因：客户端时间与服务器时间不一致");
					return auditSignService.getVerifyTimeError(response);
				}
				byte[] sourceData = constructBusinessData(request, timestamp);//请求的所有参数进行排序、取值拼接、再手动添加上时间戳，来作为签名原文
				// On success the result's info holds the system key algorithm; on failure it holds
				// the error response.
				Result result = verifySign(sn, sign, sourceData,response);
				if (!result.isSuccess()) {
					return result.getInfo();
				}
				bean.setSn(sn);
				// The info is converted through its string form to an Integer.
				bean.setKeyAlg( Integer.valueOf( String.valueOf(result.getInfo())));
				bean.setTimestamp(timestamp);
				bean.setSign(sign);
				bean.setIp(request.getRemoteAddr());
				bean.setContent(new String(sourceData));
			}
			//将类型为AuditSignBean的参数替换为签名相关信息
			args = jp.getArgs();
			Object arg = null;
			// Only the first argument whose class is exactly AuditSignBean is replaced; subclasses
			// do not match, and with no match the target runs with its own arguments.
			for (int index = 0; index < args.length; index++) {
			    arg = args[index];
				if ( null != arg && arg.getClass() == AuditSignBean.class ) {
					args[index] = bean;
					break;
				}
			}
			return jp.proceed(args);
		} catch (Throwable e) {
			logger.error("通用审计验签失败",e);
			return auditSignService.getServerInternalError(response);
		}
	}

	/**
	 * <p>验证签名
	 */
	private Result verifySign(String sn, String sign, byte[] businessData, HttpServletResponse response) throws Exception {
		// The header is Base64 of a ContentInfo wrapping SignedData, and only the first SignerInfo
		// is read.
		ContentInfo contentInfo = ContentInfo.getInstance(Base64.decode(sign));
		SignedData signedData = SignedData.getInstance(contentInfo.getContent().toASN1Primitive());
		SignerInfo signerInfo = SignerInfo.getInstance(signedData.getSignerInfos().getObjectAt(0));
		// Only the raw signature is taken; it is checked against the rebuilt request text passed
		// in, not against any content inside SignedData.
		byte[] signData = signerInfo.getEncryptedDigest().getOctets();
		auditSignService.getDigest(businessData);
		String signAlg = signerInfo.getDigestEncryptionAlgorithm().getAlgorithm().getId();
		String digestAlg = signerInfo.getDigestAlgorithm().getAlgorithm().getId();
		int degistAlg;
		//目前,RSA密钥仅支持SHA256摘要算法
		//SM2密钥仅支持SM3摘要算法
		//NIST密钥仅支持SHA256摘要算法
		int keyAlg = auditSignService.getSystemKeyAlg();
		if (signAlg.equals(GMObjectIdentifiers.sm2sign.getId()) && keyAlg == KeyAlgEnum.SM2.value) {
			if (!digestAlg.equals(GMObjectIdentifiers.sm3.getId())) {
				logger.debug("通用审计验签失败，原因：不支持的签名算法，[signAlg={},digestAlg={}]", signAlg, digestAlg);
				return Result.failure(auditSignService.getIllegalSignAlgError(response));
			}
			degistAlg = DigestAlgEnum.SM3.value;
		}else if (signAlg.equals(PKCSObjectIdentifiers.rsaEncryption.getId()) && keyAlg == KeyAlgEnum.RSA.value) {
			if (!digestAlg.equals(NISTObjectIdentifiers.id_sha256.getId())) {
				logger.debug("通用审计验签失败，原因：不支持的签名算法，[signAlg={},digestAlg={}]", signAlg, digestAlg);
				return Result.failure(auditSignService.getIllegalSignAlgError(response));
			}
			degistAlg = DigestAlgEnum.SHA256.value;
		} else if ((signAlg.equals(X9ObjectIdentifiers.ecdsa_with_SHA256.getId()) || signAlg.equals(X9ObjectIdentifiers.id_ecPublicKey.getId()) || signAlg.equals(X9ObjectIdentifiers.prime256v1.getId())) && keyAlg == KeyAlgEnum.NIST.value) {
			if (!digestAlg.equals(NISTObjectIdentifiers.id_sha256.getId())) {
				logger.debug("通用审计验签失败，原因：不支持的签名算法，[signAlg={},digestAlg={}]", signAlg, digestAlg);
				return Result.failure(auditSignService.getIllegalSignAlgError(response));
			}
			degistAlg = DigestAlgEnum.SHA256.value;
		} else {
			logger.debug("通用审计验签失败，原因：不支持的签名算法，[signAlg={},digestAlg={},systemKeyAlg={}]", signAlg, digestAlg, KeyAlgEnum.convert(keyAlg).desc);
			return Result.failure(auditSignService.getIllegalSignAlgError(response));
		}
		// The certificate is looked up by both serial number and key algorithm.
		CertInfoDTO certInfo = auditSignService.getCertBySn( sn,keyAlg);
		if (null != certInfo ) {
			// Any status other than NORMAL fails, and the status is passed on so the service can
			// pick the error.
			if ( certInfo.getStatus() != CertStatusEnum.NORMAL.value) {
				logger.debug("通用审计验签失败，原因：证书状态异常");
				return Result.failure(auditSignService.getCertStatusError(certInfo.getStatus(), response));
			}
			if (!auditSignService.verifySign(keyAlg, degistAlg, certInfo.getPublicKey(), businessData,
					signData)) {
				logger.debug("通用审计验签失败，原因：验证管理员操作签名失败");
				return Result.failure(auditSignService.getVerifySignFailError(response));
			}
			// The success result carries the key algorithm, which authAdmin stores in the bean.
			return Result.success(keyAlg);
		} else {
			logger.debug("通用审计验签失败，原因：证书不存在");
			return Result.failure(auditSignService.getCertNotExistError(response));
		}
	}

	/**
	 * 
	 * <p> 构造业务数据；算法如下：
	 * 	1.请求路径，例如/mgr/manager/add
	 * 	2.拼接QueryString参数数据：
	 * 		2.1 对HTTP请求QueryString参数按key排序，
	 * 			获取V，并且去除“_”字段对应V(如果存在“_”字段)
	 * 		2.2拼接V
	 * 	3.拼接body数据
	 * 		3.1 对body参数按key排序，如果是空字符串 则在拼接时移除
	 * 		3.2 对参数V拼接
	 * 	4.拼接请求头中的时间戳
	 * 	5.去除空格与换行后进行URL编码
	 */
	@SuppressWarnings("unchecked")
	private byte[] constructBusinessData(ContentCachingRequestWrapper request,String timestamp) throws JSONException, UnsupportedEncodingException{
		// Only values are appended, with no keys or separators. For example, URI /mgr/a, query
		// b=2&a=1, JSON body {"n":"x y"} and timestamp 99 give /mgr/a12x y99, then /mgr/a12xy99,
		// then %2Fmgr%2Fa12xy99.
		StringBuilder content = new StringBuilder();
		//获取请求的相对地址
		content.append(request.getRequestURI());
		//获取请求的QueryString参数，这属于HTTP协议中URL参数部分（但不是URL地址部分）
		String queryString = request.getQueryString();
		if(StringUtils.isNotBlank(queryString)){
			if(logger.isDebugEnabled()){
				logger.debug("通用审计请求QueryString参数：{}",queryString);
			}
			// StringUtils.split drops empty tokens, so a=1&&b=2 yields two pairs.
			String queryArray[] = StringUtils.split(queryString,"&");
			if(null != queryArray && queryArray.length > 0){
				Map<String,Object> queryParams = new HashMap<>();
				String tempArray[] = null;
				for(int i = 0;i < queryArray.length;i ++){
					String temp = queryArray[i];
					if(StringUtils.isNotBlank(temp)){
						tempArray = StringUtils.split(temp, "=");
						// A key with no value maps to an empty string and adds nothing; a "_" key
						// with a value is skipped.
						if(tempArray.length < 2){
							queryParams.put(tempArray[0], "");
						}else{
							if(!tempArray[0].equals("_")){
								// Values are URL-decoded as UTF-8; a repeated key keeps its last
								// value.
								queryParams.put(tempArray[0], URLDecoder.decode(tempArray[1],"UTF-8"));
							}
						}
					}
				}
				List<String> queryStringKeys = new ArrayList<>(queryParams.keySet());
                Collections.sort(queryStringKeys);
                for(String key : queryStringKeys){
                    content.append(queryParams.get(key).toString());
                }
			}
		}
		//判断是否是文件上传请求（multipart/form-data），是则取表单参数，否则按JSON解析body
		if(StringUtils.isNotBlank(request.getContentType()) && request.getContentType().indexOf("multipart/form-data") != -1){
			Map<String,String> params = new HashMap<>();
			String paramterKey;
            String paramterValue;
            String value;
            Enumeration<String> parameterNames = request.getParameterNames();
            while (parameterNames.hasMoreElements()) {
            	paramterKey = parameterNames.nextElement();
            	paramterValue = request.getParameter(paramterKey);
                // Blank values and the literal null, in any case, are left out; getParameter gives
                // only the first value of a repeated name.
                if(StringUtils.isNotBlank(paramterValue) && !paramterValue.equalsIgnoreCase("null")){
                    //只添加非空且不为"null"的值
                    params.put(paramterKey, paramterValue);
                }
            }
            if(logger.isDebugEnabled()){
				logger.debug("通用审计请求form表单参数：{}",params);
			}
            List<String> keys = new ArrayList<>(params.keySet());
            Collections.sort(keys);
            for(String key : keys){
				value = params.get(key);
				if (StringUtils.isNotBlank(value)) {
					content.append(value);
				}
            }
		}else{
			// getContentAsByteArray returns only the bytes already read through the wrapper, so
			// the body must have been consumed before this advice runs.
			byte[] body = request.getContentAsByteArray();
			if (body.length > 0) {
				// The body must parse as a JSON object; an array or invalid JSON throws, and
				// authAdmin turns that into an internal error.
				Map<String,Object> reqData = JsonMapper.alwaysMapper().fromJson(body, new TypeReference<Map<String, Object>>() {});
				if(logger.isDebugEnabled()){
					logger.debug("通用审计请求参数：{}",new String(body));
				}
				List<String> keys = new ArrayList<>(reqData.keySet());
				//对HTTP JSON body 中 K-V按key排序
				Collections.sort(keys);
				Object object = null;
				String item = null;
				for(String key : keys){
					object = reqData.get(key);
					if (null != object) {
						// Each value is written back as JSON. Strings lose their outer quotes, so
						// "abc" gives abc, while numbers and nested objects keep their JSON text.
						// Null values and empty strings add nothing.
						item = JsonMapper.alwaysMapper().toJson(object);
						if(StringUtils.isBlank(item) || item.equals("\"\""))
							continue;
						if(item.startsWith("\"")){
							item = item.substring(1, item.length() -1);
						}
						content.append(item);
					}
				}
			}
		}
		content.append(timestamp);
		// Removes spaces, real CR and LF, their escaped \r and \n forms from JSON output, and
		// unescapes \", so the client must sign text stripped in the same way.
		String tempContent = content.toString()
				.replace(" ", "")
				.replace("\r","").replace("\\r","")
				.replace("\n","").replace("\\n","")
				.replace("\\\"","\"");
		tempContent = URLEncoder.encode(tempContent,"UTF-8");
		if(logger.isDebugEnabled()){
			logger.debug("通用审计验签原文：{}",tempContent);
		}
		// URLEncoder output is all ASCII, so the default charset gives the same bytes on
		// ASCII-compatible platforms.
		return tempContent.getBytes();       
	}


}
