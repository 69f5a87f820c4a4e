/*
 * Runs a subclass's single collect() call and passes the outcome to the callback. An exception
 * from collect becomes one onError message and nothing else is reported; otherwise onSuccess
 * receives the result.
 */
package com.ralvalor.pki.monitor.collector;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/**
 * 读取 /proc 下系统文件的采集器基类：采集异常时回调 onError
 */
public abstract class ProcCollector<T> implements Collector<T> {

    @Override
    public void doCollect(CollectCallBack<T> callBack) {
        T result;
        try {
            result = collect();
        } catch (Exception e) {
            callBack.onError(e.getClass().getSimpleName() + ": " + e.getMessage());
            return;
        }
        // onSuccess is called outside the try, so an exception thrown by the callback itself is
        // not turned into an onError call.
        callBack.onSuccess(result);
    }

    /**
     * 采集一次数据
     */
    protected abstract T collect() throws Exception;

    protected static List<String> readLines(String file) throws IOException {
        return Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8);
    }

    protected static double percent(double part, double total) {
        // Rounds to two decimals by scaling to hundredths of a percent: part 1, total 3 gives
        // round(3333.33) = 3333, then 33.33. A zero or negative total gives 0.
        return total <= 0 ? 0D : Math.round(part * 10000D / total) / 100D;
    }
}
