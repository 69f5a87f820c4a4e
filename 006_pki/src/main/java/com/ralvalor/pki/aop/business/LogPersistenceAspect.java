/*
 * Records an operation log for methods annotated with LogPersistence. The target method runs
 * first. A returned ResultWithLogContent is logged with its own success flag and content. A thrown
 * Exception is logged as a failure using the annotation's desc and then rethrown. Other return
 * values are not logged. The operator comes from OperatorUtil, or else from the result, and the
 * finished log goes to LogService. HIGHEST_PRECEDENCE places this advice outermost among ordered
 * advice on the same method.
 */
package com.ralvalor.pki.aop.business;

import com.ralvalor.pki.annotation.LogPersistence;
import com.ralvalor.pki.api.log.LogService;
import com.ralvalor.pki.common.bean.ResultWithLogContent;
import com.ralvalor.pki.common.util.IpUtils;
import com.ralvalor.pki.security.bean.Operator;
import com.ralvalor.pki.security.util.OperatorUtil;
import com.ralvalor.pki.vo.log.OperateLog;

import java.lang.reflect.Method;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * @className: LogPersistenceAspect
 * @description: 记录操作日志
 */
@Aspect
@Component
@Order(Ordered.HIGHEST_PRECEDENCE)
public class LogPersistenceAspect {
    private static final Logger logger = LoggerFactory.getLogger(LogPersistenceAspect.class);

    @Autowired
    private LogService logService;

    /**
     * 描述：定义切点
     */
    @Pointcut("@annotation(com.ralvalor.pki.annotation.LogPersistence)")
    public void pointCut() {
    }

    /**
     * 描述：保存操作日志
     *
     * @param joinPoint
     */
    @Around(value = "pointCut()")
    public Object logSave(ProceedingJoinPoint joinPoint) throws Throwable {
        try {
            Object obj = joinPoint.proceed();
            if (obj instanceof ResultWithLogContent) {
                this.saveOperateLog(joinPoint, (ResultWithLogContent) obj, false);
            }
            return obj;
        } catch (Exception e) {
            // Only Exception is caught, so Errors escape without a log entry; the original
            // exception is rethrown after logging.
            this.saveOperateLog(joinPoint, null, true);
            throw e;
        }
    }

    /**
     * 描述: 保存操作日志
     *
     * @param joinPoint
     * @param result
     *
     **/
    private void saveOperateLog(ProceedingJoinPoint joinPoint, ResultWithLogContent result, boolean exceptionFlag) {
        // Any failure while building or saving the log is caught and only written to the error
        // logger, so the method's own result or exception is unchanged.
        try {
            // 获取当前请求
            RequestAttributes ra = RequestContextHolder.getRequestAttributes();
            // With no request bound to the thread, ra is null and the failure ends in the catch
            // below, so nothing is recorded.
            ServletRequestAttributes sra = (ServletRequestAttributes) ra;
            HttpServletRequest request = sra.getRequest();

            Operator operator = OperatorUtil.getOperator();

            // After an exception, result is null, so the entry is skipped when no operator is
            // logged in.
            if (operator == null) {
                if (result == null || result.getOperator() == null) {
                    logger.error("记录操作日志失败，未获取到当前用户");
                    return;
                } else {
                    operator = result.getOperator();
                }
            }
            MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
            Method method = methodSignature.getMethod();
            LogPersistence logAnnotation = method.getAnnotation(LogPersistence.class);

            OperateLog.Builder logBuilder = new OperateLog.Builder(logAnnotation.logType());
            // The operator user type is fixed at 1 for every entry.
            logBuilder
                    .withOperatorUserType(1)
                    .withClientIp(IpUtils.getIpAddress(request))
                    .withOperateTime(new Date())
                    .withOperatorId(String.valueOf(operator.getId()))
                    .withOperatorName(operator.getUserName())
                    .withRoleName(operator.getRoleName())
                    .withOperateResult(!exceptionFlag && result.isSuccess());
            // 日志内容
            if (exceptionFlag) {
                // An empty desc falls back to "(--)".
                logBuilder.withLogContent(StringUtils.isNotEmpty(logAnnotation.desc()) ? logAnnotation.desc() : "(--)");
            } else {
                logBuilder.withLogContent(result.getLogContent());
            }
            logService.recordLog(logBuilder.build());
        } catch (Exception e) {
            logger.error("保存操作日志失败", e);
        }
    }

}
