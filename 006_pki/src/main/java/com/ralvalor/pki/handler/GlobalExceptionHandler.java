/*
 * Turns exceptions escaping from controllers into error responses chosen from ErrorEnum constants.
 * Spring picks the handler whose declared exception type is closest in the hierarchy to the thrown
 * one, so the Exception handler only catches what no narrower handler matches. Every handler logs
 * the exception with its stack trace at error level, then returns what the matching constant's
 * resp method produces for the current response, which the rest-controller advice writes as the
 * response body.
 */
package com.ralvalor.pki.handler;

import com.ralvalor.pki.common.enums.ErrorEnum;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.TypeMismatchException;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.web.HttpMediaTypeNotSupportedException;
import org.springframework.web.HttpRequestMethodNotSupportedException;
import org.springframework.web.bind.MissingServletRequestParameterException;
import org.springframework.web.bind.ServletRequestBindingException;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

@RestControllerAdvice
public class GlobalExceptionHandler {

    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * 服务器内部异常
     * @param exception
     * @param resp
     * @return
     */
    @ExceptionHandler(Exception.class)
    public Object handleException(Exception exception, HttpServletResponse resp) {
        logger.error("全局异常捕获-服务器内部错误", exception);
        // Fallback for any exception type not claimed by the handlers below, for example a
        // NullPointerException thrown inside a service.
        return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
    }

    /**
     * 未接收到请求参数
     * @param exception
     * @param resp
     * @return
     */
    @ExceptionHandler(HttpMessageNotReadableException.class)
    public Object handleException(HttpMessageNotReadableException exception, HttpServletResponse resp) {
        logger.error("全局异常捕获-请求参数非法", exception);
        return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
    }

    /**
     * 请求参数类型不匹配 TypeMismatchException
     * @param exception
     * @param resp
     * @return
     */
    @ExceptionHandler(TypeMismatchException.class)
    public Object handleException(TypeMismatchException exception, HttpServletResponse resp) {
        // Covers failures converting a request value to the parameter's declared type, such as the
        // text abc sent where an int is expected.
        logger.error("全局异常捕获-请求参数非法", exception);
        return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
    }

    /**
     * 缺少请求参数 MissingServletRequestParameterException
     * @param exception
     * @param resp
     * @return
     */
    @ExceptionHandler(MissingServletRequestParameterException.class)
    public Object handleException(MissingServletRequestParameterException exception, HttpServletResponse resp) {
        // This exception subclasses ServletRequestBindingException, so Spring routes it here
        // rather than to the broader binding handler at the end; both reach the same error
        // constant.
        logger.error("全局异常捕获-请求参数非法", exception);
        return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
    }

    /**
     * 请求参数非法 IllegalArgumentException
     * @param exception
     * @param resp
     * @return
     */
    @ExceptionHandler(IllegalArgumentException.class)
    public Object handleException(IllegalArgumentException exception, HttpServletResponse resp) {
        // Catches IllegalArgumentException raised anywhere while a request is handled, including
        // from application code, not only from request binding.
        logger.error("全局异常捕获-请求参数非法", exception);
        return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
    }

    /**
     * 请求方法非法 HttpRequestMethodNotSupportedException
     * @param exception
     * @param resp
     * @return
     */
    @ExceptionHandler(HttpRequestMethodNotSupportedException.class)
    public Object handleException(HttpRequestMethodNotSupportedException exception, HttpServletResponse resp) {
        logger.error("全局异常捕获-请求方法不合法", exception);
        return ErrorEnum.REQUEST_METHOD_NOT_SUPPORTED.resp(resp);
    }

    /**
     * 请求媒体类型不支持 HttpMediaTypeNotSupportedException
     * @param exception
     * @param resp
     * @return
     */
    @ExceptionHandler(HttpMediaTypeNotSupportedException.class)
    public Object handleException(HttpMediaTypeNotSupportedException exception, HttpServletResponse resp) {
        logger.error("全局异常捕获-请求方法不合法", exception);
        return ErrorEnum.REQUEST_METHOD_NOT_SUPPORTED.resp(resp);
    }

    /**
     * ServletRequestBindingException
     * @param exception
     * @param resp
     * @return
     */
    @ExceptionHandler(ServletRequestBindingException.class)
    public Object handleException(ServletRequestBindingException exception, HttpServletResponse resp) {
        // Catches the remaining binding failures, such as a missing required header or path
        // variable.
        logger.error("全局异常捕获-请求参数非法", exception);
        return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
    }

}
