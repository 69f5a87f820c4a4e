/*
 * Spring runs these methods on cron expressions read from properties: certificate status
 * confirmation, public-key revocation notice, and archiving of expired certificates. Each method
 * logs a timestamp and hands the work to one service. The confirmation and archive jobs catch
 * ServiceException and log it; the notice job catches nothing.
 */
package com.ralvalor.pki.ca.task;

import com.ralvalor.pki.ca.certmanager.service.task.CertConfirmService;
import com.ralvalor.pki.ca.certmanager.service.task.ICertArchiveService;
import com.ralvalor.pki.ca.certmanager.service.task.ICertPublishService;
import com.ralvalor.pki.ca.certmanager.service.task.ICertStatusSyncService;
import com.ralvalor.pki.ca.certmanager.service.task.IPubKeyRevokedNotifyService;
import com.ralvalor.pki.ca.core.exception.ServiceException;
import com.ralvalor.pki.ca.manager.core.configfile.ConfigFileService;
import com.ralvalor.pki.core.utils.DateUtils;

import java.util.Date;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
@EnableScheduling
public class Task {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Resource
    private CertConfirmService certConfirmService;

    @Autowired
    private ICertArchiveService certArchiveService;

    @Autowired
    private ICertStatusSyncService certStatusSyncService;
    @Autowired
    private ICertPublishService certPublishService;
    @Autowired
    private IPubKeyRevokedNotifyService pubKeyRevokedNotifyService;

    @Autowired
    private ConfigFileService configFileService;

    //证书状态监测
    @Scheduled(cron = "${task.cert.confirm.cron}")
    public void certStatusConfirm(){
        logger.debug("证书状态监测任务========== " + DateUtils.dateToString(new Date(),"yyyy-MM-dd HH:mm:ss"));
        try {
            // Only ServiceException is caught; other runtime exceptions pass to the scheduler.
            certConfirmService.doExecute();
        }catch (ServiceException e){
            logger.error("证书确认调度业务执行失败",e);
        }
    }


    //密钥撤销
    @Scheduled(cron = "${task.key.revoke.notify.cron}")
    public void keyRevokeNotify(){
        logger.debug("密钥撤销通知==========" + DateUtils.dateToString(new Date(),"yyyy-MM-dd HH:mm:ss"));
        // No catch here, so any exception from the notice service propagates to the scheduler.
        pubKeyRevokedNotifyService.execPubKeyRevokeNotify();
    }

    /**
     * 过期证书归档
     */
    @Scheduled(cron = "${task.expired.cert.archive.cron}")
    public void expiredCertArchive(){
        logger.debug("过期证书归档==========" + DateUtils.dateToString(new Date(),"yyyy-MM-dd HH:mm:ss"));
        try {
            // Ordinary certificates are archived before management certificates; a
            // ServiceException here skips the second call until the next run.
            certArchiveService.saveExpireCertArchive();
            certArchiveService.saveExpireManageCertArchive();
        }catch (ServiceException e){
            logger.error("Task过期证书归档失败，",e);
        }

    }

}
