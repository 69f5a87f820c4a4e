/*
 * Contract for saving one operate log, reporting success as a boolean.
 */
package com.ralvalor.pki.api.log;

import com.ralvalor.pki.vo.log.OperateLog;

public interface LogRecordProduct {
    /**
     * 记录日志
     * @return 保存上报日志的状态
     */
    boolean saveOperateLog(OperateLog operateLog);
}
