/*
 * Checks end to end that a task registered by bean and method name fires on the scheduler and
 * stops after removal. It uses a one-second cron, a bounded wait for the first run, and a quiet
 * period longer than one period after removal.
 */
package com.ralvalor.pki.dynamic.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvalor.pki.core.utils.SpringBeanUtils;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/**
 * 按bean名称与方法名注册的cron任务被调度执行，删除后不再执行
 */
@SpringJUnitConfig(CronTaskRegistrarTest.TestConfig.class)
@TestPropertySource(properties = "task.thread.pool.size=1")
class CronTaskRegistrarTest {

    /**
     * CronTaskRegistrar needs a TaskScheduler from this context. SpringBeanUtils is registered
     * because SchedulingRunnable resolves demoTask through it.
     */
    @Configuration
    @Import({ScheduledConfig.class, CronTaskRegistrar.class, SpringBeanUtils.class})
    static class TestConfig {
        @Bean
        DemoTask demoTask() {
            return new DemoTask();
        }
    }

    static class DemoTask {
        /**
         * Atomic because tick runs on a scheduler thread while the test thread reads the count.
         */
        final AtomicInteger runs = new AtomicInteger();

        public void tick() {
            runs.incrementAndGet();
        }
    }

    /**
     * The interface shares its simple name with the implementation, hence the qualified type.
     */
    @Autowired
    private com.ralvalor.pki.dynamic.schedule.CronTaskRegistrar cronTaskRegistrar;

    @Autowired
    private DemoTask demoTask;

    @Test
    void registeredTaskRunsUntilRemoved() throws InterruptedException {
        // Six-field cron with seconds first, so it fires every second.
        cronTaskRegistrar.addCronTask("demoTask", "tick", "* * * * * ?");
        // Polls every 100 ms for at most 30 rounds, about three seconds, until the first run.
        for (int i = 0; i < 30 && demoTask.runs.get() == 0; i++) {
            Thread.sleep(100);
        }
        assertTrue(demoTask.runs.get() > 0);

        // A new instance with the same names equals the registered one, so it finds and cancels
        // that schedule.
        cronTaskRegistrar.removeCronTask(new SchedulingRunnable("demoTask", "tick"));
        int runs = demoTask.runs.get();
        // 1.5 seconds spans more than one period, so a schedule still active would have raised the
        // count.
        Thread.sleep(1500);
        assertEquals(runs, demoTask.runs.get());
    }
}
