package com.ralvalor.pki.ca.core;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Crl相关常量
 */
public class CrlConstants {

    /**
     * CRL字符串
     */
    public final static String  CRL_NAME = "crl";
    /**
     * DRL字符串
     */
    public final static String  DRL_NAME = "drl";

    /**
     * ARL字符串
     */
    public final static String ARL_NAME = "arl";
    /**
     * crl文件结尾
     */
    public final static String  CRL_NAME_TAIL = ".crl";

    /**
     * adrl文件名前缀
     */
    public final static String  ISSUER_DRL_NAME_HEAD = "adrl";

    /**
     * 起始SN从2^28开始，保留了0-2^28这部分数字
     */
    public final static long  SN_BEGIN_VALUE1 = 268435456;


    /**
     * 提供给crl的通用模板使用的id
     */
    public final static Integer COMMON_CRL_TEMPLATE_ID = 0;

    /**
     * crl转义标志位
     */
    public final static Integer TRANSLATION_17 = 131071;

    /**
     * 生成crl的线程缓存
     */
    public static final Map<String, Future> CRL_THREAD_COLLECTION = new HashMap<>();

    /**
     * 生成crl的线程缓存next update时间
     */
    public static final Map<String, Date> CRL_THREAD_NEXT_UPDATE_TIME = new HashMap<>();

    /**
     * crl线程池的控制器
     */
    public static ScheduledThreadPoolExecutor CRL_THREAD_POOL_EXECUTOR;
}
