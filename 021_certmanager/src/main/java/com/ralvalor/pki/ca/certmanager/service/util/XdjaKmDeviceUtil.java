/*
 * Keeps one process-wide handle to the key management device through KmfApi and opens and closes
 * sessions on it. The static kmfRet holds the last open result; 0 means the shared dev array holds
 * a usable device handle. initKmf reuses that handle and otherwise calls the synchronized
 * openDevice, which checks kmfRet again before calling kmfopendevice. openDeviceSession chains
 * device setup and session creation.
 */
package com.ralvalor.pki.ca.certmanager.service.util;

import com.ralvalor.km.api.KmfApi;
import com.ralvalor.pki.ca.core.exception.ServiceException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p> 密钥管理器操作基础组件 </p>
 *
 */
public class XdjaKmDeviceUtil {

    private static Logger logger = LoggerFactory.getLogger(XdjaKmDeviceUtil.class);

    /**
     * Starts at -1 so the first call opens the device; after a successful open, nothing in this
     * class sets it back to non-zero.
     */
    protected static int kmfRet = -1;

    /**
     * One-element array that the device call fills with the handle; the same array is returned to
     * every caller.
     */
    private static final long[] dev = {0};

    /**
     * <p>连接密钥管理器</p>
     */
    public static long[] initKmf(String configPath, KmfApi kmf) {

        try {

            // 获取密钥管理设备设备ID
            // 判断连接密码机是否存在异常，如果当前操作密码机出现异常，则不再执行当前
            // 需要重新连接密码机
            if (0 != kmfRet) {

                return openDevice(configPath, kmf);
            }
            return dev;
        } catch (Exception e) {
            throw new ServiceException("连接Acme密钥管理系统异常", e);
        }

    }

    /**
     * <p>打开密码机设备，获取设备id句柄</p>
     */
    public static synchronized long[] openDevice(String configPath, KmfApi kmf) {
        try {
            logger.debug("开始打开KM设备");

            if (0 == kmfRet) {
                return dev;
            }

            // 进行连接密钥管理系统
            kmfRet = kmf.kmfopendevice(configPath, dev);
            logger.debug("打开KM设备结束，返回ret=" + kmfRet);

            // A non-zero return gives null rather than an exception and leaves kmfRet non-zero, so
            // the next call tries again.
            return 0 == kmfRet ? dev : null;
        } catch (Exception e) {
            throw new RuntimeException("打开Acme密管系统设备异常", e);
        }
    }

    public static long[] openSession(KmfApi kmf, long[] device) {

        long[] session = {0};

        try {
            logger.debug("开始建立KM会话");

            // On success the session handle is written into session[0]; a non-zero ret makes the
            // method return null.
            int ret = kmf.kmfcreatesession(device[0], session);

            logger.debug("建立KM会话结束，返回ret=" + ret);

            return 0 == ret ? session : null;
        } catch (Exception e) {
            RuntimeException failure = new RuntimeException("建立会话失败", e);
            // 尝试关闭会话
            try {
                // The close is tried on a handle that may never have been set; a close failure is
                // attached as suppressed so the original cause stays primary.
                closeSession(kmf, session);
            } catch (RuntimeException closeError) {
                failure.addSuppressed(closeError);
            }

            throw failure;
        }
    }

    public static long closeSession(KmfApi kmf, long[] session) {

        try {
            logger.debug("开始关闭KM会话");

            int ret = kmf.kmfclosesesshandle(session[0]);

            logger.debug("关闭KM会话结束，返回ret=" + ret);

            if (0 != ret) {
                throw new RuntimeException("关闭会话失败");
            }

            // Returns the handle that was just closed.
            return session[0];
        } catch (Exception e) {
            throw new RuntimeException("关闭会话失败", e);
        }
    }

    public static long[] openDeviceSession(KmfApi kmf, String configPath) {

        try {

            // initKmf is called twice; once the first call succeeds, the second returns the cached
            // dev without reopening the device.
            if (null == initKmf(configPath, kmf)) return null;

            return openSession(kmf, initKmf(configPath, kmf));
        } catch (Exception e) {
            throw new RuntimeException("建立会话失败", e);
        }
    }
}
