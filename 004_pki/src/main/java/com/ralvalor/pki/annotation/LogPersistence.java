/*
 * Annotation for classes or methods that carries an operation-log type and an optional
 * description.
 */
package com.ralvalor.pki.annotation;

import com.ralvalor.pki.vo.log.OperateLogTypeEnum;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface LogPersistence {

    // This has no default, so every use of the annotation must supply a log type.
    OperateLogTypeEnum logType();

    String desc() default "";
}
