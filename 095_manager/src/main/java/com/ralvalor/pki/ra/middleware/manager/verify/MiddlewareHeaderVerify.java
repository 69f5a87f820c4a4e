package com.ralvalor.pki.ra.middleware.manager.verify;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * @Description: 中间件请求头验签：标注的控制层方法在执行前验证请求头签名（HeaderVerifyAspect）
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface MiddlewareHeaderVerify {
}
