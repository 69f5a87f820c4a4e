package com.ralvalor.pki.monitor.collector;

/**
 * 监控数据采集器
 *
 */
public interface Collector<T> {

    /**
     * 执行数据 收集
     * @param callBack 收集回调
     */
    void doCollect(CollectCallBack<T> callBack);
}
