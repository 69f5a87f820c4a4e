/*
 * Submits one issue application, built from a TempInfoDTO for a single user id, on whatever thread
 * executes this Runnable, via IssueApplyService from the Spring context. An unsuccessful Result
 * logs the user id; an exception is caught and logged twice, first with the id and then with its
 * stack trace, and never reaches the executing thread.
 */
package com.ralvalor.pki.ra.service.manager.certapply.thread;

import com.ralvalor.pki.core.utils.SpringBeanUtils;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.manager.dto.TempInfoDTO;
import com.ralvalor.pki.ra.service.manager.certapply.IssueApplyService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IssueApplyThread implements Runnable {
    private Logger logger = LoggerFactory.getLogger(getClass());
    private TempInfoDTO tempInfoDTO ;
    private Long userId ;
    public IssueApplyThread(TempInfoDTO tempInfoDTO, Long userId) {
        this.tempInfoDTO = tempInfoDTO;
        this.userId = userId;
    }
    @Override
    public void run() {
        // name the worker thread that runs this task, not the thread that created it
        Thread.currentThread().setName("IssueApply_userId:"+userId);
        // The bean is fetched here at run time rather than at construction; this call sits outside
        // the try, so an exception from the lookup propagates out of run.
        IssueApplyService issueApplyService = SpringBeanUtils.getBean(IssueApplyService.class);
        try{
            Result result = issueApplyService.insertIssueApplyBatchOne(tempInfoDTO,userId);
            if (!result.isSuccess()){
                logger.error("\u6279\u91cf\u53d1\u8d77\u7533\u8bf7\u5931\u8d25\uff0c\u672c\u6761\u7528\u6237id\u4e3a:{}",userId);
            }
        }catch (Exception e){
            logger.error("\u6279\u91cf\u53d1\u8d77\u7533\u8bf7\u5f02\u5e38\u7528\u6237id\u4e3a:{}",userId);
            logger.error("\u6279\u91cf\u53d1\u8d77\u7533\u8bf7\u5f02\u5e38",e);
        }

    }
}
