/*
 * Unwraps Result values returned by every public controller method. A failed Result becomes the
 * response its ErrorEnum produces, a successful one is replaced by its info payload, and any other
 * return value passes through unchanged. @Order(0) sets its place among other ordered aspects on
 * the same methods.
 */
package com.ralvalor.pki.aop;

import com.ralvalor.pki.common.bean.Result;

import javax.servlet.http.HttpServletResponse;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * controller请求响应数据解析
 *
 */
@Component
@Aspect
@Order(0)
public class ResultAspect {

    @Pointcut(value = "execution(public * com.ralvalor.pki.controller..*.*(..))")
    public void pointCut() {
    }

    @Around(value = "pointCut()")
    public Object parseResult(ProceedingJoinPoint point) throws Throwable {
        // The controller runs first; its exceptions propagate, since nothing here catches them.
        Object object = point.proceed();

        if (object instanceof Result) {
            Result result = (Result) object;
            // 封装失败返回结果
            if (!result.isSuccess()) {
                ServletRequestAttributes servletRequestAttributes =
                        (ServletRequestAttributes) RequestContextHolder.currentRequestAttributes();
                // 获取reponse
                HttpServletResponse response = servletRequestAttributes.getResponse();

                // The response comes from the current thread's request context, so this needs an
                // active web request.
                return result.getErrorEnum().resp(response);
            } else {
                // 返回成功结果，不需要封装
                return result.getInfo();
            }

        }
        return object;
    }
}
