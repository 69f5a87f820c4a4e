package com.ralvalor.pki.backup.service.manager;

import com.ralvalor.pki.backup.common.ErrorEnum;
import com.ralvalor.pki.backup.common.PageInfo;
import com.ralvalor.pki.backup.common.Result;
import com.ralvalor.pki.backup.dao.BackupConfigDao;
import com.ralvalor.pki.backup.dao.BackupDao;
import com.ralvalor.pki.backup.dao.model.BackupConfigDO;
import com.ralvalor.pki.backup.dao.model.BackupDO;
import com.ralvalor.pki.backup.dao.model.EachFileHashDo;
import com.ralvalor.pki.backup.dao.model.FileHashDO;
import com.ralvalor.pki.backup.service.manager.bean.BackupReq;
import com.ralvalor.pki.backup.service.manager.bean.BackupVO;
import com.ralvalor.pki.backup.util.BackupFileUtils;
import com.ralvalor.pki.backup.util.ConfigUtils;
import com.ralvalor.pki.backup.util.DateUtils;
import com.ralvalor.pki.backup.util.FileUtils;
import com.ralvalor.pki.backup.util.JsonUtils;
import com.ralvalor.pki.backup.util.ZipUtils;
import com.ralvalor.pki.cache.RedisClient;
import com.ralvalor.pki.core.constants.RedisKey;
import com.ralvalor.pki.core.utils.BigDecimalUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Backup records move from status 0 (running) to 1 (done) or 2 (failed). Type 0 is full, 1 is
 * incremental. Mode 0 is scheduled, 1 is manual.
 */
@Service
public class BackupServiceImpl implements BackupService {

    private Logger logger = LoggerFactory.getLogger(getClass());
    @Autowired
    private BackupDao backupDao;

    @Autowired
    private BackupConfigDao backupConfigDao;

    @Autowired
    private DatabaseBackupOperateHelper databaseBackupOperateHelper;

    @Autowired
    private RedisClient redisClient;

    /**
     * Used only to format the expiry cutoff for the database in use.
     */
    @Value("${system.database.type}")
    private int databaseType;

    @Override
    public void autoTotalBackup() {
        totalBackup(null,0);
    }

    @Override
    public void autoIncBackup() {
        appendBackup(null,0);
    }

    @Override
    public void artificialTotalBackup() {
        try {
            // The system property carries the manual request and also marks a manual run as
            // pending for exitBackupOperate. It is cleared in finally so the mark goes away even
            // when the backup throws.
            String beanString = System.getProperty("system_property_key_backup_artificial_total");
            BackupReq backupReq = JsonUtils.json2Object(beanString, BackupReq.class);
            this.totalBackup(backupReq,1);
        }finally {
            System.clearProperty("system_property_key_backup_artificial_total");
        }
    }

    @Override
    public void artificialIncBackup() {
        try {
            // Same pattern as the full backup: the property is both the request and the pending
            // mark.
            String beanString = System.getProperty("system_property_key_backup_artificial_inc");
            BackupReq backupReq = JsonUtils.json2Object(beanString, BackupReq.class);
            this.appendBackup(backupReq,1);
        }finally {
            System.clearProperty("system_property_key_backup_artificial_inc");
        }
    }

    @Override
    public Result downloadBackupFile(String id) {
        Result result = new Result();
        BackupDO backupDO;
        try {
            // A non-numeric id throws here and is reported as a missing record.
            backupDO = this.backupDao.getBackupById(Long.valueOf(id));
        }catch (Exception e) {
            logger.error("下载失败：备份记录[{}]不存在",id,e);
            result.setError(ErrorEnum.BACKUP_DOWNLOAD_NO_SUCH_RECORD);
            return result;
        }
        if (backupDO == null) {
            logger.error("下载失败：备份记录[{}]不存在",id);
            result.setError(ErrorEnum.BACKUP_DOWNLOAD_NO_SUCH_RECORD);
            return result;
        }
        // Only finished backups (status 1) can be downloaded. Running (0) and failed (2) records
        // are refused.
        if (1 == backupDO.getBackupStatus()) {
            return Result.success(backupDO);
        }
        logger.error("下载失败：备份文件[{}]不可用,状态[{}]",id, backupDO.getBackupStatus());
        result.setError(ErrorEnum.BACKUP_DOWNLOAD_ERROR_FILE);
        return result;
    }

    @Override
    public Result goBackup(BackupReq backupReq) {
        //发布 备份通知
        redisClient.publish(RedisKey.CHANNEL_BACKUP_ACTIFICIAL, JsonUtils.object2Json(backupReq));
        return Result.success();
    }

    @Override
    public Result getTotalBackupByPage(int pageNo, int pageSize) {
        Result result = new Result();
        List<BackupVO> backupVOList = new ArrayList<>();
        PageInfo<BackupDO> doPageInfo = this.backupDao.getTotalBackupByPage(pageNo,pageSize);
        List<BackupDO> backupDOList = doPageInfo.getList();
        if(backupDOList != null && backupDOList.size() > 0) {
            for (BackupDO backupDO : backupDOList) {
                BackupVO backupVO = new BackupVO();
                BeanUtils.copyProperties(backupDO,backupVO);
                backupVO.setGmtCreate(DateUtils.dateToString(backupDO.getGmtCreate(), "yyyy-MM-dd HH:mm:ss"));
                backupVO.setGmtModified(DateUtils.dateToString(backupDO.getGmtModified(), "yyyy-MM-dd HH:mm:ss"));
                backupVOList.add(backupVO);
            }
        }
        // The total comes from the DAO page, not from the size of the converted list.
        PageInfo<BackupVO> voPageInfo = new PageInfo<>(pageNo,pageSize,doPageInfo.getRecordCount());
        voPageInfo.setList(backupVOList);
        result.setInfo(voPageInfo);
        return result;
    }

    @Override
    public Result getIncBackupByPage(Long parentId) {
        Result result = new Result();
        List<BackupVO> backupVOList = new ArrayList<>();
        List<BackupDO> backupDOList = this.backupDao.getBackupByParentId(parentId);
        if(backupDOList != null && backupDOList.size() > 0) {
            for (BackupDO backupDO : backupDOList) {
                BackupVO backupVO = new BackupVO();
                BeanUtils.copyProperties(backupDO,backupVO);
                backupVO.setGmtCreate(DateUtils.dateToString(backupDO.getGmtCreate(), "yyyy-MM-dd HH:mm:ss"));
                backupVO.setGmtModified(DateUtils.dateToString(backupDO.getGmtModified(), "yyyy-MM-dd HH:mm:ss"));
                backupVOList.add(backupVO);
            }
        }
        result.setInfo(backupVOList);
        return result;
    }

    @Override
    public void autoCleanOverdueBackup() {
        String currentTime = DateUtils.getCurrentTime("yyyyMMddHHmmss");
        logger.info("autoCleanOverdueBackup()[{}] startTime[{}]...", currentTime,DateUtils.getCurrentTime());
        BackupConfigDO backupConfig = this.backupConfigDao.getBackupConfig();
        Integer fileRetention = backupConfig.getFileRetentionPeriod();
        if (fileRetention == null) {
            logger.error("autoCleanOverdueBackup()[{}] 未设置文件保留期", currentTime);
            return;
        }

        // 保留期以月计，每月按30天算
        String expiredDateStr = DateUtils.plusDay(-fileRetention * 30, "yyyy-MM-dd") + " 00:00:00";
        // The cutoff is turned into a time literal for the configured database type before the
        // query.
        expiredDateStr = DateUtils.getDbTime(databaseType, expiredDateStr);
        List<BackupDO> backupDOList = backupDao.getExpireBackupListBefore(expiredDateStr);
        if(backupDOList != null && backupDOList.size() > 0) {
            for (BackupDO backupDO : backupDOList) {
                // The file is deleted but the record is kept. It is only flagged as expired.
                FileUtils.deleteFile(backupDO.getBackupFilePath());
                backupDO.setFileExpired(1);
                this.backupDao.update(backupDO);
            }
        }
        logger.info("autoCleanOverdueBackup()[{}] end[{}]",currentTime,DateUtils.getCurrentTime());
    }

    @Override
    public Result exitBackupOperate(Integer backupType) {
        Result result = new Result();
        boolean can;
        if(0 == backupType) {
            can = System.getProperty("system_property_key_backup_artificial_total") == null;
        }else {
            can = System.getProperty("system_property_key_backup_artificial_inc") == null;
        }
        // Returns 0 when no manual run of that type is pending, 1 when one is. Any type other than
        // 0 checks the incremental property.
        result.setInfo(can ? 0 : 1);
        return result;
    }

    @Override
    public int cleanErrorBackup() {
        return this.backupDao.updateBackuping();
    }

    /**
     * Mode 0 is a scheduled run with no request, 1 is a manual run. Every failure after the insert
     * marks the record failed (2) with the matching reason.
     */
    private Result totalBackup(BackupReq backupReq, Integer backupMode) {
        Result result = new Result();
        String currentTime = DateUtils.getCurrentTime("yyyyMMddHHmmss");
        logger.info("totalBackup()[{}] startTime[{}]...", currentTime,DateUtils.getCurrentTime());
        String ramark = backupReq == null ? null : backupReq.getRemark();
        String backupDirEndName = backupReq == null ? "_total_auto" : "_total_artificial";

        // Earlier total runs of this mode that the query returns are closed as failed before a new
        // record is inserted. A run that died midway then does not stay at status 0. Closing is
        // also how a newer run makes an older one fail its final status check.
        List<BackupDO> backupDOList = backupDao.getBackupList(backupMode, 0, 0);
        for (BackupDO staleBackup : backupDOList) {
            staleBackup.setBackupStatus(2);
            staleBackup.setGmtModified(new Date());
            staleBackup.setFailMsg("备份失败！自动关闭。");
            this.backupDao.update(staleBackup);
            logger.error("totalBackup()[{}] 自动关闭之前的备份", currentTime);
        }

        // 插入备份记录
        BackupDO backupDO = new BackupDO();
        backupDO.setGmtModified(new Date());
        backupDO.setGmtCreate(new Date());
        backupDO.setBackupStatus(0);
        backupDO.setBackupType(0);
        backupDO.setBackupMode(backupMode);
        backupDO.setRemark(ramark);
        // The returned record carries the id used by the final status check.
        backupDO = this.backupDao.insertBackup(backupDO);

        BackupConfigDO backupConfigDO = this.backupConfigDao.getBackupConfig();

        //创建本次备份的目录
        String backupTargetPath = backupConfigDO.getBackupPath() + "/" + currentTime + backupDirEndName;
        logger.info("totalBackup()[{}] 本次备份目录[{}]",currentTime , backupTargetPath);
        String sqlDirPath = backupTargetPath + "/" + ConfigUtils.getZipSqlPath();
        //备份数据库
        try {
            FileUtils.mkdirs(sqlDirPath);
            String sqlFile = sqlDirPath + "/data.sql";
            logger.info("totalBackup()[{}] 备份数据库库 startTime[{}]...", currentTime,DateUtils.getCurrentTime());
            databaseBackupOperateHelper.goBackup(sqlFile);
        }catch (Exception e) {
            logger.error("totalBackup()[{}] 备份数据库异常：{}", currentTime,DateUtils.getCurrentTime(),e);
            backupDO.setBackupStatus(2);
            backupDO.setGmtModified(new Date());
            backupDO.setFailMsg(ErrorEnum.BACKUP_MYSQL_DUMP_ERROR.desc);
            this.backupDao.update(backupDO);
            result.setError(ErrorEnum.BACKUP_MYSQL_DUMP_ERROR);
            return result;
        }
        logger.info("totalBackup()[{}] 备份数据库库 endTime[{}]...", currentTime,DateUtils.getCurrentTime());
        // These per-file hashes are stored on the record and later become the baseline for
        // incremental backups of this full backup. They are scanned from the live directories, not
        // from the copies.
        EachFileHashDo eachFileHashList = null;
        //遍历文件目录 生成hash
        try {
            eachFileHashList = BackupFileUtils.scanFile();
        }catch (Exception e) {
            logger.error("totalBackup()[{}] 遍历文件目录异常：{}", currentTime,DateUtils.getCurrentTime(),e);
            backupDO.setBackupStatus(2);
            backupDO.setGmtModified(new Date());
            backupDO.setFailMsg(ErrorEnum.BACKUP_FILE_COPY_ERROR.desc);
            this.backupDao.update(backupDO);
            result.setError(ErrorEnum.BACKUP_FILE_COPY_ERROR);
            return result;
        }

        //复制配置文件到备份目录的各自目录
        String tomcatConfPath = backupTargetPath + "/" + ConfigUtils.getZipTomcatConfPath();
        String sysConfPath = backupTargetPath + "/" + ConfigUtils.getZipSysConfPath();
        String sancHsmConfPath = backupTargetPath + "/" + ConfigUtils.getZipSancHsmConfPath();
        String yunHsmConfPath = backupTargetPath + "/" + ConfigUtils.getZipYunHsmConfPath();
        String aliHsmConfPath = backupTargetPath + "/" + ConfigUtils.getZipAliHsmConfPath();
        try {
            logger.info("totalBackup()[{}] 复制Tomcat配置文件[{}] startTime[{}]", currentTime,tomcatConfPath,DateUtils.getCurrentTime());
            FileUtils.copyDir(ConfigUtils.getTomcatConfPath(), tomcatConfPath);
            logger.info("totalBackup()[{}] 复制系统配置文件[{}] startTime[{}]", currentTime,sysConfPath,DateUtils.getCurrentTime());
            FileUtils.copyDir(ConfigUtils.getSysConfPath(), sysConfPath);
            logger.info("totalBackup()[{}] 复制三未信安配置文件[{}] startTime[{}]", currentTime,sancHsmConfPath,DateUtils.getCurrentTime());
            FileUtils.copyDir(ConfigUtils.getSancHsmConfPath(), sancHsmConfPath);
            logger.info("totalBackup()[{}] 复制云密码机配置文件[{}] startTime[{}]", currentTime,yunHsmConfPath,DateUtils.getCurrentTime());
            FileUtils.copyDir(ConfigUtils.getYunHsmConfPath(), yunHsmConfPath);
            logger.info("totalBackup()[{}] 复制阿里云密码机配置文件[{}] startTime[{}]", currentTime,aliHsmConfPath,DateUtils.getCurrentTime());
            FileUtils.copyDir(ConfigUtils.getAliHsmConfPath(), aliHsmConfPath);
        } catch (Exception e) {
            logger.error("totalBackup()[{}] 复制配置文件失败[{}] ", currentTime,e);
            backupDO.setBackupStatus(2);
            backupDO.setGmtModified(new Date());
            backupDO.setFailMsg(ErrorEnum.BACKUP_FILE_COPY_ERROR.desc);
            this.backupDao.update(backupDO);
            result.setError(ErrorEnum.BACKUP_FILE_COPY_ERROR);
            return result;
        }

        //打包文件
        String finallZipFileName = backupTargetPath + ".zip";
        String fileZipFileName = ConfigUtils.getKeyBackupFile();
        String sqlZipFileName = ConfigUtils.getKeySqlFileKey();

        //备份文件名到其hash的映射，序列化后写入json文件
        Map<String,String> backupFileHasJsonDo = new HashMap<>();
        try {
            logger.info("totalBackup()[{}] 配置文件打包 startTime[{}]", currentTime, DateUtils.getCurrentTime());
            List<String> fileNames = new ArrayList<>();
            fileNames.add(tomcatConfPath);
            fileNames.add(sysConfPath);
            fileNames.add(sancHsmConfPath);
            fileNames.add(yunHsmConfPath);
            fileNames.add(aliHsmConfPath);
            // Config directories and the sql directory are packaged separately so each zip gets
            // its own hash on the record.
            ZipUtils.compress(fileNames, backupTargetPath + "/" + fileZipFileName);
            ZipUtils.compress(sqlDirPath, backupTargetPath + "/" + sqlZipFileName, true);

            logger.info("totalBackup()[{}] 删除备份临时目录 startTime[{}]", currentTime, DateUtils.getCurrentTime());
            // The sql directory joins the list only after both zips exist, so all temporary
            // directories are removed. The hash scan below then sees only the packaged zips.
            fileNames.add(sqlDirPath);
            FileUtils.deleteFiles(fileNames);

            logger.info("totalBackup()[{}] 生成Hash文件[backupConfig.json] startTime[{}]", currentTime, DateUtils.getCurrentTime());
            List<FileHashDO> fileHashDOList = BackupFileUtils.scanFile(backupTargetPath);
            for(FileHashDO fileHashDo : fileHashDOList){
                backupFileHasJsonDo.put(fileHashDo.getFileName(),fileHashDo.getFileHash());
            }
            // The hash json is written inside the directory before the final zip, so it travels in
            // the archive. It does not list its own hash.
            FileUtils.saveFile(JsonUtils.object2Json(backupFileHasJsonDo),backupTargetPath + "/" + ConfigUtils.getBackupFileHashJsonFile());
            ZipUtils.compress(backupTargetPath , finallZipFileName , true);
            // Only the final zip remains after this.
            FileUtils.deleteFile(backupTargetPath);
        } catch (Exception e) {
            logger.error("totalBackup()[{}] 文件打包失败[{}] ", currentTime,e);
            backupDO.setBackupStatus(2);
            backupDO.setGmtModified(new Date());
            backupDO.setFailMsg(ErrorEnum.BACKUP_FILE_PACKAGE_ERROR.desc);
            this.backupDao.update(backupDO);
            result.setError(ErrorEnum.BACKUP_FILE_PACKAGE_ERROR);
            return result;
        }

        //更新备份状态信息
        BackupDO storedBackup = this.backupDao.getBackupById(backupDO.getId());
        if (storedBackup == null || !storedBackup.getBackupStatus().equals(0)) {
            logger.error("totalBackup()[{}] 更新失败[{}状态已过期]...", currentTime,backupDO.getId());
            result.setError(ErrorEnum.BACKUP_RECORD_STATUS_ERROR);
            return result;
        }
        File finallZipFile = new File(finallZipFileName);
        backupDO.setBackupName(finallZipFile.getName());
        backupDO.setBackupFilePath(finallZipFileName);
        // Size is stored in MB with two decimals, e.g. 3,000,000 bytes gives about 2.86.
        double round = BigDecimalUtil.round(finallZipFile.length() / 1024.0 / 1024.0, 2);
        backupDO.setBackupFileSize(round);
        // These lookups only find a hash if the scan above reports file names equal to the two zip
        // names used when packaging. Otherwise the hashes are stored as null.
        backupDO.setConfigFileHash(backupFileHasJsonDo.get(fileZipFileName));
        backupDO.setSqlFileHash(backupFileHasJsonDo.get(sqlZipFileName));
        backupDO.setEachConfigFileHash(JsonUtils.object2Json(eachFileHashList));
        backupDO.setBackupStatus(1);
        backupDO.setFileExpired(0);
        backupDO.setGmtModified(new Date());
        int i = this.backupDao.update(backupDO);
        // No row updated means the success state was not saved, even though the zip exists.
        if (i == 0) {
            logger.error("totalBackup()[{}] 备份失败[{}]：未知原因，endTime[{}}]...", currentTime,backupDO.getId(),DateUtils.getCurrentTime());
            result.setError(ErrorEnum.BACKUP_SAVE_RECORD_ERROR);
            return result;
        }
        logger.info("totalBackup()[{}] 备份完成[{}]，endTime[{}}]...", currentTime,backupDO.getId(),DateUtils.getCurrentTime());
        return result;
    }


    /**
     * An increment is tied to the latest full backup of the same mode and packs only files changed
     * since it, plus a fresh database dump.
     */
    private Result appendBackup(BackupReq backupReq, Integer backupMode) {
        Result result = new Result();
        String currentTime = DateUtils.getCurrentTime("yyyyMMddHHmmss");
        logger.info("incBackup() [{}] startTime[{}]...", currentTime,DateUtils.getCurrentTime());

        String ramark = backupReq == null ? null : backupReq.getRemark();
        String backupDirEndName = backupReq == null ? "_increment_auto" : "_increment_artificial";
        BackupDO totalBackupDO = this.backupDao.getLastTotalBackup(backupMode);

        //检测是否已有全量备份
        if (totalBackupDO == null) {
            logger.info("incBackup() [{}] 备份失败:不存在全量备份", currentTime);
            result.setError(ErrorEnum.INC_BACKUP_NO_FULL_BACKUP_ERROR);
            return result;
        }

        // Stale incremental runs of this mode are closed as failed, as with full backups.
        List<BackupDO> backupDOList = this.backupDao.getBackupList(backupMode, 1, 0);
        for (BackupDO staleBackup : backupDOList) {
            staleBackup.setBackupStatus(2);
            staleBackup.setGmtModified(new Date());
            staleBackup.setFailMsg("备份失败！自动关闭。");
            this.backupDao.update(staleBackup);
            logger.error("incBackup() [{}] 自动关闭之前的备份", currentTime);
        }

        BackupDO backupDO = new BackupDO();
        backupDO.setParentId(totalBackupDO.getId());
        backupDO.setGmtModified(new Date());
        backupDO.setGmtCreate(new Date());
        backupDO.setBackupStatus(0);
        backupDO.setBackupType(1);
        backupDO.setBackupMode(backupMode);

        //检测待备份的全量备份文件状态
        switch (totalBackupDO.getBackupStatus()) {
            case 0:
                backupDO.setBackupStatus(2);
                backupDO.setFailMsg(ErrorEnum.INC_BACKUP_FULL_BACKUP_ING.desc);
                this.backupDao.insertBackup(backupDO);
                result.setError(ErrorEnum.INC_BACKUP_FULL_BACKUP_ING);
                return result;
            case 2:
                backupDO.setBackupStatus(2);
                backupDO.setFailMsg(ErrorEnum.INC_BACKUP_FULL_BACKUP_ERROR.desc);
                this.backupDao.insertBackup(backupDO);
                result.setError(ErrorEnum.INC_BACKUP_FULL_BACKUP_ERROR);
                return result;
        }
        backupDO.setRemark(ramark);
        backupDO = this.backupDao.insertBackup(backupDO);
        BackupConfigDO backupConfigDO = this.backupConfigDao.getBackupConfig();

        //创建本次备份的目录
        String backupTargetPath = backupConfigDO.getBackupPath() + "/" + currentTime + backupDirEndName;
        logger.info("incBackup() [{}] 本次备份目录[{}]", currentTime, backupTargetPath);
        String sqlDirPath = backupTargetPath + "/" + ConfigUtils.getZipSqlPath();

        //备份数据库
        try {
            FileUtils.mkdirs(sqlDirPath);
            String sqlFile = sqlDirPath + "/data.sql";
            logger.info("incBackup() [{}] 备份数据库库 startTime[{}]...", currentTime,DateUtils.getCurrentTime());
            this.databaseBackupOperateHelper.goBackup(sqlFile);
        }catch (Exception e) {
            logger.error("incBackup() [{}] 数据库备份异常：{}", currentTime,DateUtils.getCurrentTime(),e);
            backupDO.setBackupStatus(2);
            backupDO.setGmtModified(new Date());
            backupDO.setFailMsg(ErrorEnum.BACKUP_MYSQL_DUMP_ERROR.desc);
            this.backupDao.update(backupDO);
            result.setError(ErrorEnum.BACKUP_MYSQL_DUMP_ERROR);
            return result;
        }
        logger.info("incBackup() [{}] 备份数据库库 endTime[{}]...", currentTime,DateUtils.getCurrentTime());

        //配置文件增量备份 获得本次增量备份文件，并复制到本次备份的目录
        EachFileHashDo totalEachFileHashList = JsonUtils.json2Object(totalBackupDO.getEachConfigFileHash(), EachFileHashDo.class);
        EachFileHashDo newEachFileHashList = BackupFileUtils.scanFile();
        List<FileHashDO> incFileList = BackupFileUtils.compareEachFile(totalEachFileHashList, newEachFileHashList);
        try {
            logger.info("incBackup() [{}] 复制增量文件到临时目录[{}] startTime[{}]", currentTime,backupTargetPath,DateUtils.getCurrentTime());
            BackupFileUtils.copyFiles2BackupPath(incFileList, backupTargetPath + "/");
        } catch (IOException e) {
            logger.error("incBackup() [{}] 复制配置文件失败[{}] ", currentTime, e);
            backupDO.setBackupStatus(2);
            backupDO.setGmtModified(new Date());
            backupDO.setFailMsg(ErrorEnum.BACKUP_FILE_COPY_ERROR.desc);
            this.backupDao.update(backupDO);
            result.setError(ErrorEnum.BACKUP_FILE_COPY_ERROR);
            return result;
        }

        //打包文件
        String finallZipFileName = backupTargetPath + ".zip";
        String fileZipFileName = ConfigUtils.getKeyBackupFile();
        String sqlZipFileName = ConfigUtils.getKeySqlFileKey();
        //备份文件名到其hash的映射，序列化后写入json文件
        Map<String,String> backupFileHasJsonDo = new HashMap<>();
        try {
            List<String> fileNames = new ArrayList<>();
            // The same five subdirectories as a full backup are packaged, so both archive kinds
            // share one layout.
            fileNames.add(backupTargetPath + "/" + ConfigUtils.getZipTomcatConfPath());
            fileNames.add(backupTargetPath + "/" + ConfigUtils.getZipSysConfPath());
            fileNames.add(backupTargetPath + "/" + ConfigUtils.getZipSancHsmConfPath());
            fileNames.add(backupTargetPath + "/" + ConfigUtils.getZipYunHsmConfPath());
            fileNames.add(backupTargetPath + "/" + ConfigUtils.getZipAliHsmConfPath());
            ZipUtils.compress(fileNames, backupTargetPath + "/" + fileZipFileName);
            ZipUtils.compress(sqlDirPath, backupTargetPath + "/" + sqlZipFileName, true);

            logger.info("incBackup()[{}] 删除备份临时目录 startTime[{}]", currentTime, DateUtils.getCurrentTime());
            fileNames.add(sqlDirPath);
            FileUtils.deleteFiles(fileNames);

            logger.info("incBackup() [{}] 生成Hash文件[backupConfig.json] startTime[{}]",currentTime, DateUtils.getCurrentTime());
            List<FileHashDO> fileHashDOList = BackupFileUtils.scanFile(backupTargetPath);
            for(FileHashDO fileHashDo : fileHashDOList){
                backupFileHasJsonDo.put(fileHashDo.getFileName(),fileHashDo.getFileHash());
            }
            // The parent full backup's zip name goes into the hash json, so the increment archive
            // names the full backup it depends on.
            backupFileHasJsonDo.put(ConfigUtils.getKeyTotalZipFileName(),totalBackupDO.getBackupName());
            FileUtils.saveFile(JsonUtils.object2Json(backupFileHasJsonDo),backupTargetPath + "/" + ConfigUtils.getBackupFileHashJsonFile());
            ZipUtils.compress(backupTargetPath, finallZipFileName , true);
            FileUtils.deleteFile(backupTargetPath);
        } catch (Exception e) {
            logger.error("incBackup() [{}] 文件打包失败[{}] ", currentTime, e);
            backupDO.setBackupStatus(2);
            backupDO.setGmtModified(new Date());
            backupDO.setFailMsg(ErrorEnum.BACKUP_FILE_PACKAGE_ERROR.desc);
            this.backupDao.update(backupDO);
            result.setError(ErrorEnum.BACKUP_FILE_PACKAGE_ERROR);
            return result;
        }

        //更新备份状态信息
        BackupDO storedBackup = this.backupDao.getBackupById(backupDO.getId());
        if (storedBackup == null || !storedBackup.getBackupStatus().equals(0)) {
            logger.error("incBackup() [{}] 更新失败[{}状态已过期]...", currentTime,backupDO.getId());
            result.setError(ErrorEnum.BACKUP_RECORD_STATUS_ERROR);
            return result;
        }
        File finallZipFile = new File(finallZipFileName);
        backupDO.setBackupName(finallZipFile.getName());
        backupDO.setBackupFilePath(finallZipFileName);
        double round = BigDecimalUtil.round(finallZipFile.length() / 1024.0 / 1024.0, 2);
        backupDO.setBackupFileSize(round);
        //配置文件hash
        backupDO.setConfigFileHash(backupFileHasJsonDo.get(fileZipFileName));
        //数据库备份文件hash
        backupDO.setSqlFileHash(backupFileHasJsonDo.get(sqlZipFileName));
        // Incremental records store the list of changed files here, not an EachFileHashDo. This is
        // a different shape from a full backup's value, so only full backups can serve as the
        // baseline parsed above.
        backupDO.setEachConfigFileHash(JsonUtils.object2Json(incFileList));
        backupDO.setBackupStatus(1);
        backupDO.setFileExpired(0);
        backupDO.setGmtModified(new Date());
        int i = this.backupDao.update(backupDO);
        if (i == 0) {
            logger.error("incBackup() [{}] 备份失败：未知原因，backupId[{}]，endTime[{}}]...", currentTime,backupDO.getId(),DateUtils.getCurrentTime());
            result.setError(ErrorEnum.BACKUP_SAVE_RECORD_ERROR);
            return result;
        }
        logger.info("incBackup() [{}] 备份完成，backupId[{}]，endTime[{}}]...", currentTime,backupDO.getId(),DateUtils.getCurrentTime());
        return result;
    }
}
