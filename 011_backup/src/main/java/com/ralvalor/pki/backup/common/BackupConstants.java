/*
 * Holds int codes, grouped by the Chinese comments into backup status, backup type, backup mode,
 * auto backup, recovery status and file-expired flags; each group numbers from zero.
 */
package com.ralvalor.pki.backup.common;

public interface BackupConstants {
    //备份状态
    int BACKUP_STATUS_0 = 0;
    int BACKUP_STATUS_1 = 1;
    int BACKUP_STATUS_2 = 2;

    //备份类型
    int BACKUP_TYPE_0 = 0;
    int BACKUP_TYPE_1 = 1;

    //备份模式
    int BACKUP_MODE_0 = 0;
    int BACKUP_MODE_1 = 1;

    //自动备份
    int AUTO_BACKUP_0 = 0;
    int AUTO_BACKUP_1 = 1;

    //恢复状态
    int RECOVER_STATUS_0 = 0;
    int RECOVER_STATUS_1 = 1;
    int RECOVER_STATUS_2 = 2;

    //文件是否过期
    int FILE_EXPIRED_0 = 0;
    int FILE_EXPIRED_1 = 1;
}
