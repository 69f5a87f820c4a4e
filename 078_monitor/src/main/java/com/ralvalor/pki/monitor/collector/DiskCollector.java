/*
 * Adds up the capacity of the mount points of /dev block devices listed in /proc/mounts, counting
 * each device once at its first mount, and falls back to the root directory when none is found.
 * Totals are in MB, with usage in percent.
 */
package com.ralvalor.pki.monitor.collector;

import com.ralvalor.pki.monitor.bean.DiskData;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 磁盘采集：/proc/mounts 中块设备挂载点的容量合计（同一设备只计一次），无块设备时取根目录
 */
public class DiskCollector extends ProcCollector<DiskData> {

    private static final long MB = 1024L * 1024L;

    @Override
    protected DiskData collect() throws Exception {
        // LinkedHashMap keeps mount order and lets a device bind-mounted in several places count
        // only once.
        Map<String, String> mountByDevice = new LinkedHashMap<>();
        for (String line : readLines("/proc/mounts")) {
            String[] fields = line.split("\\s+");
            if (fields.length > 1 && fields[0].startsWith("/dev/") && !mountByDevice.containsKey(fields[0])) {
                mountByDevice.put(fields[0], fields[1]);
            }
        }
        if (mountByDevice.isEmpty()) {
            mountByDevice.put("/", "/");
        }
        long total = 0;
        long free = 0;
        for (String mount : mountByDevice.values()) {
            File file = new File(mount);
            total += file.getTotalSpace();
            // getUsableSpace leaves out blocks reserved for root, so those reserved blocks count
            // as used.
            free += file.getUsableSpace();
        }
        DiskData diskData = new DiskData();
        diskData.setTotal(total / MB);
        diskData.setFree(free / MB);
        diskData.setUsed((total - free) / MB);
        // Example: 100 GiB total and 40 GiB usable give used 60 GiB, which is 60 percent.
        diskData.setUsage(percent(total - free, total));
        return diskData;
    }
}
