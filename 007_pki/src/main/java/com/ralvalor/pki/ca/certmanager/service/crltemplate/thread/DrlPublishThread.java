/*
 * Publishes the DRL for one CRL template as a Runnable, the single-list counterpart of the CRL and
 * ARL publisher. It looks up CrlService from the Spring context, reads the time stored under "drl"
 * plus the template id, and renames the worker thread while publishing.
 */
package com.ralvalor.pki.ca.certmanager.service.crltemplate.thread;

import com.ralvalor.pki.ca.certcrl.service.CrlService;
import com.ralvalor.pki.ca.core.CrlConstants;
import com.ralvalor.pki.ca.core.util.SpringBeanUtil;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DrlPublishThread implements Runnable {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    private Long crlTempId;

    public DrlPublishThread() {
    }

    public DrlPublishThread(Long crlTempId) {
        this.crlTempId = crlTempId;
    }

    @Override
    public void run() {
        CrlService crlService = SpringBeanUtil.getBean(CrlService.class);
        // The "drl" prefix keeps this entry apart from the "crl" entry for the same template id in
        // the shared map.
        Date drlThisUpdateTime = CrlConstants.CRL_THREAD_NEXT_UPDATE_TIME.get("drl" + crlTempId);
        String previousName = Thread.currentThread().getName();
        Thread.currentThread().setName("drl_publish:" + crlTempId);
        try {
            crlService.publishDrl(crlTempId, drlThisUpdateTime);
        } catch (Exception e) {
            logger.error("为crl模板[{" + crlTempId + "}]发布drl失败", e);
        }
        logger.info("为crl模板[{}]发布drl完成", crlTempId);
        Thread.currentThread().setName(previousName);
    }

}
