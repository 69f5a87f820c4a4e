/*
 * Builds one issue-apply task per user id from a comma-separated list, for BatchService to run.
 * Every task holds the same TempInfoDTO instance, and each call fetches IssueApplyService from the
 * Spring context and inserts the application for its user.
 */
package com.ralvalor.pki.ra.service.manager.certapply.thread;

import com.ralvalor.pki.core.utils.SpringBeanUtils;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.manager.dto.TempInfoDTO;
import com.ralvalor.pki.ra.service.manager.certapply.IssueApplyService;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IssueApplyCallable implements Callable<Result> {
    private Logger logger = LoggerFactory.getLogger(getClass());

    private TempInfoDTO tempInfoDTO;

    private Long userId;

    private IssueApplyCallable(TempInfoDTO tempInfoDTO, Long userId) {
        this.tempInfoDTO = tempInfoDTO;
        this.userId = userId;
    }

    public static List<Callable<Result>> builderCallableList(TempInfoDTO tempInfoDTO, String userIds) {
        List<Callable<Result>> callableList = new ArrayList<>();
        // An empty string or an id with spaces makes Long.valueOf throw, so the whole build fails
        // rather than skipping that id.
        String[] workArray = userIds.split(",");
        for (int i = 0; i < workArray.length; i++) {
            Long userId = Long.valueOf(workArray[i]);
            // The one DTO is shared by reference; on the parallel pool, tasks that change it would
            // affect each other.
            IssueApplyCallable issueApplyCallable = new IssueApplyCallable(tempInfoDTO,  userId);
            callableList.add(issueApplyCallable);
        }

        return callableList;
    }

    @Override
    public Result call() {
        // The pool thread keeps this name after the task ends, until another task renames it.
        Thread.currentThread().setName("IssueApply_userId:" + userId);
        IssueApplyService issueApplyService = SpringBeanUtils.getBean(IssueApplyService.class);
        Result result = issueApplyService.insertIssueApplyBatchOne(tempInfoDTO, userId);
        if (!result.isSuccess()) {
            logger.error("批量发起申请失败，本条用户id为:{}" , userId);
        }
        return result;
    }
}
