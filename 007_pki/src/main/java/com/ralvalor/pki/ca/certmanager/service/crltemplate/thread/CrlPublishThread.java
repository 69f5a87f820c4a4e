/*
 * Publishes the CRL and then the ARL for one CRL template as a Runnable. It fetches CrlService
 * from the Spring context inside run and reads the update time stored under the key "crl" plus the
 * template id. The worker thread is renamed while it publishes, so log lines carry the template
 * id.
 */
package com.ralvalor.pki.ca.certmanager.service.crltemplate.thread;

import com.ralvalor.pki.ca.certcrl.service.CrlService;
import com.ralvalor.pki.ca.core.CrlConstants;
import com.ralvalor.pki.ca.core.util.SpringBeanUtil;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CrlPublishThread implements Runnable {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    private Long crlTempId;

    public CrlPublishThread() {
    }

    public CrlPublishThread(Long crlTempId) {
        this.crlTempId = crlTempId;
    }

    @Override
    public void run() {
        String previousName = Thread.currentThread().getName();
        Thread.currentThread().setName("crl_publish:" + crlTempId);
        CrlService crlService = SpringBeanUtil.getBean(CrlService.class);
        Date crlThisUpdateTime = CrlConstants.CRL_THREAD_NEXT_UPDATE_TIME.get("crl" + crlTempId);
        try {
            // If publishCrl throws, publishArl is skipped. The exception is logged, and the
            // completion message below is still written.
            crlService.publishCrl(crlTempId, crlThisUpdateTime);
            crlService.publishArl(crlTempId, crlThisUpdateTime);
        } catch (Exception e) {
            logger.error("为crl模板[{" + crlTempId + "}]发布crl和arl失败", e);
        }
        logger.info("为crl模板[{}]发布crl和arl完成", crlTempId);
        Thread.currentThread().setName(previousName);
    }

}
