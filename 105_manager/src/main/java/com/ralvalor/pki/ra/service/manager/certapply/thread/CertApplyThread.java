/*
 * Issues the certificate for one application id on whatever thread executes this Runnable, by
 * fetching CertApplyService from the Spring context and calling its single-item batch issue
 * method. Failures are only logged: an unsuccessful Result logs the id, and a caught exception
 * logs the id and then the stack trace, without being rethrown.
 */
package com.ralvalor.pki.ra.service.manager.certapply.thread;

import com.ralvalor.pki.core.utils.SpringBeanUtils;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.service.manager.certapply.CertApplyService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CertApplyThread  implements Runnable {
    private Logger logger = LoggerFactory.getLogger(getClass());
    private Long applyId;
    public CertApplyThread (Long applyId) {
        this.applyId = applyId;
    }
    @Override
    public void run() {
        // name the worker thread that runs this task, not the thread that created it
        Thread.currentThread().setName("CertApply_applyId:"+applyId);
        // The lookup runs inside run rather than the constructor, so creating the task needs no
        // context; being outside the try, any exception it throws escapes run.
        CertApplyService certApplyService = SpringBeanUtils.getBean(CertApplyService.class);
        try{
            Result result = certApplyService.issueUserCertBatchOne(applyId, null);
            if (!result.isSuccess()){
                logger.error("\u6279\u91cf\u7b7e\u53d1\u8bc1\u4e66\u5931\u8d25\uff0c\u672c\u6761\u7533\u8bf7id\u4e3a:{}",applyId);
            }
        }catch (Exception e){
            logger.error("\u6279\u91cf\u7b7e\u53d1\u8bc1\u4e66\u5f02\u5e38\uff0c\u7533\u8bf7id\u4e3a:{}",applyId);
            logger.error("\u6279\u91cf\u7b7e\u53d1\u8bc1\u4e66\u5f02\u5e38",e);
        }

    }
}
