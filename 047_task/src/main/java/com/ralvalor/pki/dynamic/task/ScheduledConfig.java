/*
 * Sets up Spring scheduling with two separate pools: the registrar runs scheduled tasks on a
 * fixed-size pool sized by task.thread.pool.size. A separate TaskScheduler bean has its own
 * two-thread pool.
 */
package com.ralvalor.pki.dynamic.task;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.scheduling.annotation.SchedulingConfigurer;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.scheduling.config.ScheduledTaskRegistrar;

/**
 * scheduler thread pool config
 *
 */
@Configuration
public class ScheduledConfig implements SchedulingConfigurer {

    // executor's size
    @Value("${task.thread.pool.size}")
    private int poolSize;

    // schedule
    @Override
    public void configureTasks(ScheduledTaskRegistrar scheduledTaskRegistrar) {
//        用来设置延时或者定时任务时，走哪一个线程执行
        scheduledTaskRegistrar.setScheduler(setTaskExecutors());
    }

    /**
     * Declared as Executor, but the object is a ScheduledExecutorService, which the registrar's
     * setScheduler needs; a plain Executor would be rejected there.
     */
    @Bean
    public Executor setTaskExecutors() {
        /***
         * 该方法为创建固定线程数量的线程池
         */
        return Executors.newScheduledThreadPool(poolSize);
    }

    /***
     * 配置TaskScheduler定时任务控制器
     *
     * @return TaskScheduler实现
     */
    @Bean
    public TaskScheduler taskScheduler() {
        ThreadPoolTaskScheduler taskScheduler = new ThreadPoolTaskScheduler();
        // Fixed at two threads, independent of poolSize.
        taskScheduler.setPoolSize(2);
        // Cancelled tasks leave the queue at once instead of waiting until their due time.
        taskScheduler.setRemoveOnCancelPolicy(true);
        taskScheduler.setThreadNamePrefix("TaskSchedulerThreadPool-");
        // Spring initializes the pool when the bean starts.
        return taskScheduler;
    }
}
