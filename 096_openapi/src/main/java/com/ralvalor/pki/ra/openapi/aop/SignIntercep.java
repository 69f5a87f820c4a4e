/*
 * Runtime-retained method marker that RaSdkInterceptAspect uses to select methods for signature
 * checking.
 */
package com.ralvalor.pki.ra.openapi.aop;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>
 *     sdk拦截器
 * </p>
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface SignIntercep {
    String value() default "";
}
