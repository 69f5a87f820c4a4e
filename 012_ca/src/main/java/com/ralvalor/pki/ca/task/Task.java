/*
 * Runs periodic certificate jobs on Spring's scheduler: status confirmation, publishing, status
 * sync, public-key revocation notices and archiving of expired certificates. Each job takes its
 * cron expression from a task.* property, logs a timestamped debug line, and then calls its
 * service. Four jobs catch ServiceException and log it; keyRevokeNotify calls its service with no
 * catch.
 */
package com.ralvalor.pki.ca.task;

import com.ralvalor.pki.ca.certmanager.service.task.CertConfirmService;
import com.ralvalor.pki.ca.certmanager.service.task.ICertArchiveService;
import com.ralvalor.pki.ca.certmanager.service.task.ICertPublishService;
import com.ralvalor.pki.ca.certmanager.service.task.ICertStatusSyncService;
import com.ralvalor.pki.ca.certmanager.service.task.IPubKeyRevokedNotifyService;
import com.ralvalor.pki.ca.core.exception.ServiceException;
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

    private Logger logger = LoggerFactory.getLogger(getClass());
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
    /**
     * 证书状态监测
     */
    @Scheduled(cron = "${task.cert.confirm.cron}")
    public void certStatusConfirm(){
        // The timestamp is formatted and concatenated before logger.debug is called, so this work
        // is done even when debug logging is off.
        logger.debug("证书状态监测任务========== " + DateUtils.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
        try {
            certConfirmService.doExecute();
        } catch (ServiceException e) {
            logger.error("证书确认调度业务执行失败", e);
        }
    }


    /**
     * 证书发布任务
     */
    @Scheduled(cron = "${task.cert.publish.cron}")
    public void certPublish(){
        logger.debug("证书发布任务========== " + DateUtils.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
        try {
            // Publishing is done in one call; any ServiceException it throws is logged, and the
            // method returns normally.
            certPublishService.publishCertSync();
        } catch (ServiceException e) {
            logger.error("Task证书发布调度业务执行失败", e);
        }
    }

    /**
     * 证书状态更新
     */
    @Scheduled(cron = "${task.cert.status.update.cron}")
    public void certStatusUpdate(){

        logger.debug("证书状态更新==========" + DateUtils.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
        try {
            // A ServiceException is logged with its stack trace and not rethrown, so the scheduler
            // sees a normal return.
            certStatusSyncService.execCertStatSync();
        } catch (ServiceException e) {
            logger.error("Task证书状态更新调度任务失败，", e);
        }
    }

    /**
     * 公钥撤销通知
     */
    @Scheduled(cron = "${task.key.revoke.notify.cron}")
    public void keyRevokeNotify(){
        logger.debug("密钥撤销通知==========" + DateUtils.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
        // With no catch here, any exception from the notify service propagates to the scheduler
        // instead of being logged by this class.
        pubKeyRevokedNotifyService.execPubKeyRevokeNotify();
    }

    /**
     * 过期证书归档
     */
    @Scheduled(cron = "${task.expired.cert.archive.cron}")
    public void expiredCertArchive(){
        logger.debug("过期证书归档==========" + DateUtils.dateToString(new Date(), "yyyy-MM-dd HH:mm:ss"));
        try {
            // Ordinary expired certificates are archived before expired management certificates.
            // If this first call throws ServiceException, the second call is skipped for this run.
            certArchiveService.saveExpireCertArchive();
            certArchiveService.saveExpireManageCertArchive();
        } catch (ServiceException e) {
            logger.error("Task过期证书归档失败，", e);
        }
    }
}
