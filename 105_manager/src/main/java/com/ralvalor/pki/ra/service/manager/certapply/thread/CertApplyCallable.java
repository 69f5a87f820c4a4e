/*
 * Turns a comma-separated list of apply ids into one certificate-issuing task per id, all sharing
 * one cert format, for BatchService to run. Each task fetches CertApplyService from the Spring
 * context when it runs and issues the certificate for its own id.
 */
package com.ralvalor.pki.ra.service.manager.certapply.thread;

import com.ralvalor.pki.core.utils.SpringBeanUtils;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.service.manager.certapply.CertApplyService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CertApplyCallable implements Callable<Result> {
    private Logger logger = LoggerFactory.getLogger(getClass());

    private Long applyId;

    private Integer certFormat;

    private CertApplyCallable(Long applyId, Integer certFormat) {
        this.applyId = applyId;
        this.certFormat = certFormat;
    }

    public static List<Callable<Result>> builderCallableList(String applyIds, Integer certFormat) {
        List<Callable<Result>> callableList = new ArrayList<>();
        // Trailing empty parts are dropped ("1,2," gives two ids), but an empty input or a spaced
        // id such as " 2" makes Long.valueOf throw, so no list is returned at all.
        String[] workArray = applyIds.split(",");
        for (int i = 0; i < workArray.length; i++) {
            Long applyId = Long.valueOf(workArray[i]);
            CertApplyCallable certApplyCallable = new CertApplyCallable(applyId, certFormat);
            callableList.add(certApplyCallable);
        }

        return callableList;
    }

    @Override
    public Result call() {
        // Pool threads are reused, so this name stays on the thread after the task ends.
        Thread.currentThread().setName("CertApply_applyId:" + applyId);
        // The bean is looked up here because instances are built with new, not by Spring.
        CertApplyService certApplyService = SpringBeanUtils.getBean(CertApplyService.class);
        Result result = certApplyService.issueUserCertBatchOne(applyId, certFormat);
        if (!result.isSuccess()) {
            logger.error("批量签发证书失败，本条申请id为:{}" , applyId);
        }
        return result;
    }
}
