/*
 * Provides task methods on a Spring component. Two of them log the current time as HH:mm:ss at
 * debug level. The third asks the monitor service for CPU usage and stores the reading with a
 * timestamp through the CPU DAO. That task needs both injected collaborators set before it runs.
 */
package com.ralvalor.pki.ra.schedule;

import com.ralvalor.pki.core.bean.CoreResult;
import com.ralvalor.pki.monitor.bean.CpuData;
import com.ralvalor.pki.monitor.dao.MonitorCpuDao;
import com.ralvalor.pki.monitor.dao.model.MonitorCpuDO;
import com.ralvalor.pki.monitor.service.MonitorService;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.stereotype.Component;

@Component
@EnableScheduling
@Configurable
public class ScheduledTasks {
    private final Logger log = LoggerFactory.getLogger(getClass());

    @Autowired
    private MonitorService monitorService;

    @Resource
    private MonitorCpuDao monitorCpuDao;

    public void reportCurrentTime() {
        if (log.isDebugEnabled()) {
            // A new SimpleDateFormat is built on each call because that class is not thread-safe.
            // Creating it inside the debug check skips the work when debug logging is off.
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
            log.debug("Scheduling Tasks Examples: The time is now :{}", dateFormat.format(new Date()));
        }
    }

    public void reportCurrentByCron() {
        if (log.isDebugEnabled()) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
            log.debug("Scheduling Tasks Examples By Cron: The time is now :{}", dateFormat.format(new Date()));
        }
    }

    public void monitorCpuForQuarter() {
        // The time is taken before the service call, so the stored timestamp marks when sampling
        // began.
        long start = System.currentTimeMillis();
        if (log.isDebugEnabled()) {
            log.debug("启动CPU利用率监控线程！");
        }

        CoreResult result = monitorService.monitorCpu();
        // A null info means there is no sample, and nothing is stored.
        if (result.getInfo() != null) {
            // The info is cast to CpuData, and the rounding below is half-up, so a usage of
            // 0.123456 is stored as 0.12346.
            CpuData data = (CpuData) result.getInfo();
            //CPU 利用率保留5位小数
            monitorCpuDao.insertMonitorCpuData(new MonitorCpuDO(BigDecimal.valueOf(data.getUsage().doubleValue()).setScale(5, BigDecimal.ROUND_HALF_UP), new Timestamp(start)));
        }
        //未考虑异常情况
    }
}
