/*
 * Handles the backup settings over HTTP. A POST validates a BackupConfigReq, saves it through
 * BackupConfigService and returns a CoreResult with a readable description of the change. A GET
 * returns the stored settings for display. Both turn service exceptions into a
 * server-internal-exception response, and only the update is marked @AuditLogSign.
 */
package com.ralvalor.pki.backup.web.manager;

import com.ralvalor.pki.auditlog.service.bean.ra.AuditLogOperatorTypeEnum;
import com.ralvalor.pki.auth.annotation.AuditLogSign;
import com.ralvalor.pki.auth.service.bean.AuditSignBean;
import com.ralvalor.pki.backup.common.ErrorEnum;
import com.ralvalor.pki.backup.common.Result;
import com.ralvalor.pki.backup.service.manager.BackupConfigService;
import com.ralvalor.pki.backup.service.manager.bean.BackupConfigReq;
import com.ralvalor.pki.backup.util.JsonUtils;
import com.ralvalor.pki.core.bean.CoreResult;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class BackupConfigController {

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private BackupConfigService backupConfigService;

    /**
     * 修改备份设定
     * @param backupConfigReq req
     * @param bindResult binding result
     * @param resp http resp
     * @return common resp or CoreResult
     */
    @AuditLogSign
    @RequestMapping(value = "/v1/system/backup/updateConfig", method = RequestMethod.POST)
    public Object updateBackupConfig(@Validated @RequestBody BackupConfigReq backupConfigReq,
            BindingResult bindResult, AuditSignBean bean, HttpServletResponse resp) {
        // The request is logged as JSON before validation, so invalid input is recorded too.
        logger.info("UpdateBackupConfig()>>>>>>backupConfigReq:[{}]", JsonUtils.object2Json(backupConfigReq));
        if (bindResult.hasErrors()) {
            if (logger.isWarnEnabled()) {
                StringBuilder content = new StringBuilder();
                for (FieldError item : bindResult.getFieldErrors()) {
                    content.append(item.getField()).append("=").append(item.getDefaultMessage()).append(",");
                }
                // Joins the field errors as field=message pairs and drops the trailing comma, so
                // two errors give a=x,b=y rather than a=x,b=y,.
                logger.info("发起保存备份设置时请求参数非法，原因：[{}]", content.substring(0, content.length() - 1));
            }
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        Result result;
        try {
            // Any exception from the service becomes a server-internal-exception response, and no
            // description is built for it.
            result = backupConfigService.updateBackupConfig(backupConfigReq);
        } catch (Exception e) {
            logger.error("保存备份设置异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        StringBuilder logContent = new StringBuilder();
        // The prefix follows the service outcome, but the settings listed after it come from the
        // request, so a failed save still names the requested values.
        if(!result.isSuccess()){
            logContent.append("修改备份配置【失败】，是否自动备份=");
        }else {
            logContent.append("修改备份配置【成功】，是否自动备份=");
        }
        // Zero means manual backup and only the mode is named. Any other value counts as
        // automatic, and both periods are added.
        if (0 == backupConfigReq.getIsOpenAutoBackup()) {
            logContent.append("手工备份");
        } else {
            logContent.append("自动备份");
            // The full period reads as a day of the month and the incremental one as a weekday
            // number, so 15 and 3 give 每月15号 and 每周3.
            logContent.append(", 全量备份周期=每月").append(backupConfigReq.getTotalBackupPeriod()).append("号");
            logContent.append(", 增量备份周期=每周").append(backupConfigReq.getIncBackupPeriod());
        }
        // The retention value is written as a literal product: 3 yields (3*30)天, not 90天.
        logContent.append(", 文件保留期限=(").append(backupConfigReq.getFileRetentionPeriod()).append("*30)天");
        // Packs the serialized service result, the backup-management operation type and the
        // description into a CoreResult, which is returned instead of the bare result.
        CoreResult coreResult = CoreResult.getCoreResultInstance(JsonUtils.object2Json(result),
                AuditLogOperatorTypeEnum.SYSTEM_BACKUP_MANAGEMENT.type, logContent.toString());
        logger.info("UpdateBackupConfig()<<<<<result:{}", JsonUtils.object2Json(coreResult));
        return coreResult;
    }


    /**
     * 获取备份设定相关信息
     * @param resp http resp
     * @return common resp or backupConfigView
     */
    @RequestMapping(value = "/v1/system/backup/getConfig", method = RequestMethod.GET)
    public Object getBackupConfig(AuditSignBean bean, HttpServletResponse resp) {
        logger.info("getBackupConfig()>>>>>>");
        Result result;
        try {
            result = backupConfigService.getBackupConfigForView();
        } catch (Exception e) {
            logger.error("获取备份配置信息异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        // On failure the result writes its own error response. On success only the info payload is
        // returned, not a CoreResult.
        if (!result.isSuccess()) {
            return result.resp(resp, result);
        }
        logger.info("getBackupConfig()<<<<<result:{}", JsonUtils.object2Json(result));
        return result.getInfo();
    }
}
