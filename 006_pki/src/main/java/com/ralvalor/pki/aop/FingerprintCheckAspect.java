/*
 * Checks a fingerprint that the client sends with the request before a controller method runs. It
 * builds a source string from three parts in order: the decoded request URI, a middle part chosen
 * by Content-Type, and the timestamp header. It hashes that string with SHA-256 and compares the
 * lowercase hex with the fingerprint header. A missing header, a missing or unsupported
 * Content-Type, or a mismatch returns an ErrorEnum response instead of calling the controller. The
 * JSON branch needs the request to be wrapped in a ContentCachingRequestWrapper whose cache
 * already holds the body.
 */
package com.ralvalor.pki.aop;

import com.ralvalor.pki.common.enums.ErrorEnum;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.crypto.hash.Sha256Hash;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.util.ContentCachingRequestWrapper;
import org.springframework.web.util.WebUtils;

/**
 * 请求指纹校验
 */
public class FingerprintCheckAspect {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Matches every public method of every class in the controller package and its subpackages.
     */
    @Pointcut(value = "execution(public * com.ralvalor.pki.controller..*.*(..))")
    public void pointcut() {
    }

    /**
     * hash对象需要包含的内容如下：
     *
     * requestUri
     * timestamp
     *
     *
     * form表单：hash=requestUri+所有请求参数拼接（参数名字典序{name&pwd}）+timestamp
     * json：hash=requestUri+json串+timestamp
     * multipart/form-data类型，请求参数字典序拼接
     *
     * @param point
     * @return
     */
    @Around("pointcut()")
    public Object check(ProceedingJoinPoint point) throws Throwable {
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.currentRequestAttributes();

        HttpServletRequest request = attributes.getRequest();

        HttpServletResponse response = attributes.getResponse();

        String fp = request.getHeader("fingerprint");

        String timeStamp = request.getHeader("timestamp");

        // isBlank also treats whitespace-only headers as missing.
        if (StringUtils.isBlank(fp) || StringUtils.isBlank(timeStamp)) {

            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(response);
        }

        StringBuilder stringBuilder = new StringBuilder();
        // The path is decoded so that it matches the client's plain text, e.g. "/a%20b" is hashed
        // as "/a b".
        stringBuilder.append(URLDecoder.decode(request.getRequestURI(), "UTF-8"));

        String contentType = request.getContentType();
        // A request without a Content-Type header is rejected before any parameter parsing.
        if (null == contentType) {

            return ErrorEnum.MISSING_CONTENT_TYPE.resp(response);
        }

        // Holds the middle part of the source; it stays empty when there are no parameters.
        StringBuilder content = new StringBuilder("");
        // Stays null in the JSON branch and when there is no query string, so the sorted-parameter
        // step below is skipped.
        Map<String, String> paramMap = null;
        // contains() also matches values with a suffix such as "; charset=UTF-8".
        if (contentType.contains("application/x-www-form-urlencoded")) {
            // Parameters come from the query string, which is decoded as a whole before splitting,
            // so an encoded '&' or '=' inside a value acts as a separator.
            String parameterStr = request.getQueryString();
            if (null != parameterStr) {
                parameterStr = URLDecoder.decode(parameterStr, "UTF-8");
                String[] params = parameterStr.split("&");
                if (null == params || params.length >= 1){
                    paramMap = new HashMap<>();
                    for (String param : params){

                        String[] temp = param.split("=");
                        // 忽略 _ 参数
                        if(temp[0].equals("_")){

                            // The "_" parameter is left out of the hash.
                            continue;
                        }
                        if (temp.length == 2) {

                            // With duplicate names, the later value replaces the earlier one.
                            paramMap.put(temp[0], temp[1]);
                        } else if (temp.length == 1){

                            // A bare name such as "flag" is hashed with an empty value.
                            paramMap.put(temp[0], "");
                        } else {
                            // With more than one '=', the pieces after the name are joined with
                            // nothing between them, e.g. "a=b=c" stores a -> "bc".
                            StringBuilder sb = new StringBuilder();

                            for (int i = 1; i < temp.length; i++){

                                sb.append(temp[i]);
                            }
                            paramMap.put(temp[0], sb.toString());
                        }
                    }
                }
            }
        } else if (contentType.contains("multipart/form-data")) {

            // Only the first value of each name is read, and values that are blank or equal to
            // "null" in any case are left out.
            Enumeration<String> enumeration =  request.getParameterNames();
            paramMap = new HashMap<>();

            while(enumeration.hasMoreElements()) {
                String nextKey = enumeration.nextElement();
                String value = request.getParameter(nextKey);
                if (StringUtils.isNotBlank(value) && !value.equalsIgnoreCase("null")) {
                    paramMap.put(nextKey,value);
                }
            }
        } else if (contentType.contains("application/json")) {

            ContentCachingRequestWrapper requestWrapper = WebUtils.getNativeRequest(request, ContentCachingRequestWrapper.class);
            // json格式把整体字符串加到hash原文中
            content.append(new String(requestWrapper.getContentAsByteArray()));
        } else {
            // Any other Content-Type is refused.
            logger.error("不支持的请求类型Content-Type:{}", contentType);
            return ErrorEnum.REQUEST_METHOD_NOT_SUPPORTED.resp(response);
        }

        // 如果不为空，将请求参数hash进去
        if (null != paramMap){

            List<String> keys = new ArrayList<>(paramMap.keySet());
            // Keys are sorted in natural String order, e.g. {pwd=1, name=x} appends "namexpwd1".
            Collections.sort(keys);

            for (String key : keys) {
                content.append(key).append(paramMap.get(key));
            }
        }

        stringBuilder.append(content);
        // E.g. URI "/u", content "namexpwd1" and timestamp "123" give the source "/unamexpwd1123".
        stringBuilder.append(timeStamp);

        logger.debug("hash原文[{}]", stringBuilder.toString());
        // Gives 64 lowercase hex characters; the comparison below is case-sensitive, so the client
        // must send lowercase.
        String hash = new Sha256Hash(stringBuilder.toString()).toHex().toLowerCase();


        if (!fp.equals(hash)){
            logger.error("请求原文数据遭到篡改！！,source:[{}],hash[{}]", stringBuilder.toString(), fp);
            return ErrorEnum.REQUEST_CONTENT_IS_ALTERED.resp(response);
        }

        // Reached only when the fingerprint matches.
        return point.proceed();
    }
}
