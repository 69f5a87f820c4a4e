/*
 * Keeps one live schedule per task on the injected TaskScheduler, keyed by the Runnable itself.
 * Adding a task first cancels any schedule stored under an equal key, then stores the new future.
 * Removal cancels the future and forgets it, and destroy cancels every entry. Because
 * SchedulingRunnable compares by bean and method name, the string-based overloads build a fresh
 * instance to find or replace an existing entry.
 */
package com.ralvalor.pki.dynamic.task;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.TaskScheduler;
import org.springframework.scheduling.config.CronTask;
import org.springframework.stereotype.Component;

/**
 * 定时任务注册：按cron表达式在TaskScheduler上调度任务，同一任务再次注册时替换原调度
 */
@Component
public class CronTaskRegistrar implements com.ralvalor.pki.dynamic.schedule.CronTaskRegistrar {

    /** 已调度的任务 */
    private final Map<Runnable, ScheduledFuture<?>> scheduledTasks = new ConcurrentHashMap<>();

    @Autowired
    private TaskScheduler taskScheduler;

    @Override
    public void addCronTask(Runnable task, String cronExpression) {
        // CronTask parses the cron expression here, so a malformed expression fails before
        // anything is removed or scheduled.
        addCronTask(new CronTask(task, cronExpression));
    }

    @Override
    public void addCronTask(String beanName, String methodName, String cronExpression) {
        addCronTask(new SchedulingRunnable(beanName, methodName), cronExpression);
    }

    @Override
    public void addCronTask(CronTask cronTask) {
        Runnable task = cronTask.getRunnable();
        // Removing first makes a re-registration replace the old schedule instead of leaving it
        // running beside the new one.
        removeCronTask(task);
        scheduledTasks.put(task, taskScheduler.schedule(task, cronTask.getTrigger()));
    }

    @Override
    public void removeCronTask(Runnable task) {
        ScheduledFuture<?> future = scheduledTasks.remove(task);
        if (future != null) {
            // cancel(true) also interrupts a run already in progress.
            future.cancel(true);
        }
    }

    @Override
    public void removeCronTask(String beanName, String methodName) {
        removeCronTask(new SchedulingRunnable(beanName, methodName));
    }

    @Override
    public void destroy() {
        for (ScheduledFuture<?> future : scheduledTasks.values()) {
            future.cancel(true);
        }
        // The map is emptied after every future is cancelled, so no stale entry blocks or replaces
        // a later add.
        scheduledTasks.clear();
    }
}
