package com.ralvalor.pki.monitor.service;

import com.ralvalor.pki.core.bean.CoreResult;

/**
 * 监控相关service
 */
public interface MonitorService {

    /**
     * 收集内存信息
     */
    CoreResult monitorMemoryData(long current);

    /**
     * 收集磁盘信息
     */
    CoreResult monitorDiskData(long current);

    /**
     * 获取CPU使用率数据
     */
    CoreResult getCpuData(long current);

    /**
     * 收集CPU使用率信息
     */
    CoreResult monitorCpu();

    /**
     * 收集系统运行时间信息
     */
    CoreResult monitorSystemRunTimeData(long current);

    /**
     * 收集网卡流量信息
     */
    CoreResult monitorNickData(long current);
}
