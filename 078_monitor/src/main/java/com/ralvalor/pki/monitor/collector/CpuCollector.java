/*
 * Measures CPU usage by reading the aggregate cpu line of /proc/stat twice, 500 ms apart. The
 * share of non-idle ticks in that window is the usage percentage, and the processor count comes
 * from the JVM. The calling thread blocks for the whole interval.
 */
package com.ralvalor.pki.monitor.collector;

import com.ralvalor.pki.monitor.bean.CpuData;

/**
 * CPU利用率采集：间隔采样两次 /proc/stat 的总时间片与空闲时间片
 */
public class CpuCollector extends ProcCollector<CpuData> {

    private static final long SAMPLE_INTERVAL_MILLIS = 500L;

    @Override
    protected CpuData collect() throws Exception {
        long[] first = readCpuTicks();
        // An InterruptedException from the sleep propagates out of collect through throws
        // Exception.
        Thread.sleep(SAMPLE_INTERVAL_MILLIS);
        long[] second = readCpuTicks();
        long total = second[0] - first[0];
        long idle = second[1] - first[1];
        CpuData cpuData = new CpuData();
        // Example: samples {1000, 800} then {1200, 950} give total 200 and idle 150, so busy 50,
        // which is 25 percent.
        cpuData.setUsage(percent(total - idle, total));
        cpuData.setCpuNum(Runtime.getRuntime().availableProcessors());
        return cpuData;
    }

    /**
     * @return {总时间片, 空闲时间片(idle + iowait)}
     */
    private static long[] readCpuTicks() throws Exception {
        // The first line of /proc/stat is the aggregate over all CPUs; per-CPU lines follow it.
        String line = readLines("/proc/stat").get(0);
        String[] fields = line.trim().split("\\s+");
        if (!"cpu".equals(fields[0])) {
            throw new IllegalStateException("unexpected /proc/stat line: " + line);
        }
        long total = 0;
        // Sums every numeric column after the label, so total covers all tick categories the
        // kernel reports.
        for (int i = 1; i < fields.length; i++) {
            total += Long.parseLong(fields[i]);
        }
        // Column 4 is idle and column 5 is iowait, counted only when present, so time spent
        // waiting on I/O counts as idle.
        long idle = Long.parseLong(fields[4]) + (fields.length > 5 ? Long.parseLong(fields[5]) : 0L);
        return new long[]{total, idle};
    }
}
