package com.ralvalor.pki.dynamic.schedule;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.scheduling.config.CronTask;

/**
 * 定时任务注册类接口
 */
public interface CronTaskRegistrar extends DisposableBean {
    /**
     * 新增定时任务
     * @param task Runnable
     * @param cronExpression 定时任务表达式
     */
    void addCronTask(Runnable task, String cronExpression);

    /**
     * 新增定时任务
     * @param beanName className
     * @param methodName
     * @param cronExpression 定时任务表达式
     */
    void addCronTask(String beanName, String methodName, String cronExpression);

    /**
     * 新增定时任务
     * @param cronTask
     */
    void addCronTask(CronTask cronTask);

    /**
     * 删除任务
     * @param runnable
     */
    void removeCronTask(Runnable runnable);

    /**
     * 删除任务
     * @param beanName
     * @param methodName
     */
    void removeCronTask(String beanName, String methodName);

}
