package com.ralvalor.pki.backup.service.manager;

import com.ralvalor.pki.backup.common.Result;
import com.ralvalor.pki.backup.service.manager.bean.BackupReq;

import java.io.IOException;

/**
 * @description <p>备份功能（全量，增量） 下载接口</p>
 */
public interface BackupService {

    /**
     * These methods and autoCleanOverdueBackup are looked up by name through SchedulingRunnable
     * with bean name "backupServiceImpl". Renaming them or the bean breaks scheduled backups.
     */
    void autoTotalBackup();

    /**
     * This runs on the incremental cron expression, separately from the full backup.
     */
    void autoIncBackup();

    /**
     * <p>手工全量备份（请求取自系统属性 system_property_key_backup_artificial_total）</p>
     */
    void artificialTotalBackup();

    /**
     * <p>手工增量备份（请求取自系统属性 system_property_key_backup_artificial_inc）</p>
     */
    void artificialIncBackup();
    /**
     * <p>下载备份文件</p>
     *
     * @param id
     * @return
     */
    Result downloadBackupFile(String id) throws IOException;

    /**
     * <p>开始备份</p>
     *
     * @param backupReq
     * @return
     */
    Result goBackup(BackupReq backupReq);

    /**
     * <p>分页查询全量备份记录</p>
     *
     * @param pageSize
     * @param pageNumber
     * @return
     */
    Result getTotalBackupByPage(int pageSize, int pageNumber);

    /**
     * <p>获取增量备份记录</p>
     *
     * @param id
     * @return
     */
    Result getIncBackupByPage(Long id);

    /**
     * <p>自动清理过期备份</p>
     *
     */
    void autoCleanOverdueBackup();

    /****
     * 中止备份，如果备份附近文件存在则删除此文件
     * @param backupType
     * @return
     */
    Result exitBackupOperate(Integer backupType);

    /**
     * <p>处理异常启动导致的未正常完成的异常备份</p>
     * @return 待清除记录，若删除文件操作异常，大于0
     */
    int cleanErrorBackup();
}
