package com.ralvalor.pki.auditlog.service.constant;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * 周期性审计日志常量类
 */
public class PeriodLogConstants {

    //周期性审计日志线程名常量
    public  static final String PERIOD_AUDIT_LOG_THREAD_NAME = "period_audit_log_thread";
    //周期性审计日志线程集合
    public static final Map<String, Future> PERIOD_AUDIT_LOG_THREAD_COLLECTION = new HashMap<>();
    //周期性审计日志线程池容量
    public static final int PERIOD_AUDIT_LOG_THREAD_POOL_SIZE = 10;
    //周期性审计日志线程池
    public static ScheduledThreadPoolExecutor PERIOD_AUDIT_LOG_THREAD_POOL_EXECUTOR = new ScheduledThreadPoolExecutor(PERIOD_AUDIT_LOG_THREAD_POOL_SIZE);
    //1小时的毫秒数
    public static final long MILLS_PER_HOUR = 60 * 60 * 1000;
    //1小时的秒数
    public static final long SECONDS_PER_HOUR = 60 * 60;


}
