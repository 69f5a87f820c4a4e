/*
 * Runs daily and deletes status rows whose certificate validity has ended, logging how many were
 * removed.
 */
package com.ralvalor.pki.ocsp.certmanager.service.task;

import com.ralvalor.pki.ocsp.certmanager.dao.CertStatusDao;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

/**
 * 每天清除已过期证书的状态
 */
@Service
public class DelExpireCertServiceImpl implements DelExpireCertService {

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private CertStatusDao certStatusDao;

    /**
     * The six-field cron expression fires at 01:00:00 every day, in the server's default time
     * zone.
     */
    @Override
    @Scheduled(cron = "0 0 1 * * ?")
    public void delExpireCertService() {
        // The cutoff is the current time, so a certificate ending at exactly this instant is kept
        // until the next run.
        int count = certStatusDao.deleteExpireCertStatus(new Date());
        logger.info("清除过期证书状态{}条", count);
    }
}
