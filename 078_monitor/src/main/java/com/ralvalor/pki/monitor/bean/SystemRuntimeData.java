/*
 * Uptime sample in seconds, held as a primitive long, so it reads 0 when never set.
 */
package com.ralvalor.pki.monitor.bean;

/**
 * 系统运行时长采集结果
 */
public class SystemRuntimeData {

    /**
     * 系统已运行秒数
     */
    private long runtime;

    public long getRuntime() {
        return runtime;
    }

    public void setRuntime(long runtime) {
        this.runtime = runtime;
    }

    @Override
    public String toString() {
        return "SystemRuntimeData{" +
                "runtime=" + runtime +
                '}';
    }
}
