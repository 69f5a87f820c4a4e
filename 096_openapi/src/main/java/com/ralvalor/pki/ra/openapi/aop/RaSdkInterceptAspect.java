/*
 * Around advice that authenticates signed SDK requests before a method marked with SignIntercep
 * runs. It reads the request path, the cached body and the signing headers, then rejects the call
 * if the required headers are missing or the timestamp is too old. Next it looks up the caller's
 * certificate by system flag and signing serial number and verifies the signature over path plus
 * body. Any rejection sets HTTP status 400 and returns an ErrorMsg instead of calling the method.
 * On success the verified system flag is put into any SystemFlagBean argument, and the method
 * proceeds with those arguments.
 */
package com.ralvalor.pki.ra.openapi.aop;

import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.commonenum.ReqAttributeEnum;
import com.ralvalor.pki.ra.core.util.SignUtils;
import com.ralvalor.pki.ra.core.util.cert.CertUtils;
import com.ralvalor.pki.ra.core.util.params.CheckUtils;
import com.ralvalor.pki.ra.manager.dao.CustomerDao;
import com.ralvalor.pki.ra.openapi.bean.SystemFlagBean;
import com.ralvalor.pki.ra.service.manager.certapply.bean.ErrorMsg;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.PublicKey;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.util.ContentCachingRequestWrapper;

/**
 * <p>
 *     ra-sdk拦截器
 * </p>
 */

@Component
@Aspect
public class RaSdkInterceptAspect {
    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Source of client certificates, looked up by system flag and signing serial number.
     */
    @Autowired
    private CustomerDao customerDao;
    /**
     * Allowed request age in minutes, held as text and parsed on every check; a non-numeric value
     * makes checkOverTime throw NumberFormatException.
     */
    @Value("${ra-openapi.response.overtime}")
    private String OverTime;
    /**
     * Selects each method annotated with SignIntercep; the empty body is required because a
     * pointcut carries only its expression.
     */
    @Pointcut("@annotation(SignIntercep)")
    public void pointcut(){};

    @Around("pointcut()")
    public Object signIntercept(ProceedingJoinPoint proceedingJoinPoint) throws Throwable{
        logger.debug("a-openapi-normal---------------------开始拦截到RA-SDK的请求");
        // currentRequestAttributes throws IllegalStateException when no request is bound to the
        // thread, so this advice works only for calls made while handling a web request.
        ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes) RequestContextHolder.currentRequestAttributes();
        HttpServletRequest request = servletRequestAttributes.getRequest();
        HttpServletResponse response = servletRequestAttributes.getResponse();

        //获取body，返回String
        HttpServletRequestWrapper httpRequestWrapper = (HttpServletRequestWrapper) request;
        ContentCachingRequestWrapper requestWrapper;
        // The request must be a ContentCachingRequestWrapper or a wrapper directly around one;
        // anything else makes these casts throw ClassCastException.
        if (httpRequestWrapper instanceof ContentCachingRequestWrapper) {
            requestWrapper = (ContentCachingRequestWrapper) httpRequestWrapper;
        } else {
            requestWrapper = (ContentCachingRequestWrapper) httpRequestWrapper.getRequest();
        }
        // The caching wrapper returns only the bytes already read through it, so the body must
        // have been consumed before this advice for the signed text to include it.
        String body = new String(requestWrapper.getContentAsByteArray(), StandardCharsets.UTF_8);

        //验签参数
        String systemFlag = request.getHeader(ReqAttributeEnum.SYSTEM_FLAG.name);
        String signValue = request.getHeader(ReqAttributeEnum.SING_VALUE.name);
        String timestamp = request.getHeader(ReqAttributeEnum.TIMESTAMP.name);
        String signAlg = request.getHeader(ReqAttributeEnum.SIGN_ALG.name);
        String signSn = request.getHeader(ReqAttributeEnum.SIGN_SN.name);
        //请求路径
        String url = URLDecoder.decode(request.getRequestURI(), "UTF-8");
        logger.debug("请求地址,url:[{}]",url);
        logger.debug("验签参数，systemFlag:[{}],sign:[{}],timestamp:[{}],signAlg:[{}],signSn:[{}]", systemFlag, signValue, timestamp, signAlg, signSn);
        logger.debug("请求body:[{}]", body);

        // Only these three headers are required here; any of them null or empty per CheckUtils
        // ends the call with ILLEGAL_REQUEST_PARAMETER.
        if (!CheckUtils.checkParamsNotNull(systemFlag,signValue,timestamp)){
            logger.error("缺少必要参数");
            response.setStatus(400);
            return getErrorResult(ErrorEnum.ILLEGAL_REQUEST_PARAMETER);
        }

        //判断请求是否超时
        if (checkOverTime(request.getHeader(ReqAttributeEnum.TIMESTAMP.name))) {
            logger.error("sdk响应超时");
            response.setStatus(400);
            return getErrorResult(ErrorEnum.RA_SDK_REQUEST_TIMEOUT);
        }

        /******验签*****/
        //原文 = 请求路径 + 请求的payload
        String source  = url.replace("/ra-web","") + body;
        //验签 1.根据系统标识获取客户端证书  2.验签
        String certStr = null;
        // The signed text is the decoded path with every "/ra-web" removed, followed by the body;
        // for example, URI /ra-web/v1/user with body {} gives /v1/user{}. Any exception from the
        // lookup is reported as NORMAL_CERT_IS_NOT_EXIST.
        try {
            certStr = customerDao.getSysCertBySystemFlagAndSn(systemFlag,signSn);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("正常状态的该系统证书不存在=========：systemFlag:[{}],signSn:[{}]", systemFlag,signSn);
            logger.error("================== " + e.getMessage());
            response.setStatus(400);
            return getErrorResult(ErrorEnum.NORMAL_CERT_IS_NOT_EXIST);
        }
        // The stored certificate text is parsed and its public key is used with the algorithm
        // named in the signAlg header.
        PublicKey key = CertUtils.getCertFromStr(certStr).getPublicKey();
        // A signature that does not match the path-plus-body text is reported as
        // REQUEST_BODY_AND_SIGN_BODY_DISACCORD.
        if (!SignUtils.verify(signAlg,key,source,signValue)){
            logger.error("sdk请求验签失败");
            logger.debug("signSn:[{}]",signSn);
            logger.debug("source:[{}]",source);
            logger.debug("sign:[{}]",signValue);
            response.setStatus(400);
            return getErrorResult(ErrorEnum.REQUEST_BODY_AND_SIGN_BODY_DISACCORD);
        }
        SystemFlagBean systemFlagBean = new SystemFlagBean();
        systemFlagBean.setSystemFlag(systemFlag);
        Object[] args = proceedingJoinPoint.getArgs();
        // Only non-null arguments whose exact class is SystemFlagBean are replaced, so subclasses
        // and null arguments are passed through unchanged.
        for (int i = 0; i < args.length; i++){
            if (null != args[i] && args[i].getClass() == SystemFlagBean.class){
                args[i] = systemFlagBean;
            }
        }
        //将systerFlagBean传递给Controller方法的入参
        return proceedingJoinPoint.proceed(args);
    }

    /**
     * Stand-alone check that verifies one fixed signature over a fixed path-plus-body string with
     * a fixed certificate's public key and prints true or false; the aspect does not call it.
     */
    public static void main(String[] args) throws Exception{
        String certStr = "-----BEGIN CERTIFICATE-----\n" + "MIIDFTCCArqgAwIBAgIEEAAAVzAKBggqgRzPVQGDdTA2MQswCQYDVQQGEwJDTjEXMBUGA1UECgwOQ2FzY29UZXN0U3ViQ2ExDjAMBgNVBAMMBXN1YkNhMB4XDTE5MTIyNzA4NTIwMVoXDTQ5MTIwOTA4NTIwMVowRzELMAkGA1UEBhMCQ04xFzAVBgNVBAoMDkNhc2NvVGVzdFN1YkNhMRAwDgYDVQQDDAdjYXNjb1JhMQ0wCwYDVQQDDAR0ZXN0MFkwEwYHKoZIzj0CAQYIKoEcz1UBgi0DQgAEpQbDwI+iNJTDhy4m+avytsJuWDREOrgT3B3bcU7CGr1MZaNW+O1bEQR8jFvBHx6rMSMEXxG76TvtcrG7CMyzVaOCAaMwggGfMA4GA1UdDwEB/wQEAwIDODCBgAYDVR0uBHkwdzB1oHOgcYZvbGRhcDovLzExLjEyLjEwNy4xMDA6Mzg5L089Q2FzY29UZXN0Q0EsQz1DTi9jbj1jcmwwLG89c3ViQ2FDUkwsTz1DYXNjb1Rlc3RTdWJDYSxDPUNOP2RlbHRhUmV2b2NhdGlvbkxpc3Q7YmluYXJ5MGIGA1UdIwRbMFmAFDm5j5xeORqC9a8JXnE9PgGg4T3coTukOTA3MQswCQYDVQQGEwJDTjEUMBIGA1UECgwLQ2FzY29UZXN0Q0ExEjAQBgNVBAMMCWNhc2NvUm9vdIIEEAAADTCBhgYDVR0fBH8wfTB7oHmgd4Z1bGRhcDovLzExLjEyLjEwNy4xMDA6Mzg5L089Q2FzY29UZXN0Q0EsQz1DTi9jbj1jcmwwLG89c3ViQ2FDUkwsTz1DYXNjb1Rlc3RTdWJDYSxDPUNOP2NlcnRpZmljYXRlUmV2b2NhdGlvbkxpc3Q7YmluYXJ5MB0GA1UdDgQWBBSmbACtC8srsgw6myJAJbzWVsPJyDAKBggqgRzPVQGDdQNJADBGAiEA1ZSIxxNZNPwGGYmLuprYgYQEpsSsf9+j7Bo7l2Qs4qsCIQD6TNQjRFiaqVnMONGRL+zO+eG9OWhei9fiDku9Q1yrOg==\n" + "-----END CERTIFICATE-----";
        String signAlg = "1.2.156.10197.1.501";
        PublicKey key = CertUtils.getCertFromStr(certStr).getPublicKey();
        String sourceData = "/v1/ra-openapi/user/1{\"personUser\":{\"licenseNumber\":\"TldTest\",\"licenseType\":1,\"personName\":\"jiekouTest\",\"sex\":1,\"status\":0}}";
        String signValue = "MEYCIQDNef3Y4lvs6/OFOp+DY0/Z2W/mXEf7O3ud6BfVTTiL8gIhAIm6BlEoIwEkGyBgF6ci7M+LGZRZRRtFKV2sz5PpOJKr";
        boolean verity = SignUtils.verify(signAlg,key,sourceData,signValue);
        System.out.println(verity);
    }

    /**
     * 判断当前请求是否超时
     * @param timeStamp ra-sdk的请求时间戳
     * @return
     */
    private boolean checkOverTime(String timeStamp){
        //ra-sdk的请求时间戳
        long reqTime;
        try {
            // An unparsable or missing timestamp counts as timed out, so the caller rejects the
            // request.
            reqTime = Long.parseLong(timeStamp);
        } catch (NumberFormatException e) {
            return true;
        }
        //获取当前时间的时间戳
        long currentTime = System.currentTimeMillis();
        //超时时间
        long overTime = Integer.parseInt(OverTime) * 60 * 1000;
        // With OverTime "5" the limit is 5*60*1000 = 300000 ms; a timestamp 300001 ms old is
        // rejected, while one exactly 300000 ms old passes.
        if ( (currentTime - reqTime) > overTime ){
            return true;
        }
        return false;
    }

    /**
     * 获取流数据
     * @param reader
     * @return
     */
    private String read(Reader reader) {
        // Copies the reader in 4096-character chunks until read returns -1, then wraps any
        // IOException in an unchecked IllegalStateException.
        try {
            StringWriter writer = new StringWriter();
            char[] buffer = new char[4096];
            int n;
            while (-1 != (n = reader.read(buffer))) {
                writer.write(buffer, 0, n);
            }
            return writer.toString();
        }catch (IOException e){
            throw new IllegalStateException("获取body字符串失败", e);
        }

    }

    /**
     * The advice returns this in place of the intercepted method's result, carrying the enum's
     * code and description.
     */
    private Object getErrorResult(ErrorEnum errorEnum) {
        ErrorMsg errorMsg = new ErrorMsg();
        errorMsg.setErrorCode(errorEnum.code);
        errorMsg.setErrorMsg(errorEnum.desc);
        return errorMsg;
    }
}
