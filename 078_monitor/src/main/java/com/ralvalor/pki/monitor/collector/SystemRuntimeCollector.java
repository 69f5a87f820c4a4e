/*
 * Reads the first whitespace-separated field of /proc/uptime and stores it as whole seconds in a
 * SystemRuntimeData, dropping any fraction.
 */
package com.ralvalor.pki.monitor.collector;

import com.ralvalor.pki.monitor.bean.SystemRuntimeData;

/**
 * 系统运行时长采集：/proc/uptime 的第一个数（秒）
 */
public class SystemRuntimeCollector extends ProcCollector<SystemRuntimeData> {

    @Override
    protected SystemRuntimeData collect() throws Exception {
        String uptime = readLines("/proc/uptime").get(0).trim().split("\\s+")[0];
        SystemRuntimeData data = new SystemRuntimeData();
        data.setRuntime((long) Double.parseDouble(uptime));
        return data;
    }
}
