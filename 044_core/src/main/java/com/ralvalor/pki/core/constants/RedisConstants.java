package com.ralvalor.pki.core.constants;

/**
 * redis的一些 key filed
 */

public class RedisConstants {

    // 公告 事件
    public static final String NOTICE_BACK_CONFIG_CHANGED = "notice:backup.config.changed";
    /**
     * Notice event names published when the audit or period configuration changes.
     */
    public static final String NOTICE_AUDIT_CONFIG_CHANGED = "notice:audit.config.changed";
    public static final String NOTICE_PERIOD_CONFIG_CHANGED = "notice:period.config.changed";

    /** 列表分页 key 模板  */
    public static final String KEY_FILED_TEMPLATE_LIST_PAGE = "{2}.{3}.{1}.{0}.{4}";
    /** 列表分页 key 模板  */
    public static final String KEY_FILED_TEMPLATE_LIST_SYS_PAGE = "{1}.{2}.{0}.{3}";
    /** 激活 key 模板  */
    public static final String KEY_FILED_TEMPLATE_LIST_ACTIVE = "active.{0}";
    /** number key 模板  */
    public static final String KEY_FILED_TEMPLATE_NUMBER = "{0}";
    /** id key 模板  */
    public static final String KEY_FILED_TEMPLATE_ID = "{0}";
}
