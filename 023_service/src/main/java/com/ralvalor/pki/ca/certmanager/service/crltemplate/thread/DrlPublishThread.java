/*
 * Publishes the DRL for one template id on a worker thread. It gets CrlService from the Spring
 * context and reads the thisUpdate time from the same map the CRL thread uses. Exceptions from
 * publishing are logged, not rethrown.
 */
package com.ralvalor.pki.ca.certmanager.service.crltemplate.thread;

import com.ralvalor.pki.ca.certcrl.service.impl.CrlService;
import com.ralvalor.pki.ca.core.CrlConstants;
import com.ralvalor.pki.ca.core.util.SpringBeanUtil;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DrlPublishThread implements Runnable{

    private Logger logger = LoggerFactory.getLogger(getClass());

    /** 操作对应的模板id */
    private Long crlTempId;

    public DrlPublishThread(){

    }

    public DrlPublishThread(Long crlTempId){
        this.crlTempId = crlTempId;
    }

    @Override
    public void run() {
        //重置线程名称
        Thread.currentThread().setName("drl_publish:" + crlTempId);
        logger.info("开始为crl模板[{}]发布drl", crlTempId);

        CrlService crlService = SpringBeanUtil.getBean(CrlService.class);
        // drl定时发布的thisUpdate时间
        Date drlThisUpdateTime = CrlConstants.CRL_THREAD_NEXT_UPDATE_TIME.get("drl" + crlTempId);

        // 发布drl
        try {
            // The key uses the prefix "drl" plus the id, so id 7 reads "drl7". The CRL thread's
            // "crl7" entry for the same template stays separate.
            crlService.publishDrl(crlTempId, drlThisUpdateTime);
        } catch (Exception e) {
            logger.error("为crl模板[{"+crlTempId+"}]发布drl失败", e);
        }

        logger.info("为crl模板[{}]发布drl完成", crlTempId);
    }
}
