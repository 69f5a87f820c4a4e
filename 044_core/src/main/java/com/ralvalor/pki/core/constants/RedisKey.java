/*
 * Holds Redis key, channel and lock templates that begin with a {0} placeholder for the system
 * flag. When Spring creates this component, it injects system.flag, and the channel, audit lock
 * and audit time templates are formatted in place with that flag. The Shiro and backup lock fields
 * are not formatted here and keep their literal {0}.
 */
package com.ralvalor.pki.core.constants;

import java.text.MessageFormat;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * @see redis的一些 key filed
 *  
 */
@Component
public class RedisKey {
    // 系统标示
    public static String SYSTEM_FLAG;

    public static String SHIRO_CACHE = "{0}:shiro:cache:";

    public static String SHIRO_SESSION = "{0}:shiro:session:";

    /** 通知与备份相关的通道 */
    public static String CHANNEL_SYSTEM_NOTICE = "{0}:channel:notice";
    public static String CHANNEL_BACKUP_ACTIFICIAL = "{0}:channel:backup:artificial";
    /** 备份相关的锁 */
    public static final String LOCK_BACKUP_AUTO = "{0}:lock:backup:auto";
    public static final String LOCK_BACKUP_ARTIFICIAL = "{0}:lock:backup:artificial";


    public static final String LOCK_MONITOR_CPU = "{0}:lock:monitor:cpu";

    /** 审计相关的锁 */
    public static String LOCK_AUDIT_ARCHIVE = "{0}:lock:audit:archive";

    /** 周期签名相关的锁 */
    public static String LOCK_AUDIT_PERIOD = "{0}:lock:audit:period";
    public static String TIME_AUDIT_PERIOD = "{0}:time:audit:period";

    /**
     * Spring calls this setter once while creating the bean. Until then, reads of the formatted
     * fields see the raw template text.
     */
    @Value("${system.flag}")
    private void setSystemFlag(String systemFlag) {
        SYSTEM_FLAG = systemFlag;
        // MessageFormat swaps {0} for the flag, e.g. a flag of pki turns "{0}:channel:notice" into
        // "pki:channel:notice".
        CHANNEL_SYSTEM_NOTICE = MessageFormat.format(CHANNEL_SYSTEM_NOTICE, SYSTEM_FLAG);
        CHANNEL_BACKUP_ACTIFICIAL = MessageFormat.format(CHANNEL_BACKUP_ACTIFICIAL,SYSTEM_FLAG);
        LOCK_AUDIT_PERIOD = MessageFormat.format(LOCK_AUDIT_PERIOD,SYSTEM_FLAG);
        TIME_AUDIT_PERIOD = MessageFormat.format(TIME_AUDIT_PERIOD,SYSTEM_FLAG);
        LOCK_AUDIT_ARCHIVE = MessageFormat.format(LOCK_AUDIT_ARCHIVE,SYSTEM_FLAG);
    }




}
