package com.ralvalor.pki.auditlog.service.constant;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * @Package com.ralvalor.pki.auditlog.service.constant
 */
public class PeriodLogConstants {

    // 周期性审计日志线程名
    public static final String PERIOD_AUDIT_LOG_THREAD_NAME = "period_audit_log_thread";

    // 保存周期性审计日志线程的集合
    public static final Map<String, Future> PERIOD_AUDIT_LOG_THREAD_COLLECTION = new HashMap<>();

    // 周期性审计日志线程池容量
    public static final int PERIOD_AUDIT_LOG_THREAD_POOL_SIZE = 10;

    // 周期性审计日志线程池
    public static ScheduledThreadPoolExecutor PERIOD_AUDIT_LOG_THREAD_POOL_EXECUTOR = new ScheduledThreadPoolExecutor(PERIOD_AUDIT_LOG_THREAD_POOL_SIZE);

    // 小时转换为秒
    public static final long SECONDS_PER_HOUR = 60 * 60;
}
