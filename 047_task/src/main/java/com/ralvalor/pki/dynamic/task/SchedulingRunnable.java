/*
 * Looks up a Spring bean by name on each run and reflectively calls one of its parameterless
 * methods, logging start, end and elapsed milliseconds. Failures are logged instead of thrown, so
 * the end log always follows. Equality and hash use only the bean and method names, which lets a
 * registry find a task with a freshly built instance.
 */
package com.ralvalor.pki.dynamic.task;

import com.ralvalor.pki.core.utils.SpringBeanUtils;

import java.lang.reflect.Method;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ReflectionUtils;

/**
 * 定时执行的任务：按bean名称与无参方法名，反射调用Spring bean的方法
 * 相同bean与方法的任务视为同一任务（用于删除、替换任务）
 */
public class SchedulingRunnable implements Runnable {

    private static final Logger logger = LoggerFactory.getLogger(SchedulingRunnable.class);

    private final String beanName;

    private final String methodName;

    public SchedulingRunnable(String beanName, String methodName) {
        this.beanName = beanName;
        this.methodName = methodName;
    }

    @Override
    public void run() {
        logger.info("定时任务开始执行 - bean：{}，方法：{}", beanName, methodName);
        long startTime = System.currentTimeMillis();
        // The bean is resolved on every run, not once at construction.
        try {
            Object target = SpringBeanUtils.getBean(beanName);
            // findMethod with only a name searches this class and its superclasses for a
            // parameterless method, and returns null if none exists.
            Method method = ReflectionUtils.findMethod(target.getClass(), methodName);
            if (method == null) {
                throw new NoSuchMethodException(beanName + "." + methodName);
            }
            // Allows non-public methods to be invoked.
            ReflectionUtils.makeAccessible(method);
            method.invoke(target);
        } catch (Exception e) {
            logger.error(String.format("定时任务执行异常 - bean：%s，方法：%s", beanName, methodName), e);
        }
        logger.info("定时任务执行结束 - bean：{}，方法：{}，耗时：{} 毫秒", beanName, methodName,
                System.currentTimeMillis() - startTime);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        SchedulingRunnable that = (SchedulingRunnable) o;
        // Both names are assumed non-null; a null name on this side makes equals throw
        // NullPointerException.
        return beanName.equals(that.beanName) && methodName.equals(that.methodName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(beanName, methodName);
    }
}
