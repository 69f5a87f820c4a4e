/*
 * Declares the backup configuration operations: saving settings sent in a request, reading the
 * stored settings for display or as a model object, and initialising scheduled work from the
 * stored settings.
 */
package com.ralvalor.pki.backup.service.manager;

import com.ralvalor.pki.backup.common.Result;
import com.ralvalor.pki.backup.dao.model.BackupConfigDO;
import com.ralvalor.pki.backup.service.manager.bean.BackupConfigReq;

public interface BackupConfigService {
    /**
     * <p>更新备份配置</p>
     *
     * @param backupConfigReq
     * @return
     */
    Result updateBackupConfig(BackupConfigReq backupConfigReq);

    /**
     * <p>查看备份配置</p>
     *
     * @return
     */
    Result getBackupConfigForView();

    /**
     * <p>获取备份配置</p>
     *
     * @return
     */
    BackupConfigDO getBackupConfigModel();

    /**
     * <p>初始化备份配置</p>
     */
    void initBackupConfig();


}
