/*
 * At application startup, clears backup records left in an error state and then loads the backup
 * configuration, in that order. Any exception from either step is logged and terminates the
 * process with status 1.
 */
package com.ralvalor.pki.backup.init;

import com.ralvalor.pki.backup.service.manager.BackupConfigService;
import com.ralvalor.pki.backup.service.manager.BackupService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;

@Component
public class InitBackupRunner implements ApplicationRunner {

    private static final Logger logger = LoggerFactory.getLogger(InitBackupRunner.class);

    @Autowired
    BackupConfigService backupConfigService;

    @Autowired
    BackupService backupService;

    @Override
    public void run(ApplicationArguments args) {
        try{
            //服务启动时，清除异常的备份记录
            logger.info("处理异常备份记录");
            // The returned count of cleared records is only logged, at debug level.
            int count = backupService.cleanErrorBackup();
            logger.debug("处理异常备份记录:清除记录数[{}]", count);

            //加载配置文件
            logger.info("加载备份配置文件");
            backupConfigService.initBackupConfig();
        }catch (Exception e){
            logger.error("加载备份配置文件失败",e);
            // Exiting here stops the JVM instead of letting the application keep running without a
            // loaded backup configuration.
            System.exit(1);
        }
    }
}
