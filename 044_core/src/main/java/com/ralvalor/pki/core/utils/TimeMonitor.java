/*
 * A Spring StopWatch whose prettyPrint also writes the timing table to the log at info level
 * before returning it.
 */
package com.ralvalor.pki.core.utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StopWatch;

/**
 * 分段计时，prettyPrint输出到日志
 */
public class TimeMonitor extends StopWatch {

    private static final Logger logger = LoggerFactory.getLogger(TimeMonitor.class);

    public TimeMonitor(String id) {
        super(id);
    }

    @Override
    public String prettyPrint() {
        String result = super.prettyPrint();
        logger.info(result);
        return result;
    }
}
