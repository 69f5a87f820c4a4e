/*
 * Scheduling steps that the runner calls at startup, plus a manual backup trigger that takes a
 * JSON request.
 */
package com.ralvalor.pki.ra.schedule.service;

public interface ApplicationInitService {

    void initBackupConfig();

    void artificialBackup(String message);

    void initArchiveConfig();

    /**
     * 系统启动，初始化定时周期审计
     */
    void initPeriodAuditConfig();

    void monitorCpuForQuarter();
}
