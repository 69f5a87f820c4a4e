/*
 * Runs one audit-log pass each time a scheduler invokes it. It looks up a Spring bean by name and
 * reflectively calls that bean's method taking a single Integer, passing the configured period in
 * hours. Lookup, method resolution and the call itself share one try block, so any of their
 * failures ends up in the error log instead of leaving run().
 */
package com.ralvalor.pki.thread.schedule.thread;

import com.ralvalor.pki.core.utils.SpringBeanUtils;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ReflectionUtils;

/**
 * 周期性审计日志任务：按bean名称与方法名，以审计周期（小时）为参数反射调用
 */
public class PeriodAuditLogThread implements Runnable {

    private Logger logger = LoggerFactory.getLogger(getClass());

    private final String beanName;

    private final String methodName;

    // 周期性自动生成日志的周期
    private final Integer auditLogPeriod;

    public PeriodAuditLogThread(String beanName, String methodName, Integer auditLogPeriod) {
        this.beanName = beanName;
        this.methodName = methodName;
        this.auditLogPeriod = auditLogPeriod;
    }

    @Override
    public void run() {
        if (logger.isDebugEnabled()) {
            logger.debug("系统周期性审计日志开始》》》》》， 周期为 {} 小时", auditLogPeriod);
        }
        // 异常在此捕获，避免周期调度因异常而停止
        try {
            Object target = SpringBeanUtils.getBean(beanName);
            // findMethod searches the target class and its superclasses for a method whose only
            // parameter is exactly Integer, so one taking int does not match. A missing method
            // yields null, which becomes a NoSuchMethodException so it reaches the same error log.
            Method method = ReflectionUtils.findMethod(target.getClass(), methodName, Integer.class);
            if (method == null) {
                throw new NoSuchMethodException(beanName + "." + methodName);
            }
            // makeAccessible lets a non-public method be invoked. invoke wraps anything the method
            // throws in InvocationTargetException, which the catch below also logs.
            ReflectionUtils.makeAccessible(method);
            method.invoke(target, auditLogPeriod);
        } catch (Exception e) {
            logger.error("系统周期性审计日志异常", e);
        }
        if (logger.isDebugEnabled()) {
            logger.debug("系统周期性审计日志结束》》》》》， 周期为 {} 小时", auditLogPeriod);
        }
    }
}
