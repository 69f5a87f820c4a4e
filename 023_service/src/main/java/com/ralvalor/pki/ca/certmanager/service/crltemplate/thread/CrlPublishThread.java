/*
 * Publishes the CRL for one template id on a worker thread. It renames the running thread, gets
 * CrlService from the Spring context, and reads the scheduled thisUpdate time from the shared
 * CrlConstants map. For template id 0 it also publishes the ARL. Exceptions from publishing are
 * logged and not rethrown.
 */
package com.ralvalor.pki.ca.certmanager.service.crltemplate.thread;

import com.ralvalor.pki.ca.certcrl.service.impl.CrlService;
import com.ralvalor.pki.ca.core.CrlConstants;
import com.ralvalor.pki.ca.core.util.SpringBeanUtil;

import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CrlPublishThread implements Runnable{

    private Logger logger = LoggerFactory.getLogger(getClass());

    /** 操作对应的模板id */
    private Long crlTempId;

    public CrlPublishThread(){

    }

    public CrlPublishThread(Long crlTempId){
        this.crlTempId = crlTempId;
    }

    @Override
    public void run() {
        //重置线程名称
        Thread.currentThread().setName("crl_publish:" + crlTempId);
        logger.info("开始为crl模板[{}]发布crl", crlTempId);

        CrlService crlService = SpringBeanUtil.getBean(CrlService.class);
        // crl定时发布的thisUpdate时间
        Date crlThisUpdateTime = CrlConstants.CRL_THREAD_NEXT_UPDATE_TIME.get("crl" + crlTempId);

        // 发布crl和arl
        try {
            // The time is looked up under the key "crl" plus the id, so id 7 reads "crl7". With no
            // entry, a null Date is passed on.
            crlService.publishCrl(crlTempId, crlThisUpdateTime);

            // 当crlTempId为0L时，同时发布arl
            if(0L == crlTempId){
                // The ARL is published only for id 0, after the CRL and with the same thisUpdate
                // time. It is skipped if publishCrl throws.
                crlService.publishArl(crlTempId, crlThisUpdateTime);
            }
        } catch (Exception e) {
            logger.error("为crl模板[{"+crlTempId+"}]发布crl失败", e);
        }

        logger.info("为crl模板[{}]发布crl完成", crlTempId);
    }
}
