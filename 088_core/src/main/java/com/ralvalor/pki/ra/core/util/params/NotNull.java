/*
 * Declares a field constraint built on Bean Validation's NotNull and reported as a single
 * violation. No validator class is listed, so all checking comes from the composed constraint.
 */
package com.ralvalor.pki.ra.core.util.params;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;
import javax.validation.ReportAsSingleViolation;

/**
 * 标记必填的请求参数字段（@Validated 的请求体校验其不为null）
 */
@javax.validation.constraints.NotNull
@ReportAsSingleViolation
@Constraint(validatedBy = {})
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface NotNull {
    // Bean Validation expects every constraint annotation to have message, groups and payload
    // members. This default key resolves to the standard NotNull message text.
    String message() default "{javax.validation.constraints.NotNull.message}";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
