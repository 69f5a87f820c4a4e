package com.ralvalor.pki.monitor.collector;

/**
 * 采集器回调
 *
 */
public interface CollectCallBack<T> {

    /**
     * 成功回调
     * @param result 采集结果
     */
    void onSuccess(T result);

    /**
     * 错误回调
     * @param warnMsg 错误描述
     */
    void onError(String warnMsg);
}
