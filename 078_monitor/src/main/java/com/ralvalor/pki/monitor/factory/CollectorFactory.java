/*
 * Picks a concrete collector from the exact result class passed in, so the caller's type parameter
 * matches the collector's data type. Each call returns a new instance, and any other class ends in
 * IllegalArgumentException.
 */
package com.ralvalor.pki.monitor.factory;

import com.ralvalor.pki.monitor.bean.CpuData;
import com.ralvalor.pki.monitor.bean.DiskData;
import com.ralvalor.pki.monitor.bean.MemoryData;
import com.ralvalor.pki.monitor.bean.NicData;
import com.ralvalor.pki.monitor.bean.SystemRuntimeData;
import com.ralvalor.pki.monitor.collector.Collector;
import com.ralvalor.pki.monitor.collector.CpuCollector;
import com.ralvalor.pki.monitor.collector.DiskCollector;
import com.ralvalor.pki.monitor.collector.MemoryCollector;
import com.ralvalor.pki.monitor.collector.NicCollector;
import com.ralvalor.pki.monitor.collector.SystemRuntimeCollector;

/**
 * 按采集结果类型创建采集器
 */
public class CollectorFactory {

    private CollectorFactory() {
    }

    @SuppressWarnings("unchecked")
    public static <T> Collector<T> createCollector(Class<T> dataType) {
        // Class objects are compared by identity, so a subclass of CpuData, for example, matches
        // no branch and reaches the exception.
        if (CpuData.class == dataType) {
            // The unchecked cast holds because T is CpuData in this branch; the same reasoning
            // covers each branch below.
            return (Collector<T>) new CpuCollector();
        } else if (DiskData.class == dataType) {
            return (Collector<T>) new DiskCollector();
        } else if (MemoryData.class == dataType) {
            return (Collector<T>) new MemoryCollector();
        } else if (NicData.class == dataType) {
            return (Collector<T>) new NicCollector();
        } else if (SystemRuntimeData.class == dataType) {
            return (Collector<T>) new SystemRuntimeCollector();
        }
        throw new IllegalArgumentException("no collector for " + dataType.getName());
    }
}
