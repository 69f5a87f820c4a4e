/*
 * Persists the backup settings as one JSON file at the path from ConfigUtils, with JsonUtils
 * converting between its text and BackupConfigDO.
 */
package com.ralvalor.pki.backup.dao;

import com.ralvalor.pki.backup.dao.model.BackupConfigDO;
import com.ralvalor.pki.backup.util.ConfigUtils;
import com.ralvalor.pki.backup.util.FileUtils;
import com.ralvalor.pki.backup.util.JsonUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Repository;

@Repository
public class BackupConfigDao {

    private final Logger logger = LoggerFactory.getLogger(BackupConfigDao.class);

    public BackupConfigDO getBackupConfig(){
        String content = FileUtils.read(ConfigUtils.getBackupConfJsonFile());
        // Empty text from FileUtils.read is treated as a missing file: it is logged and turned
        // into a RuntimeException instead of being parsed.
        if("".equals(content)){
            logger.error("备份配置文件不存在！");
            throw new RuntimeException("备份配置文件不存在！");
        }
        return JsonUtils.json2Object(content, BackupConfigDO.class);
    }
    
    public void saveBackupConfig(BackupConfigDO backupConfigDO){
        FileUtils.saveFile(JsonUtils.object2Json(backupConfigDO), ConfigUtils.getBackupConfJsonFile());
    }

}
