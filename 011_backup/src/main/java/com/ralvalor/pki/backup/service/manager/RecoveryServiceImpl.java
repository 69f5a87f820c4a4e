/*
 * Restores the system from an uploaded full backup archive and an optional incremental archive.
 * recovery() saves each upload in a per-minute folder under the configured recover path and unzips
 * it there. It reads the archive's JSON hash manifest to find the embedded SQL zip, and checks
 * that an incremental archive names the full archive it was built on. It then unpacks the config
 * zips, replays the SQL dump on MySQL, copies the config directories to their live locations and
 * schedules a Tomcat restart. Progress is shared through the ConfigUtils recovery status (0
 * running, 2 failed, 1 done), which isRecoveryOver() reports back.
 */
package com.ralvalor.pki.backup.service.manager;

import com.alibaba.fastjson.JSONObject;
import com.ralvalor.pki.backup.common.ErrorEnum;
import com.ralvalor.pki.backup.common.Result;
import com.ralvalor.pki.backup.dao.BackupConfigDao;
import com.ralvalor.pki.backup.dao.model.BackupConfigDO;
import com.ralvalor.pki.backup.util.ConfigUtils;
import com.ralvalor.pki.backup.util.DateUtils;
import com.ralvalor.pki.backup.util.FileUtils;
import com.ralvalor.pki.backup.util.ServerXmlUtils;
import com.ralvalor.pki.backup.util.ZipUtils;
import com.ralvalor.pki.dao.bean.DatabaseTypeEnum;

import java.io.File;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class RecoveryServiceImpl implements RecoveryService {

    private Logger logger = LoggerFactory.getLogger(RecoveryServiceImpl.class);

    @Autowired
    BackupConfigDao backupConfigDao;

    @Autowired
    DatabaseBackupOperateHelper databaseBackupOperateHelper;

    /**
     * Compared with DatabaseTypeEnum.MYSQL.type, and only a match triggers the SQL restore; any
     * other type skips the database step and restores files alone.
     */
    @Value("${system.database.type}")
    private int databaseType;

    /**
     * Steps run in a fixed order, and each stage stops at the first failure. The incremental
     * archive is checked first, then the full archive is unpacked, then configs are merged, the
     * Tomcat port is read, the database is restored and files are copied.
     */
    @Override
    public Result recovery(MultipartFile totalFileData, MultipartFile incFileData) {
        // Every early return sets an ErrorEnum here and status 2 first. On success the result
        // instead carries the restored HTTPS port.
        Result result = new Result();

        //状态置为恢复中
        ConfigUtils.setRecoveryStatus(0);

        // Minute precision, so two recoveries started in the same minute share one working folder.
        String currentTime = DateUtils.getCurrentDate("yyyyMMddHHmm");

        logger.info("recovery() [{}] startTime[{}]...", currentTime, DateUtils.getCurrentTime());

        // Only a null incremental upload means a full-only restore.
        boolean hasInc = incFileData != null;
        //获取recovery总目录
        BackupConfigDO backupConfigDO = backupConfigDao.getBackupConfig();
        String recoverTargetPath = backupConfigDO.getRecoverPath() + "/" + currentTime;
        //本次恢复目录
        logger.info("recovery() [{}] 本次恢复目录[{}]", currentTime, recoverTargetPath);
        FileUtils.mkdirs(recoverTargetPath);

        // A null original name becomes "", which then fails the dot check below.
        String totalRecoveryFileFullName = totalFileData.getOriginalFilename();
        //文件上传从ie上传会携带路径信息需要去掉
        totalRecoveryFileFullName = totalRecoveryFileFullName == null ? "" : stripPath(totalRecoveryFileFullName);
        if (totalRecoveryFileFullName.lastIndexOf(".") < 0) {
            logger.info("recovery() [{}] 全量备份文件名格式错误[{}]", currentTime, totalRecoveryFileFullName);
            ConfigUtils.setRecoveryStatus(2);
            result.setError(ErrorEnum.RECOVER_FULL_FILE_UNCOMPRESS_EXCEPTION);
            return result;
        }
        //    全量备份目录
        String totalRecoveryDirName = totalRecoveryFileFullName.substring(0, totalRecoveryFileFullName.lastIndexOf("."));

        String incRecoveryFileFullName = null;
        String incRecoverDirName = null;
        // The incremental name gets the same stripping and dot check.
        if (hasInc) {
            incRecoveryFileFullName = incFileData.getOriginalFilename();
            incRecoveryFileFullName = incRecoveryFileFullName == null ? "" : stripPath(incRecoveryFileFullName);
            if (incRecoveryFileFullName.lastIndexOf(".") < 0) {
                logger.info("recovery() [{}] 增量备份文件名格式错误[{}]", currentTime, incRecoveryFileFullName);
                ConfigUtils.setRecoveryStatus(2);
                result.setError(ErrorEnum.RECOVER_INC_BACKUP_FILE_STRUCTURE_ERROR);
                return result;
            }
            //增量备份目录
            incRecoverDirName = incRecoveryFileFullName.substring(0, incRecoveryFileFullName.lastIndexOf("."));
        }

        // The incremental archive is handled before the full upload is written. A mismatched pair
        // is therefore rejected without the full file ever being saved.
        if (hasInc) {
            try {
                // The archive must unpack into a folder named like the file minus its extension,
                // because the manifest path below is built from incRecoverDirName.
                incFileData.transferTo(new File(recoverTargetPath + "/" + incRecoveryFileFullName));
                ZipUtils.uncompressByCommand(recoverTargetPath + "/" + incRecoveryFileFullName, recoverTargetPath);
            } catch (Exception e) {
                logger.info("recovery() 保存全量文件失败", e);
                ConfigUtils.setRecoveryStatus(2);
                result.setError(ErrorEnum.RECOVER_SAVE_FULL_BACKUP_FILE_ERROR);
                return result;
            }
            try {//校验增量包类型
                // The manifest sits inside the unpacked folder, and its keys are the names of the
                // files packed with it.
                String backupFileHashJsonFileName = recoverTargetPath + "/" + incRecoverDirName + "/" + ConfigUtils.getBackupFileHashJsonFile();
                JSONObject jsonObject = JSONObject.parseObject(FileUtils.read(backupFileHashJsonFileName));
                //判断是否选择了全量文件——是否使用于恢复该增量文件
                String totalZipFileName = (String) jsonObject.get(ConfigUtils.getKeyTotalZipFileName());
                // Only an incremental manifest carries the full-archive name key. Without it the
                // upload is treated as a wrongly structured incremental package.
                if (totalZipFileName == null) {
                    //增量包
                    logger.info("recovery() [{}] 备份失败：增量备份文件[{}]格式错误，未指定全量备份文件名", currentTime, incRecoveryFileFullName);
                    ConfigUtils.setRecoveryStatus(2);
                    result.setError(ErrorEnum.RECOVER_INC_BACKUP_FILE_STRUCTURE_ERROR);
                    return result;
                }
                // Exact string match against the stripped upload name, so a renamed full archive
                // such as "full(1).zip" is refused even if its content is right.
                if (!totalZipFileName.equals(totalRecoveryFileFullName)) {
                    logger.info("recovery()  [{}] 备份失败：全量和增量文件不匹配，期待文件名[{}]<>实际文件名[{}]"
                            , currentTime, totalZipFileName, totalRecoveryFileFullName);
                    ConfigUtils.setRecoveryStatus(2);
                    result.setError(ErrorEnum.RECOVER_BACKUP_FILE_MISSMATCHING);
                    return result;
                }

                String sqlZipFileName = null;
                // Takes the first key with something before ".sql.zip": "db.sql.zip" (index 2)
                // matches, while a bare ".sql.zip" (index 0) does not. Which key wins if several
                // match depends on the manifest's iteration order.
                for (Map.Entry entry : jsonObject.entrySet()) {
                    if (entry.getKey().toString().lastIndexOf(".sql.zip") > 0) {
                        sqlZipFileName = entry.getKey().toString();
                        break;
                    }
                }
                // With an incremental present, only its SQL zip is unpacked and the full archive's
                // is not. Both cases land the SQL at the root of recoverTargetPath, so the later
                // data.sql path fits either.
                ZipUtils.uncompressByCommand(recoverTargetPath + "/" + incRecoverDirName + "/" + sqlZipFileName, recoverTargetPath);
            } catch (Exception e) {
                logger.info("recovery() [{}] 增量文件解压失败", currentTime, e);
                ConfigUtils.setRecoveryStatus(2);
                result.setError(ErrorEnum.RECOVER_INC_FILE_UNCOMPRESS_EXCEPTION);
                return result;
            }
        }

        // The name of the config zip found inside each unpacked archive folder.
        String fileConfigDirName = ConfigUtils.getKeyBackupFile();
        try {
            totalFileData.transferTo(new File(recoverTargetPath + "/" + totalRecoveryFileFullName));
            ZipUtils.uncompressByCommand(recoverTargetPath + "/" + totalRecoveryFileFullName, recoverTargetPath);

            //全量
            if (!hasInc) {
                // Full-only restore, so the SQL zip is taken from the full archive's own manifest.
                String sqlZipFileName = null;
                String backupFileHashJsonFileName = recoverTargetPath + "/" + totalRecoveryDirName + "/" + ConfigUtils.getBackupFileHashJsonFile();
                JSONObject jsonObject = JSONObject.parseObject(FileUtils.read(backupFileHashJsonFileName));
                for (Map.Entry entry : jsonObject.entrySet()) {
                    if (entry.getKey().toString().lastIndexOf(".sql.zip") > 0) {
                        sqlZipFileName = entry.getKey().toString();
                        break;
                    }
                }
                ZipUtils.uncompressByCommand(recoverTargetPath + "/" + totalRecoveryDirName + "/" + sqlZipFileName, recoverTargetPath);
            }
        } catch (Exception e) {
            logger.info("recovery() [{}] 全量文件解压失败", currentTime, e);
            ConfigUtils.setRecoveryStatus(2);
            result.setError(ErrorEnum.RECOVER_FULL_FILE_UNCOMPRESS_EXCEPTION);
            return result;
        }

        try {
            logger.info("recovery() [{}]  解压全量配置文件", currentTime);
            // The full config is unpacked first and the incremental one second, into the same
            // target, so incremental contents are extracted after the full ones.
            ZipUtils.uncompressByCommand(recoverTargetPath + "/" + totalRecoveryDirName + "/" + fileConfigDirName, recoverTargetPath);
            //增量文件
            if (hasInc) {
                logger.info("recovery() [{}]  解压增量配置文件", currentTime);
                ZipUtils.uncompressByCommand(recoverTargetPath + "/" + incRecoverDirName + "/" + fileConfigDirName, recoverTargetPath);
            }

        } catch (Exception e) {
            logger.info("recovery() 配置文件合并失败", e);
            ConfigUtils.setRecoveryStatus(2);
            result.setError(ErrorEnum.RECOVER_FILE_MERGE_EXCEPTION);
            return result;
        }

        //读取备份文件中的tomcat配置中的https端口信息
        String tomcatConfPath = recoverTargetPath + "/" + ConfigUtils.getZipTomcatConfPath();
        try {
            // getAnHTTPSPort takes no arguments and reads what loadServerXml loaded, so these two
            // calls must stay in this order.
            ServerXmlUtils.loadServerXml(tomcatConfPath + "/server.xml");
            String tomcatHttpsPort = ServerXmlUtils.getAnHTTPSPort();
            logger.info("recovery() [{}] tomcatHttpsPort[{}]", currentTime, tomcatHttpsPort);
            if (tomcatHttpsPort == null) {
                logger.error("recovery() [{}] 系统恢复失败:Tomcat的HTTPS端口号不存在. currentTime[{}]"
                        , currentTime, DateUtils.getCurrentTime());
                ConfigUtils.setRecoveryStatus(2);
                result.setError(ErrorEnum.RECOVER_TOMCAT_HTTPS_PORT_NO_EXIT_EXCEPTION);
                return result;
            }

            // The port comes from the restored server.xml, which is the configuration Tomcat will
            // run with after the restart.
            result.setInfo(tomcatHttpsPort);
        } catch (Exception e) {
            logger.error("recovery() [{}] currentTime[{}] 还原数据库异常：tomcat配置文件异常. "
                    , currentTime, DateUtils.getCurrentTime(), e);
            ConfigUtils.setRecoveryStatus(2);
            result.setError(ErrorEnum.RECOVER_TOMCAT_SERVER_XML_ERROR);
            return result;
        }

        //恢复数据库
        if (DatabaseTypeEnum.MYSQL.type == databaseType) {
            // Expects the extracted SQL directory to hold a file named data.sql.
            try {
                String sqlDirPath = recoverTargetPath + "/" + ConfigUtils.getZipSqlPath();
                String sqlFile = sqlDirPath + "/data.sql";
                databaseBackupOperateHelper.goRecover(sqlFile);
            } catch (Exception e) {
                logger.error("recovery() [{}] 还原数据库异常：{}", currentTime, DateUtils.getCurrentTime(), e);
                ConfigUtils.setRecoveryStatus(2);
                result.setError(ErrorEnum.RECOVER_MYSQL_DATABASE_ERROR);
                return result;
            }
        }

        //获取恢复文件路径
        String sysConfPath = recoverTargetPath + "/" + ConfigUtils.getZipSysConfPath();
        String sancHsmConfPath = recoverTargetPath + "/" + ConfigUtils.getZipSancHsmConfPath();
        String yunHsmConfPath = recoverTargetPath + "/" + ConfigUtils.getZipYunHsmConfPath();
        String aliHsmConfPath = recoverTargetPath + "/" + ConfigUtils.getZipAliHsmConfPath();

        // Directories are copied one by one. A failure partway leaves the database and any
        // directories already copied in restored state while the status reports failure.
        try {
            //恢复文件
            logger.info("recovery() [{}] 还原系统配置文件[{}] startTime[{}]", currentTime, sysConfPath, DateUtils.getCurrentTime());
            FileUtils.copyDir(sysConfPath, ConfigUtils.getSysConfPath());
            logger.info("recovery() [{}] 还原三未信安配置文件[{}] startTime[{}]", currentTime, sancHsmConfPath, DateUtils.getCurrentTime());
            FileUtils.copyDir(sancHsmConfPath, ConfigUtils.getSancHsmConfPath());
            logger.info("recovery() [{}] 还原云密码机配置文件[{}] startTime[{}]", currentTime, yunHsmConfPath, DateUtils.getCurrentTime());
            FileUtils.copyDir(yunHsmConfPath, ConfigUtils.getYunHsmConfPath());
            logger.info("recovery() [{}] 还原阿里云密码机配置文件[{}] startTime[{}]", currentTime, aliHsmConfPath, DateUtils.getCurrentTime());
            FileUtils.copyDir(aliHsmConfPath, ConfigUtils.getAliHsmConfPath());
            logger.info("recovery() [{}] 还原Tomcat配置文件[{}] startTime[{}]", currentTime, tomcatConfPath, DateUtils.getCurrentTime());
            FileUtils.copyDir(tomcatConfPath, ConfigUtils.getTomcatConfPath());
        } catch (Exception e) {
            logger.error("recovery() [{}] 还原配置文件失败[{}] ", currentTime, e);
            ConfigUtils.setRecoveryStatus(2);
            result.setError(ErrorEnum.RECOVER_CONFIG_FILE_ERROR);
            return result;
        }

        logger.info("recovery() [{}] 系统恢复完成！ [{}]", currentTime, DateUtils.getCurrentTime());
        //设置状态
        ConfigUtils.setRecoveryStatus(1);
        //用于后台操作tomcat重启
        restartTomcat(currentTime);
        // Status 1 is set and the result returned while the restart is still pending on its own
        // thread.
        return result;
    }
    
    /**
     * Cuts after whichever separator comes last. "a/b\\c.zip" gives max(1, 3) = 3 and "c.zip", and
     * a name without a separator is returned unchanged.
     */
    private static String stripPath(String fileName) {
        int index = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
        return index >= 0 ? fileName.substring(index + 1) : fileName;
    }

    /**
     * Reads catalina.home on the calling thread, then runs bin/restart.sh from a new thread after
     * a 900 ms sleep. A failure inside that thread is only logged, asking for a manual restart.
     * Only a failure to create or start the thread reaches the outer catch, which rethrows it
     * unchecked.
     */
    private void restartTomcat(String currentTime) {
        try {
            String path = System.getProperty("catalina.home");
            new Thread(() -> {
                try {
                    Thread.sleep(900);
                    Runtime.getRuntime().exec(path + "/bin/restart.sh");
                } catch (Exception e) {
                    logger.info("recovery() [{}] 请重启服务 [{}]", currentTime, DateUtils.getCurrentTime());
                }
            }).start();
        } catch (Exception e) {
            throw new RuntimeException("重启tomcat失败", e);
        }
    }

    /**
     * A null status means no recovery has set one yet. Values 0 and 1 give success messages, 2
     * gives a failure, and any other value gives an unknown-status failure.
     */
    @Override
    public Result isRecoveryOver() {
        if (ConfigUtils.getRecoveryStatus() == null) {
            return Result.failure(ErrorEnum.RECOVER_STATUS_NO_SUCH_OPERATE);
        }

        switch (ConfigUtils.getRecoveryStatus()) {
            case 0:
                return Result.success("备份中");
            case 1:
                return Result.success("备份成功");
            case 2:
                return Result.failure(ErrorEnum.RECOVER_STATUS_FAIL);
            default:
                return Result.failure(ErrorEnum.RECOVER_STATUS_UNKNOWN);
        }

    }
}
