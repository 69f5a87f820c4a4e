/*
 * Authenticates callers of every method in the v1 open-API controllers, skipping methods whose
 * names end in Test, before letting the call run. The advice reads the sn, sign and time headers
 * and rejects requests whose time falls outside a configured window. It then rebuilds the signed
 * text from the URI for GET requests or from the cached body otherwise, and looks up the RA by sn.
 * It checks the remote IP against that RA's list and verifies the signature with the RA server
 * certificate's public key. Each failed check writes an error response and returns it instead of
 * proceeding.
 */
package com.ralvalor.pki.ca.openapi.api.aop;

import com.ralvalor.pki.ca.certmanager.dao.models.ManageCertDataDO;
import com.ralvalor.pki.ca.core.ca.util.gm.cert.CertUtil;
import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.exception.ServiceException;
import com.ralvalor.pki.ca.openapi.service.v1.IRAOpenApiService;
import com.ralvalor.pki.ca.openapi.service.v1.bean.RAinfoRep;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.util.Strings;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.PropertySource;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.util.ContentCachingRequestWrapper;

/**
 * @Description : 暴露api验签的aop
 *
 */
@PropertySource(value = {"classpath:extendedkeyusage.properties"})
@Component
@Aspect
@Order(1)
public class CAOpenApiAspect {

    private Logger logger = LoggerFactory.getLogger(getClass());

    // Matches methods of classes directly in the v1 package only; a method ending in Test is
    // excluded even if it is a normal endpoint.
    @Pointcut("execution(* com.ralvalor.pki.ca.openapi.api.v1.*.*(..)) && !execution(* com.ralvalor.pki.ca.openapi.api.v1.*.*Test(..))")
    public void excutePointCut(){}



    // Compared with request.getMethod(), so any other method, such as POST or PUT, is verified
    // against the request body.
    private static String REQ_MEHTOD_GET = "GET";

    @Autowired
    private IRAOpenApiService RAOpenApiService;

    // Skew allowance in minutes, converted to milliseconds in the advice; for example, 5 gives
    // 300000 ms.
    @Value("${ca-openapi.response.overtime}")
    private int openApiRespOverTime;

    @Around("excutePointCut()")
    public Object doAroundAdvice(ProceedingJoinPoint proceedingJoinPoint) throws Throwable {
        logger.debug("opeanapi请求拦截方法开始执行=====");

        // 请求
        ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        // The request must already be wrapped, and either this wrapper or the request it wraps
        // must be a ContentCachingRequestWrapper, or these casts throw.
        HttpServletRequestWrapper requestWrapper = (HttpServletRequestWrapper) servletRequestAttributes.getRequest();
        HttpServletResponse response = servletRequestAttributes.getResponse();

        ContentCachingRequestWrapper request = null;

        // Only one wrapper layer is unwrapped; a caching wrapper buried deeper is not found.
        if (!(requestWrapper instanceof ContentCachingRequestWrapper)) {
            request = (ContentCachingRequestWrapper) requestWrapper.getRequest();
        } else {
            request = (ContentCachingRequestWrapper) requestWrapper;
        }

        String reqSN = request.getHeader("sn");
        String reqSign = request.getHeader("sign");
        String reqTime = request.getHeader("time");
        String reqIpAddr = request.getRemoteAddr();



        // All three headers are required; if any is blank, the request is refused with
        // MISSING_REQUIRED_PARAMETERS before any lookup.
        if(!StringUtils.isBlank(reqSN)
                &&!StringUtils.isBlank(reqSign)&&!StringUtils.isBlank(reqTime)){
            String method = request.getMethod();
            // The time header is epoch milliseconds; non-numeric text throws NumberFormatException
            // out of the advice.
            Long time = Long.valueOf(reqTime);
            long minusTime = System.currentTimeMillis() - time;
            // 允许的时间偏差，单位为分钟
            long tmpOffsetTime = (long)60*1000*openApiRespOverTime;
            // Absolute value rejects both clocks that are behind and clocks that are ahead; with 5
            // minutes allowed, a client 6 minutes behind gives 360000 > 300000 and is rejected.
            if(Math.abs(minusTime) > tmpOffsetTime) {
                logger.error("openapi接口调用失败，客户端时间与服务器时间不一致，系统时间：[{}],请求时间：[{}]",System.currentTimeMillis(),time);
                return ErrorEnum.CLIENT_TIME_AND_SERVER_DISACCORD.resp(response);
            }

            //需要验签的原文
            String signSrcData=null;

            //根据不同请求获取sign
            if(REQ_MEHTOD_GET.equals(method)){
                String uri = request.getRequestURI();
                logger.debug("openapi接口调用uri地址：[{}]",uri);
                logger.debug("reqSN:{}",reqSN);
                logger.debug("time:{}",time);
                logger.debug("uri:{}",uri);
                signSrcData = OpenApiReqSignDataUtil.buildGetReqSignData(reqSN, reqTime,uri);
            } else {
                // A ContentCachingRequestWrapper only returns bytes that have already been read
                // through it, so the body must have been consumed before this advice runs.
                byte[] bodyData = request.getContentAsByteArray();
                logger.debug("reqSN："+reqSN);
                logger.debug("time："+time);
                logger.debug("bodyData："+Base64.toBase64String(bodyData));

                signSrcData = OpenApiReqSignDataUtil.buildPostReqSignData(reqSN, reqTime,bodyData);
            }

            logger.debug("openapi组装请求签名数据原文："+signSrcData);
            logger.debug("openapi接收的sign："+reqSign);

            RAinfoRep raInfoBySN=null;
            try{
                // A ServiceException here is reported as RA_INFO_NOT_EXIST rather than propagated.
                raInfoBySN = RAOpenApiService.getRAInfoBySN(reqSN);
            } catch (ServiceException e) {
                logger.error("ca-openapiAOP查询RA信息异常，",e);
                return ErrorEnum.RA_INFO_NOT_EXIST.resp(response);
            }

            // Stored before the IP and signature checks, so the attribute is set even on requests
            // that are later refused.
            request.setAttribute("raInfo", raInfoBySN);

            //ip验证
            String multiIpString = raInfoBySN.getIp();
            // Entries are matched as exact strings, so spaces around commas in the stored list
            // would stop an address from matching.
            String[] ipArray = multiIpString.split(",");
            List<String> ipList = Arrays.asList(ipArray);
            if(!ipList.contains(reqIpAddr)){
                logger.error("openapi接口调用失败，请求IP地址错误,请求的IP地址为[{}],当前RA["+raInfoBySN.getName()+"]的IP地址为[{}]", reqIpAddr, ipList.toString());
                return ErrorEnum.UNAUTHORIZED_REQUEST.resp(response);
            }

            //签名验证
            Result verifySignResult = verifySign(reqSN, reqSign,signSrcData);
            if(!verifySignResult.isSuccess()){
                // A failed Result carries the ErrorEnum that writes its own response.
                return verifySignResult.getError().resp(response);
            } else {
                // The target method runs only after the time, RA lookup, IP and signature checks
                // all pass.
                return proceedingJoinPoint.proceed();
            }
        } else {
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(response);
        }
    }

    // Loads the RA server certificate by sn, rejects it if expired, then verifies the signature;
    // both signSrcData and sign are Base64-decoded, so the request-building utilities and the
    // client must produce Base64 text.
    private Result verifySign(String reqSN, String sign,String signSrcData) throws IOException {


        Result result = null;
        try {
            // A ServiceException is logged and swallowed, leaving result null, which maps to
            // GET_RA_SERVICE_CERT_ERROR below.
            result = RAOpenApiService.getRaServerCertByRaId(reqSN);
        } catch (ServiceException e) {
            logger.error("查询ra服务器证书异常，", e);
        }

        if(null == result) {
            logger.error("查询ra服务器证书异常，结果为空");
            return Result.failure(ErrorEnum.GET_RA_SERVICE_CERT_ERROR);
        } else if (null != result && !result.isSuccess()) {
            // An unsuccessful lookup result is returned unchanged, keeping the service's own
            // error.
            return result ;
        }

        ManageCertDataDO manageCertDataDO = (ManageCertDataDO)result.getInfo();

        if(null != manageCertDataDO && !StringUtils.isBlank(manageCertDataDO.getData())) {

            X509Certificate raServerCert = CertUtil.getCertFromStr(manageCertDataDO.getData());

            // 校验证书有效期
            if(raServerCert.getNotAfter().before(new Date())) {
                logger.error("ra服务器证书已过期,sn=[{}]", raServerCert.getSerialNumber());
                return Result.failure(ErrorEnum.CERT_ISSUE_STATUE_EXPIRED);
            }

            // The algorithm name comes from the certificate's own signature algorithm and is
            // paired with the certificate's public key.
            if(!RAOpenApiService.verifySign(raServerCert.getSigAlgName(),raServerCert.getPublicKey(), Base64.decode(signSrcData),Base64.decode(sign))){

                // Diagnostic output on failure, ending with the hex of the raw public key bits
                // taken from SubjectPublicKeyInfo.
                logger.info("raServerCertSn:"+reqSN);
                logger.info("Base64.decode(signSrcData):"+Base64.decode(signSrcData));
                logger.info("Base64.decode(sign):"+Base64.decode(sign));
                logger.info("publickeyStr:"+raServerCert.getPublicKey().toString());
                SubjectPublicKeyInfo subPubKeyInfo = SubjectPublicKeyInfo.getInstance(raServerCert.getPublicKey().getEncoded());
                logger.info("publickey:"+ Strings.fromByteArray(Hex.encode(subPubKeyInfo.getPublicKeyData().getBytes())));
                logger.error("openapi签名数据验签失败");
                return Result.failure(ErrorEnum.VERIFY_SERVER_CERT_SIGN_FAIL);
            }
            logger.debug("openapi签名验签通过，sn=[{}]，sign=[{}]", reqSN, sign);
            return Result.success();
        }else {
            // Reached when the lookup succeeded but returned no certificate or blank certificate
            // data.
            return Result.failure(ErrorEnum.CERT_DATA_NOT_EXIST);
        }
    }
}
