/*
 * Runs a batch of Result-returning tasks on a thread pool chosen by database type and folds the
 * outcomes into a two-entry map. execute submits every callable and shuts the pool down, then
 * buildResult blocks on each future in submission order. With MySQL the tasks run in parallel on a
 * work-stealing pool sized to the available processors; with any other database they run one after
 * another on a single thread.
 */
package com.ralvalor.pki.ra.service.manager.certapply.thread;

import com.ralvalor.pki.core.bean.DatabaseTypeEnum;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.constant.Constants;
import com.ralvalor.pki.ra.service.manager.certapply.BatchService;
import com.ralvalor.pki.ra.service.manager.certapply.bean.BatchResultOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class BatchServiceImpl implements BatchService{
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Keys of the map returned by execute; they are not the counts themselves.
     */
    public static final int SUCCESS = 0;
    public static final int FAILURE = 1;

    private ExecutorService initExecutorService(){
        if (DatabaseTypeEnum.MYSQL.type == Constants.SYSTEM_DATABASE_TYPE) {
            //ForkJoinPool，任务窃取线程池
            //线程池并行度为系统可用的cpu数量
            return Executors.newWorkStealingPool();
        }else {
            //非MYSQL数据库使用单线程
            return Executors.newSingleThreadExecutor();
        }
    }

        @Override
    public Map<Integer, BatchResultOption> execute(List<Callable<Result>> callableList) {
        // A fresh pool is built on every call and shut down by it, so concurrent calls share none.
        ExecutorService executor = initExecutorService();
        List<Future<Result>> listFuture = new ArrayList<>();
        for (Callable<Result> callable : callableList) {
            Future<Result> submit = executor.submit(callable);
            listFuture.add(submit);
        }
            // shutdown only stops new submissions; tasks already submitted keep running, and the
            // get calls in buildResult wait for them.
            executor.shutdown();
        return buildResult(listFuture);
    }

    /**
     *  处理线程执行结果
     * @param futures   List<Future<Result>>
     * @return  序号（成功0、失败1） + 批量操作结果
     */
    private Map<Integer, BatchResultOption> buildResult(List<Future<Result>> futures) {
        Map<Integer, BatchResultOption> resultMap = new HashMap<>();
        int success = 0;
        int failure = 0;
        // Stays null when no task ends that way, so an empty list yields null for both keys.
        BatchResultOption successOption = null;
        BatchResultOption failureOption = null;
        for (Future<Result> submit : futures) {
            try {
                // Blocks until this task ends; an exception thrown inside the task arrives
                // wrapped, and like an interrupt it falls into the catch below as a failure.
                Result futureResult = submit.get();
                if (futureResult.isSuccess()) {
                    success ++;
                    // Each hit replaces the option, so the last result of its kind is kept with
                    // the running count: results success, failure, success give success count 2
                    // holding the third result, and failure count 1.
                    successOption = new BatchResultOption(futureResult, success);
                }else {
                    failure ++;
                    failureOption = new BatchResultOption(futureResult, failure);
                }
            } catch (Exception e) {
                logger.error("批量业务执行线程执行异常:" + e.getMessage());
                failure ++;
                failureOption = new BatchResultOption(Result.failure(ErrorEnum.BATCH_CALLABLE_ERROR), failure);
            }
        }
        resultMap.put(SUCCESS, successOption);
        resultMap.put(FAILURE, failureOption);
        return resultMap;
    }


}
