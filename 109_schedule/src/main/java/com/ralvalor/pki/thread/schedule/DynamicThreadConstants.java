/*
 * Spring configuration that holds shared static state: a scheduled thread pool built once from the
 * dynamic.thread.poolSize property, a map of Futures keyed by string, and a thread name.
 */
package com.ralvalor.pki.thread.schedule;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

@Configuration
public class DynamicThreadConstants {

    public static final Map<String, Future> DYNAMIC_THREAD_COLLECTION = new HashMap<>();

    /**
     * Stays null until Spring calls init.
     */
    public static ScheduledThreadPoolExecutor DYNAMIC_THREAD_POOL_EXECUTOR;

    @Value("${dynamic.thread.poolSize}")
    public void init(int poolSize){
        synchronized (this){
            // A later call keeps the existing pool and ignores its pool size.
            if (null == DYNAMIC_THREAD_POOL_EXECUTOR){
                DYNAMIC_THREAD_POOL_EXECUTOR = new ScheduledThreadPoolExecutor(poolSize);
            }
        }

    }

    public static final String PERIOD_AUDIT_LOG_THREAD_NAME = "period_audit_log_thread";
}
