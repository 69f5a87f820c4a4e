/*
 * Reads /proc/meminfo into a map of kB values keyed by field name. It then derives total,
 * available and used memory in MB and a usage percentage from MemTotal and MemAvailable, falling
 * back to MemFree when MemAvailable is absent.
 */
package com.ralvalor.pki.monitor.collector;

import com.ralvalor.pki.monitor.bean.MemoryData;

import java.util.HashMap;
import java.util.Map;

/**
 * 内存采集：/proc/meminfo 的 MemTotal 与 MemAvailable
 */
public class MemoryCollector extends ProcCollector<MemoryData> {

    @Override
    protected MemoryData collect() throws Exception {
        Map<String, Long> kb = new HashMap<>();
        for (String line : readLines("/proc/meminfo")) {
            // Splits on a colon with its spaces, or on whitespace; "MemTotal:   16318460 kB" gives
            // ["MemTotal", "16318460", "kB"].
            String[] fields = line.split(":\\s*|\\s+");
            if (fields.length >= 2) {
                // A non-numeric second field throws NumberFormatException out of collect.
                kb.put(fields[0], Long.parseLong(fields[1]));
            }
        }
        Long total = kb.get("MemTotal");
        // Older kernels lack MemAvailable, so MemFree is used instead.
        Long available = kb.containsKey("MemAvailable") ? kb.get("MemAvailable") : kb.get("MemFree");
        if (total == null || available == null) {
            throw new IllegalStateException("/proc/meminfo lacks MemTotal or MemAvailable");
        }
        MemoryData memoryData = new MemoryData();
        // Integer division truncates: 16318460 kB gives 15935 MB.
        memoryData.setTotal(total / 1024);
        memoryData.setFree(available / 1024);
        memoryData.setUsed((total - available) / 1024);
        // The percentage uses the kB values before they are truncated to MB.
        memoryData.setUsage(percent(total - available, total));
        return memoryData;
    }
}
