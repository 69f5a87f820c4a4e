/*
 * Serves the backup records over HTTP: downloading one backup file, starting a manual backup,
 * leaving a backup operation, paging full backups and listing the incremental backups under a full
 * one. Each endpoint calls BackupService inside a try block that turns any exception into a
 * server-internal-exception response. download and doBackup carry @AuditLogSign and return a
 * CoreResult holding the serialized service result plus a readable description. The other
 * endpoints return the result's info payload on success, or let the failed Result write its own
 * error response. download also streams the file bytes straight into the servlet response.
 */
package com.ralvalor.pki.backup.web.manager;

import com.ralvalor.pki.auditlog.service.bean.ra.AuditLogOperatorTypeEnum;
import com.ralvalor.pki.auth.annotation.AuditLogSign;
import com.ralvalor.pki.auth.service.bean.AuditSignBean;
import com.ralvalor.pki.backup.common.ErrorBean;
import com.ralvalor.pki.backup.common.ErrorEnum;
import com.ralvalor.pki.backup.common.Result;
import com.ralvalor.pki.backup.dao.model.BackupDO;
import com.ralvalor.pki.backup.service.manager.BackupService;
import com.ralvalor.pki.backup.service.manager.bean.BackupReq;
import com.ralvalor.pki.backup.util.JsonUtils;
import com.ralvalor.pki.core.bean.CoreResult;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class BackupController {

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private BackupService backupService;

    /**
     * 根据备份记录ID定位需要下载的备份文件
     * @param id id
     * @param resp http resp
     * @return file or common resp
     */
    @AuditLogSign
    @RequestMapping(value = "/v1/system/backup/download/{id}", method = RequestMethod.GET)
    public Object download(@PathVariable String id, AuditSignBean bean, HttpServletResponse resp) {
        logger.info("download() >>>>>> id:[{}]", id);
        Result result;
        try {
            // The service resolves the record id to a backup record. A thrown exception becomes a
            // server-internal-exception response with no description.
            result = backupService.downloadBackupFile(id);
        } catch (Exception e) {
            logger.error("download() >>>>>> id:[" + id + "]", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        StringBuilder logContent = new StringBuilder();
        // A failed lookup still returns a CoreResult, so the failure text is kept, and no file is
        // opened.
        if (!result.isSuccess()) {
            logContent.append("下载文件【失败】");
            CoreResult failResult = CoreResult.getCoreResultInstance(JsonUtils.object2Json(result),
                AuditLogOperatorTypeEnum.SYSTEM_BACKUP_MANAGEMENT.type, logContent.toString());
            logger.info("download()<<<<<<<");
            return failResult;
        }
        ErrorBean errorBean;
        BufferedInputStream fis = null;
        try {
            // On success the info is expected to hold the BackupDO. It is then cleared, so the
            // result serialized into the final CoreResult no longer carries the record.
            BackupDO backupDO = (BackupDO) result.getInfo();
            result.setInfo(null);
            logContent.append("下载文件【成功】，文件名=").append(backupDO.getBackupName());
            String filePath = backupDO.getBackupFilePath();
            // The download name is the part after the last slash: /data/backup/total_1.bak gives
            // total_1.bak.
            String[] file = filePath.split("/");
            // Content type, encoding and the attachment header are set before the output stream is
            // fetched and written, since headers cannot change once the body is committed.
            resp.setContentType("application/octet-stream");
            resp.setCharacterEncoding("UTF-8");
            resp.setHeader("Content-Disposition", "attachment; filename=" + file[file.length - 1]);

            ServletOutputStream outputStream = resp.getOutputStream();
            fis = new BufferedInputStream(new FileInputStream(filePath));
            // Copies in 1024-byte chunks and writes only readNum bytes, because the last read
            // usually fills the buffer only partly. read returns -1 at end of file.
            byte[] bytes = new byte[1024];
            int readNum;
            while ((readNum = fis.read(bytes)) != -1) {
                outputStream.write(bytes, 0, readNum);
            }
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            logger.error("download() >>>>>>输出备份文件失败", e);
            errorBean = ErrorEnum.BACKUP_DOWNLOAD_NO_SUCH_FILE.resp(resp);
            return errorBean;
        } finally {
            // The input stream is closed whatever happened above. A failure to close is only
            // logged and does not change the response.
            try {
                if (null != fis) {
                    fis.close();
                }
            } catch (IOException e) {
                logger.error("download() >>>>>>关闭下载流异常", e);
            }
        }
        // After the bytes are streamed, the method still returns a CoreResult with the success
        // text and the emptied result.
        CoreResult coreResult = CoreResult.getCoreResultInstance(JsonUtils.object2Json(result),
                AuditLogOperatorTypeEnum.SYSTEM_BACKUP_MANAGEMENT.type, logContent.toString());
        logger.info("download()<<<<<<<");
        return coreResult;
    }

    /**
     * 手动备份
     * @param backupReq backupReq
     * @param bindResult bindResult
     * @param resp http resp
     * @return common resp
     */

    @AuditLogSign
    @RequestMapping(value = "/v1/system/backup/doBackup", method = RequestMethod.POST)
    public Object doBackup(@RequestBody @Validated BackupReq backupReq,
            BindingResult bindResult, AuditSignBean bean, HttpServletResponse resp) {
        logger.info("doBackup()>>>>>>backupReq:[{}]", JsonUtils.object2Json(backupReq));
        // Field errors are joined as field=message with the trailing comma removed, and the
        // request ends with an illegal-parameter error without calling the service.
        if (bindResult.hasErrors()) {
            if (logger.isWarnEnabled()) {
                StringBuilder content = new StringBuilder();
                for (FieldError item : bindResult.getFieldErrors()) {
                    content.append(item.getField()).append("=").append(item.getDefaultMessage()).append(",");
                }
                logger.info("手动备份时请求参数非法，原因：[{}]", content.substring(0, content.length() - 1));
            }
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        Result result;
        try {
            result = backupService.goBackup(backupReq);
        } catch (Exception e) {
            logger.error("手动备份异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        StringBuilder logContent = new StringBuilder();
        // The prefix follows the service outcome. The type comes from the request, where 0 means
        // full backup and any other value means incremental.
        if (!result.isSuccess()) {
            logContent.append("手工备份操作失败，备份类型：");
        } else {
            logContent.append("手工备份操作成功，备份类型：");
        }
        if (0 == backupReq.getBackupType()) {
            logContent.append("全量备份");
        } else {
            logContent.append("增量备份");
        }
        CoreResult coreResult = CoreResult.getCoreResultInstance(JsonUtils.object2Json(result),
            AuditLogOperatorTypeEnum.SYSTEM_BACKUP_MANAGEMENT.type, logContent.toString());
        logger.info("doBackup()<<<<<result:{}", JsonUtils.object2Json(result));
        return coreResult;
    }

    /**
     * 退出备份操作
     * @param backupType 退出的备份类型
     * @param resp http resp
     * @return common resp or common success resp
     */
    @RequestMapping(value = "/v1/system/backup/exitBackupOperate", method = RequestMethod.GET)
    public Object exitBackupOperate(@RequestParam("backupType") Integer backupType, HttpServletResponse resp) {
        logger.info("exitBackupOperate()>>>>>>");
        // A null backupType is rejected before the service is called.
        if (backupType == null) {
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        Result result;
        try {
            result = backupService.exitBackupOperate(backupType);
        } catch (Exception e) {
            logger.error("手动备份异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        // Failures write their error through the result. Success returns only the info payload,
        // and this endpoint has no @AuditLogSign.
        if (!result.isSuccess()) {
            return result.resp(resp, result);
        }
        logger.info("exitBackupOperate()<<<<<result:{}", JsonUtils.object2Json(result));
        return result.getInfo();
    }


    /**
     * 分页获取全量备份相关信息
     * @param resp http resp
     * @param pageNo 页码
     * @param pageSize 每页记录数
     * @return col
     */
    @RequestMapping(value = "/v1/system/backup/total", method = RequestMethod.GET)
    public Object total(@RequestParam("pageNo") int pageNo,
            @RequestParam("pageSize") int pageSize, HttpServletResponse resp) {
        logger.info("total()>>>>>>pageNo:[{}] pageSize:[{}]", pageNo, pageSize);
        Result result;
        try {
            // pageNo and pageSize go to the service unchanged, and no range check is made here.
            result = backupService.getTotalBackupByPage(pageNo, pageSize);
        } catch (Exception e) {
            logger.error("分页获取全量备份信息异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        if (!result.isSuccess()) {
            return result.resp(resp, result);
        }
        logger.info("total()<<<<<result:{}", JsonUtils.object2Json(result));
        return result.getInfo();
    }

    /**
     * 根据全量备份记录ID获取增量备份信息
     * @param id parentId
     * @param resp http resp
     * @return col
     */
    @RequestMapping(value = "/v1/system/backup/inc/{id}", method = RequestMethod.GET)
    public Object inc(@PathVariable Long id, HttpServletResponse resp) {
        logger.info("inc()>>>>>>parentId:[{}] id", id);
        Result result;
        try {
            // The path id is the full backup record used as parent. Only that id is passed, with
            // no paging arguments.
            result = backupService.getIncBackupByPage(id);
        } catch (Exception e) {
            logger.error("根据全量备份记录ID获取增量备份信息异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        if (!result.isSuccess()) {
            return result.resp(resp, result);
        }
        logger.info("inc()<<<<<result:{}", JsonUtils.object2Json(result));
        return result.getInfo();
    }
}
