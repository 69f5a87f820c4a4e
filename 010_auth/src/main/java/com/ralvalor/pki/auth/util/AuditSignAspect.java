/*
 * Checks administrator requests to methods marked with the AuditSign or AuditLogSign annotation
 * before those methods run. Each around advice reads the sn, timestamp and sign headers and
 * rejects blank headers or a timestamp outside the configured skew. It then rebuilds a canonical
 * string from the request and checks it against the PKCS#7 signature in sign, using the
 * certificate found by sn. On success, an AuditSignBean describing the caller replaces the
 * method's AuditSignBean argument, and the AuditLogSign advice also records an audit entry from
 * the returned CoreResult. Rejections return an error object built by AuditSignService, and any
 * Throwable returns its internal-error object.
 */
package com.ralvalor.pki.auth.util;

import com.fasterxml.jackson.core.type.TypeReference;
import com.ralvalor.pki.auth.service.AuditLogService;
import com.ralvalor.pki.auth.service.AuditSignService;
import com.ralvalor.pki.auth.service.bean.AuditSignBean;
import com.ralvalor.pki.auth.service.bean.CertInfoDTO;
import com.ralvalor.pki.auth.service.bean.CertStatusEnum;
import com.ralvalor.pki.auth.service.bean.DigestAlgEnum;
import com.ralvalor.pki.auth.service.bean.KeyAlgEnum;
import com.ralvalor.pki.core.bean.CoreResult;
import com.ralvalor.pki.core.exception.JSONException;
import com.ralvalor.pki.core.utils.JsonMapper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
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
import org.aspectj.lang.annotation.Pointcut;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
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
 * @Description: 管理员操作审计验签切面
 */
@Aspect//切面类
@Component//放入IoC容器中
public class AuditSignAspect {
    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Supplies the allowed clock skew, digests, the system key algorithm, certificate lookup,
     * signature verification and every error response object returned by this aspect.
     */
    @Resource
    private AuditSignService auditSignService;

    /**
     * Used only by authAdminWithAuditLogSaved, to record the operation after the business method
     * returns.
     */
    @Resource
    private AuditLogService auditLogService;

    /**
     * 进行通用审计验签的增强器
     */
    @Pointcut("@annotation(com.ralvalor.pki.auth.annotation.AuditSign)")
    public void annotationPointcut() {

    }

    /**
     * 进行通用审计验签、日志审计的增强器
     */
    @Pointcut("@annotation(com.ralvalor.pki.auth.annotation.AuditLogSign)")
    public void auditLogPointcut() {

    }

    /**
     * Verifies the request and then calls the annotated method. Any Throwable, including a failed
     * cast, a bad timestamp or an exception thrown by the business method, ends in the
     * internal-error response.
     */
    @Around("annotationPointcut()")
    public Object authAdmin(ProceedingJoinPoint jp) {//切面中进行环绕通知

        HttpServletResponse response = null;

        try {
            ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
            // The cast requires the current request to be wrapped. If it is not, the
            // ClassCastException is caught below.
            HttpServletRequestWrapper requestWrapper = (HttpServletRequestWrapper) servletRequestAttributes.getRequest();
            response = servletRequestAttributes.getResponse();

            ContentCachingRequestWrapper request = null;

            // Unwraps at most one level to reach the ContentCachingRequestWrapper. Its
            // getContentAsByteArray returns only the body bytes that have already been read from
            // the input stream.
            if (requestWrapper instanceof ContentCachingRequestWrapper) {
                request = (ContentCachingRequestWrapper) requestWrapper;
            } else {
                request = (ContentCachingRequestWrapper) requestWrapper.getRequest();
            }

            //1.获取请求参数
            String sn = request.getHeader("sn");
            String timestamp = request.getHeader("timestamp");
            String sign = request.getHeader("sign");

            //2.验证请求参数
            if (StringUtils.isBlank(sn) || StringUtils.isBlank(timestamp) || StringUtils.isBlank(sign)) {
                if (logger.isDebugEnabled()) {
                    logger.debug("通用审计验签失败，原因：请求参数非法 [sn={},timestamp={},sign={}]", sn, timestamp, sign);
                }
                return auditSignService.getIllegalParamError(response);
            }

            //3. 验证客户端时间和服务端时间偏差：|server time - client time| <= offsetTime
            long minusTime = System.currentTimeMillis() - Long.valueOf(timestamp);//时间戳 单位：毫秒
            // The configured skew is in minutes, and the check applies in both directions. For
            // example, an offset of 5 gives 300000 ms: a client 4 minutes behind or ahead passes,
            // while one 6 minutes off fails.
            long tmpOffsetTime = (auditSignService.getOffsetTime()) * 60L * 1000L;//配置的时间偏差 单位：毫秒
            if (minusTime > tmpOffsetTime || minusTime < -tmpOffsetTime) {
                //客户端和服务器时间不一致
                if (logger.isDebugEnabled()) {
                    logger.debug("通用审计验签失败，原因：客户端时间与服务器时间不一致");
                }
                return auditSignService.getVerifyTimeError(response);
            }

            //4.构建业务数据
            byte[] sourceData = constructBusinessData(request, timestamp);

            //5. 验证签名
            CoreResult result = verifySign(sn, sign, sourceData, response);
            // On failure, the info holds the error object from auditSignService, which is returned
            // in place of the controller's result.
            if (!result.isSuccess())
                return result.getInfo();

            // 封装参数
            AuditSignBean bean = new AuditSignBean();
            bean.setSn(sn);
            // On success, verifySign stores the system key algorithm code as the info.
            bean.setKeyAlg((Integer) result.getInfo());
            bean.setTimestamp(timestamp);
            bean.setSign(sign);
            bean.setIp(request.getRemoteAddr());//请求来源的IP地址
            // The data is URL-encoded, so it contains only ASCII characters and the default
            // charset does not change it.
            bean.setContent(new String(sourceData));//请求原文

            //将请求参数添加到请求方法中
            Object[] args = jp.getArgs();//获取控制层方法参数集合
            Object item = null;
            // Only the first non-null argument whose exact class is AuditSignBean is replaced.
            // Subclasses are not matched, and a null argument stays null.
            for (int i = 0; i < args.length; i++) {
                item = args[i];
                if (null != item && item.getClass() == AuditSignBean.class) {
                    args[i] = bean;
                    break;
                }
            }

            //进入业务代码
            return jp.proceed(args);//返回方法执行结果

        } catch (Throwable e) {
            //内部异常
            logger.error("通用审计验签失败", e);
            return auditSignService.getServerInternalError(response);
        }

    }

    /**
     * Runs the same checks as authAdmin, then records an audit entry from the method's CoreResult
     * before unwrapping it.
     */
    @Around("auditLogPointcut()")
    public Object authAdminWithAuditLogSaved(ProceedingJoinPoint jp) {

        HttpServletResponse response = null;

        try {
            ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
            HttpServletRequestWrapper requestWrapper = (HttpServletRequestWrapper) servletRequestAttributes.getRequest();
            response = servletRequestAttributes.getResponse();

            ContentCachingRequestWrapper request = null;

            if (requestWrapper instanceof ContentCachingRequestWrapper) {
                request = (ContentCachingRequestWrapper) requestWrapper;
            } else {
                request = (ContentCachingRequestWrapper) requestWrapper.getRequest();
            }

            //1.获取请求参数
            String sn = request.getHeader("sn");
            String timestamp = request.getHeader("timestamp");
            String sign = request.getHeader("sign");

            //2.验证请求参数
            if (StringUtils.isBlank(sn) || StringUtils.isBlank(timestamp) || StringUtils.isBlank(sign)) {
                if (logger.isDebugEnabled()) {
                    logger.debug("通用审计验签失败，原因：请求参数非法 [sn={},timestamp={},sign={}]", sn, timestamp, sign);
                }
                return auditSignService.getIllegalParamError(response);
            }

            //3. 验证客户端时间和服务端时间偏差：|server time - client time| <= offsetTime
            long minusTime = System.currentTimeMillis() - Long.valueOf(timestamp);
            long tmpOffsetTime = (auditSignService.getOffsetTime()) * 60L * 1000L;
            if (minusTime > tmpOffsetTime || minusTime < -tmpOffsetTime) {
                //客户端和服务器时间不一致
                if (logger.isDebugEnabled()) {
                    logger.debug("通用审计验签失败，原因：客户端时间与服务器时间不一致");
                }
                return auditSignService.getVerifyTimeError(response);
            }

            //4.构建业务数据
            byte[] sourceData = constructBusinessData(request, timestamp);

            //5. 验证签名
            CoreResult result = verifySign(sn, sign, sourceData, response);
            if (!result.isSuccess())
                return result.getInfo();

            // 封装参数
            AuditSignBean bean = new AuditSignBean();
            bean.setSn(sn);
            // Gives the same key algorithm code as the direct cast in authAdmin.
            bean.setKeyAlg(Integer.valueOf(String.valueOf(result.getInfo())));
            bean.setTimestamp(timestamp);
            bean.setSign(sign);
            bean.setIp(request.getRemoteAddr());
            bean.setContent(new String(sourceData));

            //将请求参数添加到请求方法中
            Object[] args = jp.getArgs();
            Object item = null;
            for (int i = 0; i < args.length; i++) {
                item = args[i];
                if (null != item && item.getClass() == AuditSignBean.class) {
                    args[i] = bean;
                    break;
                }
            }

            //进入业务代码
            Object value = jp.proceed(args);
            // Only CoreResult return values are audited and unwrapped; any other value is passed
            // back unchanged.
            if (null != value && value instanceof CoreResult) {
                logger.debug(" 通用审计 保存审计日志 开始 ");
                CoreResult coreResult = (CoreResult) value;
                // The business method must fill in the audit detail. This code runs after the
                // business logic has already executed, so an exception here still returns the
                // internal-error response.
                CoreResult.AuditLogDetail auditLogDetail = coreResult.getAuditLogDetail();

                // Stores the client's Base64 PKCS#7 sign header as the entry's signature. A failed
                // save does not change the response.
                auditLogService.save(auditLogDetail.getOperatorType(),
                        auditLogDetail.getOperatorContext(),
                        auditLogDetail.getOperatorResult(),
                        bean.getSign());
                logger.debug(" 通用审计 保存审计日志 结束 ");

                // A failed result is written out through resp. A successful one returns only its
                // info, so the caller never sees the CoreResult wrapper.
                if (!coreResult.isSuccess()) {
                    return coreResult.resp(response, coreResult);
                }
                return coreResult.getInfo();
            }
            return value;

        } catch (Throwable e) {
            //内部异常
            logger.error("通用审计验签失败", e);
            return auditSignService.getServerInternalError(response);
        }
    }
    /**
     * PKCS#7验签过程
     */
    private CoreResult verifySign(String sn, String sign, byte[] businessData, HttpServletResponse response) throws Exception {
        // 解析PKCS#7签名结构体
        ContentInfo contentInfo = ContentInfo.getInstance(Base64.decode(sign));
        // Returns success with the system key algorithm code, or failure whose info is the error
        // object to send back. It checks, in order: the embedded content against the rebuilt data,
        // the signature and digest algorithms against the system key algorithm, that the
        // certificate exists and is in normal state, the signed attributes, and finally the
        // signature itself.
        SignedData signedData = SignedData.getInstance(contentInfo.getContent().toASN1Primitive());

        // -------验证签名数据与原文中的内容是否一致 ------
        ASN1Primitive content = signedData.getContentInfo().getContent().toASN1Primitive();
        // The signature must carry its content (attached form); these octets are the text the
        // client signed.
        byte[] sourceData = ASN1OctetString.getInstance(content).getOctets();
        if (logger.isDebugEnabled()) {
            logger.debug("通用审计验签签名结构体原文：{}", new String(sourceData));
            logger.debug("通用审计验签PKCS#7签名结构体：{}", sign);
        }
        // Only the first SignerInfo is read; any further signers are ignored.
        SignerInfo signerInfo = SignerInfo.getInstance(signedData.getSignerInfos().getObjectAt(0));
        ASN1OctetString octetString = signerInfo.getEncryptedDigest();
        byte[] signData = octetString.getOctets();

        // 验证签名数据与原文数据是否一致
        byte[] sourceDigest = auditSignService.getDigest(sourceData);
        byte[] businessDigest = auditSignService.getDigest(businessData);
        if (!Arrays.equals(sourceDigest, businessDigest)) {
            //验签失败：签名数据与原文数据不一致
            if (logger.isDebugEnabled()) {
                logger.debug("通用审计验签失败，原因：请求内容与签名内容不一致");
            }
            return CoreResult.failure(auditSignService.getContentDisaccordError(response));
        }


        // --- 根据签名算法和系统支持的密钥算法，检测是否具有验签权限 ---
        int degistAlg;//摘要算法类型
        String signAlg = signerInfo.getDigestEncryptionAlgorithm().getAlgorithm().getId();//签名算法
        String digestAlg = signerInfo.getDigestAlgorithm().getAlgorithm().getId();//摘要算法
        int keyAlg = auditSignService.getSystemKeyAlg();

        // Three combinations are accepted, and each requires the matching system key code: an SM2
        // signature with an SM3 digest, rsaEncryption with SHA-256, and ECDSA-with-SHA256,
        // id-ecPublicKey or prime256v1 with SHA-256. Anything else is rejected, including every
        // request when the system code is ED25519. For example, an SM2-signed request on an RSA
        // system falls through to the last branch.
        if (signAlg.equals(GMObjectIdentifiers.sm2sign.getId()) && keyAlg == KeyAlgEnum.SM2.value) {//支持SM2验签SM3摘要
            if (!digestAlg.equals(GMObjectIdentifiers.sm3.getId())) {
                //请求和系统支持 摘要算法协议格式不一致
                if (logger.isDebugEnabled()) {
                    logger.debug("通用审计验签失败，原因：不支持的签名算法，[signAlg={},digestAlg={}]", signAlg, digestAlg);
                }
                return CoreResult.failure(auditSignService.getIllegalSignAlgError(response));
            }
            degistAlg = DigestAlgEnum.SM3.value;
        } else if (signAlg.equals(PKCSObjectIdentifiers.rsaEncryption.getId()) && keyAlg == KeyAlgEnum.RSA.value) {//支持SHA256WithRSA
            if (!digestAlg.equals(NISTObjectIdentifiers.id_sha256.getId())) {
                //请求和系统支持 摘要算法协议格式不一致
                if (logger.isDebugEnabled()) {
                    logger.debug("通用审计验签失败，原因：不支持的签名算法，[signAlg={},digestAlg={}]", signAlg, digestAlg);
                }
                return CoreResult.failure(auditSignService.getIllegalSignAlgError(response));
            }
            degistAlg = DigestAlgEnum.SHA256.value;
        } else if ((signAlg.equals(X9ObjectIdentifiers.ecdsa_with_SHA256.getId()) || signAlg.equals(X9ObjectIdentifiers.id_ecPublicKey.getId()) || signAlg.equals(X9ObjectIdentifiers.prime256v1.getId())) && keyAlg == KeyAlgEnum.NIST.value) {//支持ECDSAWithSHA256
            if (!digestAlg.equals(NISTObjectIdentifiers.id_sha256.getId())) {
                //请求和系统支持 摘要算法协议格式不一致
                if (logger.isDebugEnabled()) {
                    logger.debug("通用审计验签失败，原因：不支持的签名算法，[signAlg={},digestAlg={}]", signAlg, digestAlg);
                }
                return CoreResult.failure(auditSignService.getIllegalSignAlgError(response));
            }
            degistAlg = DigestAlgEnum.SHA256.value;
        } else {
            if (logger.isDebugEnabled()) {
                // convert throws IllegalArgumentException when the system code is outside 1 to 4.
                // This happens only when debug logging is on, and the advice's catch handles it.
                logger.debug("通用审计验签失败，原因：不支持的签名算法，[signAlg={},digestAlg={},systemKeyAlg={}]", signAlg, digestAlg, KeyAlgEnum.convert(keyAlg).desc);
            }
            return CoreResult.failure(auditSignService.getIllegalSignAlgError(response));
        }

        // --- 获取验签证书 ---
        CertInfoDTO certInfo = auditSignService.getCertBySn(sn, keyAlg);//根据序列号查询证书
        if (null == certInfo) {
            //证书不存在
            if (logger.isDebugEnabled()) {
                logger.debug("通用审计验签失败，原因：证书不存在");
            }
            return CoreResult.failure(auditSignService.getCertNotExistError(response));
        }
        // --- 验证证书状态 ---
        if (certInfo.getStatus() != CertStatusEnum.NORMAL.value) {
            //证书状态非法
            if (logger.isDebugEnabled()) {
                logger.debug("通用审计验签失败，原因：证书状态异常");
            }
            return CoreResult.failure(auditSignService.getCertStatusError(certInfo.getStatus(), response));
        }

        // 带签名属性时，签名覆盖签名属性的DER编码，messageDigest属性须与原文摘要一致
        ASN1Set signedAttributes = signerInfo.getAuthenticatedAttributes();
        if (null != signedAttributes) {
            Attribute digestAttribute = new AttributeTable(signedAttributes).get(CMSAttributes.messageDigest);
            if (null == digestAttribute || !Arrays.equals(businessDigest,
                    ASN1OctetString.getInstance(digestAttribute.getAttrValues().getObjectAt(0)).getOctets())) {
                // A missing messageDigest attribute or one that does not match is reported as a
                // signature failure.
                return CoreResult.failure(auditSignService.getVerifySignFailError(response));
            }
            businessData = signedAttributes.getEncoded(ASN1Encoding.DER);
        }

        // 验证签名
        if (!auditSignService.verifySign(keyAlg, degistAlg, certInfo.getPublicKey(), businessData, signData)) {
            //验签失败
            if (logger.isDebugEnabled()) {
                logger.debug("通用审计验签失败，原因：验证管理员操作签名失败");
            }
            return CoreResult.failure(auditSignService.getVerifySignFailError(response));
        }
        // The advices read this info as the caller's key algorithm.
        return CoreResult.success(keyAlg);
    }

    /**
     * 按照协议格式：[url+参数列表（升序）+请求时间]
     */
    @SuppressWarnings("unchecked")
    private byte[] constructBusinessData(ContentCachingRequestWrapper request, String timestamp) throws JSONException, UnsupportedEncodingException {
        // Builds the canonical signed text: the URI, then the query values ordered by key, then
        // either the form values or the JSON body values ordered by key, then the timestamp. Keys
        // themselves are never included. For example, /a/list with query pageSize=6&pageNum=1, no
        // body and timestamp 123 gives /a/list16123, which is then URL-encoded to
        // %2Fa%2Flist16123.
        StringBuilder content = new StringBuilder();
        String tempContent;

        // 1. 添加URI
        //URI：请求路径，不含QueryString参数
        content.append(request.getRequestURI());// eg.URI: /pki-auth/log/audit/list

        // 2. 添加QueryString的value【value按照key升序排列】
        String queryString = request.getQueryString();// eg.QueryString: pageNum=1&pageSize=6
        if (StringUtils.isNotBlank(queryString)) {
            if (logger.isDebugEnabled()) {
                logger.debug("通用审计请求QueryString参数：{}", queryString);
            }
            // StringUtils.split drops empty tokens, so a=1&&b=2 still yields two pairs.
            String[] queryArray = StringUtils.split(queryString, "&");//将参数字符串用&分割成数组
            if (null != queryArray && queryArray.length > 0) {
                // queryString参数 存入map中，在将其升序排列
                Map<String, Object> queryParams = new HashMap<>();
                String[] keyAndValue = null;
                String keyValue = null;
                for (int i = 0; i < queryArray.length; i++) {
                    keyValue = queryArray[i];//eg.keyValue: pageNum=1
                    if (StringUtils.isNotBlank(keyValue)) {
                        // The split happens at every "=" and empty tokens are dropped. So k=a=b
                        // keeps only a, k==v keeps v, and =v becomes key v with an empty value.
                        keyAndValue = StringUtils.split(keyValue, "=");//将键值对用=分割成数组
                        // A key with no value contributes an empty string. A "_" key that has a
                        // value is skipped entirely.
                        if (keyAndValue.length < 2)
                            queryParams.put(keyAndValue[0], "");
                        else {
                            if (!"_".equals(keyAndValue[0])) {
                                // Values are URL-decoded as UTF-8. When a key repeats, the last
                                // value wins because put overwrites.
                                queryParams.put(keyAndValue[0], URLDecoder.decode(keyAndValue[1], "UTF-8"));
                            }
                        }
                    }
                }

                List<String> queryStringKeys = new ArrayList<String>(queryParams.keySet());
                // Natural String order is case-sensitive, so uppercase keys sort before lowercase
                // ones.
                Collections.sort(queryStringKeys);//升序排列
                for (String key : queryStringKeys) {
                    content.append(queryParams.get(key).toString());
                }
            }
        }

        //3.1 添加form表单提交的参数的value【value按照key升序排列】  eg.Content-Type：multipart/form-data
        if (StringUtils.isNotBlank(request.getContentType()) && request.getContentType().indexOf("multipart/form-data") != -1) {
            Map<String, String> params = new HashMap<>();
            Enumeration<String> parameterNames = request.getParameterNames();
            while (parameterNames.hasMoreElements()) {
                String paramterKey = parameterNames.nextElement();
                String paramterValue = request.getParameter(paramterKey);
                // Blank values and the literal text null, in any case, are dropped. Only the first
                // value of a repeated parameter is read.
                if (StringUtils.isNotBlank(paramterValue) && !"null".equalsIgnoreCase(paramterValue)) {
                    params.put(paramterKey, paramterValue);
                }
            }

            if (logger.isDebugEnabled()) {
                logger.debug("通用审计请求form表单参数：{}", params);
            }

            List<String> keys = new ArrayList<String>(params.keySet());
            Collections.sort(keys);
            String value = null;
            for (String key : keys) {
                value = params.get(key);
                if (StringUtils.isNotBlank(value)) {
                    content.append(value);
                }
            }
        }
        //3.2 添加请求参数的value【按照key升序排列】 eg.Content-Type：application/json
        else {
            // Used for every non-multipart request, including ones with no content type. An empty
            // cached body contributes nothing.
            byte[] body = request.getContentAsByteArray();
            if (body.length > 0) {//有请求体
                //先转为HashMap
                Map<String, Object> reqData = JsonMapper.alwaysMapper().fromJson(body, new TypeReference<Map<String, Object>>() {
                });
                if (logger.isDebugEnabled()) {
                    logger.debug("通用审计请求参数：{}", new String(body));//debug下输出数据
                }

                //将HashMap按key升序排列
                List<String> keys = new ArrayList<String>(reqData.keySet());
                Collections.sort(keys);
                Object object = null;
                String item = null;
                for (String key : keys) {
                    object = reqData.get(key);
                    if (null != object) {
                        // Each value is re-serialized to JSON. Numbers and booleans appear as
                        // their JSON text, and nested objects or arrays appear as compact JSON.
                        // For example, {"b":"x","a":1} contributes 1x. Null values and empty
                        // strings are skipped.
                        item = JsonMapper.alwaysMapper().toJson(object);//再转JSON
                        if (!StringUtils.isBlank(item) && !"\"\"".equals(item)) {
                            if (item.startsWith("\"")) {//有双引号 - 去除
                                // Strips only the outer quotes of a string value; escaped quotes
                                // inside stay as \" until step 5 turns them into plain quotes.
                                item = item.substring(1, item.length() - 1);
                            }
                            content.append(item);
                        }
                    }
                }
            }
        }
        //4 添加时间戳
        content.append(timestamp);

        //5. 去除参数中多余的回车、换行、空格、空格(特殊字符)，且进行URLEncoder编码
        tempContent = content.toString().replace(" ", "")
                .replace("\r", "")
                .replace("\\r", "")
                .replace("\n", "")
                .replace("\\n", "")
                .replace("\\\"", "\"");
        // Form-style encoding keeps letters, digits and . - * _ unchanged and percent-encodes
        // every other UTF-8 byte.
        tempContent = URLEncoder.encode(tempContent, "UTF-8");

        if (logger.isDebugEnabled()) {
            logger.debug("通用审计验签原文：{}", tempContent);
        }

        //6 获取字节数组 - 返回原文
        return tempContent.getBytes();
    }

}
