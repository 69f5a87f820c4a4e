/*
 * Lends PCIe device connections from a single commons-pool2 GenericObjectPool whose objects are
 * created, checked and destroyed by PciePooledObjectFactory. Pool limits come from built-in
 * defaults, smaller values when a test runner is on the call stack, and then an optional hsm.conf
 * file. clear and reopen close the shared device handle and open it again, and return-time
 * validation lets the pool drop connections made on the old handle. getConnection and
 * releaseConnection wrap pool exceptions as RuntimeException.
 */
package com.ralvalor.pki.gmssl.sdf.pcie.pool;

import com.ralvalor.pki.gmssl.core.utils.GMSSLFileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.pool2.impl.GenericObjectPool;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 从连接池获取连接、释放连接
 *
 */
public class PcieConnectionProviderImpl implements PcieConnectionPrivoider {

    private Logger logger = LoggerFactory.getLogger(getClass());

    private GenericObjectPool<PcieConnection> genericObjectPool;

    /**
     * The factory constructor already tries to open the device, so initPool can check isDeviceOpen
     * when it runs.
     */
    private volatile PciePooledObjectFactory factory = new PciePooledObjectFactory();

    /**
     * The holder class is initialised only on the first getInstance call, and JVM class
     * initialisation builds INSTANCE exactly once.
     */
    private static class ConnectionProviderHolder {
        private static final PcieConnectionProviderImpl INSTANCE =
                new PcieConnectionProviderImpl();
    }

    public static synchronized PcieConnectionProviderImpl getInstance() {
        return ConnectionProviderHolder.INSTANCE;
    }

    private PcieConnectionProviderImpl() {
        // The pool is built with default settings first; initPool then replaces its limits.
        genericObjectPool = new GenericObjectPool<>(factory);
        initPool();
    }

    private void initPool() {
        int maxTotal = 200;
        int maxIdle = 100;
        int minIdle = 30;

        // The loop does not break, so the last matching frame, the outermost caller, decides when
        // both prefixes are present.
        StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        // 在单元测试的时候，调整配置以减少资源消耗
        List<StackTraceElement> stackTraceElementList = Arrays.asList(stackTraceElements);
        for (StackTraceElement stackTraceElement : stackTraceElementList) {
            if (stackTraceElement.getClassName().startsWith("org.junit.")) {
                maxTotal = 8;
                maxIdle = 2;
                minIdle = 1;
            }
            // 细粒度方法单元测试，同时只有一个线程使用，也提高效率
            if (stackTraceElement.getClassName().startsWith("com.ralvalor.pki.gmssl.main.")) {
                maxTotal = 1;
                maxIdle = 1;
                minIdle = 1;
            }
        }

        // If catalina.home is unset, concatenation makes the path begin with the text null.
        String catalinaHome = System.getProperty("catalina.home");
        File hsmConf = new File(catalinaHome + "/conf/hsm.conf");
        logger.error("INFO init connection pool: config={} ", hsmConf);
        if (hsmConf.exists()) {
            try {
                byte[] conf = GMSSLFileUtils.readFileToByte(hsmConf.getAbsolutePath());
                String confStr = new String(conf);
                // After line breaks are removed the text is split on '-': for example 200-100-30
                // gives maxTotal 200, maxIdle 100, minIdle 30.
                confStr = confStr.replaceAll("\n", "").replaceAll("\r", "").replaceAll("\r\n", "");
                String[] confStrsArray = confStr.split("-");
                maxTotal = Integer.valueOf(confStrsArray[0].trim());
                maxIdle = Integer.valueOf(confStrsArray[1].trim());
                minIdle = Integer.valueOf(confStrsArray[2].trim());
            } catch (IOException e) {
                logger.error("read hsm.conf error! {}", e);
            } catch (RuntimeException e) {
                // Parse errors land here after the values before the bad field were already
                // assigned, so 50-20 sets maxTotal and maxIdle and keeps the default minIdle.
                logger.error("parse hsm.conf error! {}", e);
            }
        }

        // 设置连接池属性
        logger.error("INFO init connection pool: setMaxTotal={} setMaxIdle={} setMinIdle={}",
                maxTotal, maxIdle, minIdle);
        genericObjectPool.setMaxTotal(maxTotal);
        genericObjectPool.setMaxIdle(maxIdle);
        genericObjectPool.setMinIdle(minIdle);
        // A connection returned after clear or reopen is destroyed, not lent again.
        genericObjectPool.setTestOnReturn(true);

        // 创建连接
        if (factory.isDeviceOpen()) {
            try {
                logger.error("INFO init connection pool: prepare hsm connection pool minIdle={}",
                        minIdle);
                // Creates idle connections up to minIdle; a failure is only logged and
                // construction carries on.
                genericObjectPool.preparePool();
            } catch (Exception e) {
                logger.error("INFO init connection pool: prepare hsm connection pool error {}", e);
            }
        }
        logger.error(
                "INFO init connection pool: getMaxTotal={} getMaxIdle={} getMinIdle={} getNumIdle={} getCreatedCount={}",
                genericObjectPool.getMaxTotal(), genericObjectPool.getMaxIdle(),
                genericObjectPool.getMinIdle(), genericObjectPool.getNumIdle(),
                genericObjectPool.getCreatedCount());
    }

    @Override
    public PcieConnection getConnection() {
        try {
            // 设备情况较差的时候，尽可能的打印当前连接池状态
            if (genericObjectPool.getNumWaiters() > 0) {
                StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
                // Index 0 is getStackTrace and index 1 is getConnection, so index 2 names the
                // caller.
                String methodName = stackTraceElements[2].getMethodName();
                logger.info(
                        "get connection pool: {} getNumIdle={} getNumActive={} getNumWaiters={} getCreatedCount={} getBorrowedCount={} getReturnedCount={}",
                        methodName, genericObjectPool.getNumIdle(),
                        genericObjectPool.getNumActive(), genericObjectPool.getNumWaiters(),
                        genericObjectPool.getCreatedCount(), genericObjectPool.getBorrowedCount(),
                        genericObjectPool.getReturnedCount());
            }
            // With the pool's other settings left at default, this waits without limit once
            // maxTotal connections are lent.
            return genericObjectPool.borrowObject();
        } catch (Exception e) {
            logger.error("getConnection error", e);
            throw new RuntimeException("getConnection error", e);
        }
    }

    @Override
    public void releaseConnection(PcieConnection connection) {
        try {
            // Because testOnReturn is set, validateObject runs here and a failing connection is
            // destroyed rather than made idle.
            genericObjectPool.returnObject(connection);
            // 设备情况较差的时候，尽可能的打印当前连接池状态
            if (genericObjectPool.getNumWaiters() > 0) {
                StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
                // One frame deeper than in getConnection: index 2 is the direct caller, so index 3
                // names that caller's caller.
                String methodName = stackTraceElements[3].getMethodName();
                logger.info(
                        "release connection pool: {} getNumIdle={} getNumActive={} getNumWaiters={} getCreatedCount={} getBorrowedCount={} getReturnedCount={}",
                        methodName, genericObjectPool.getNumIdle(),
                        genericObjectPool.getNumActive(), genericObjectPool.getNumWaiters(),
                        genericObjectPool.getCreatedCount(), genericObjectPool.getBorrowedCount(),
                        genericObjectPool.getReturnedCount());
            }
        } catch (Exception e) {
            logger.error("releaseConnection error", e);
            throw new RuntimeException("releaseConnection error", e);
        }
    }

    /**
     * clear destroys only idle connections; borrowed ones stay out until they are returned, and
     * are destroyed then.
     */
    public synchronized void clear() {
        // Idle connections are destroyed before the device is closed, so their sessions close
        // while the device handle is still valid.
        genericObjectPool.clear();
        factory.closeDevice();
    }

    /**
     * Exceptions from preparePool reach the caller here, unlike at start-up; the device opened
     * just before stays open.
     */
    public synchronized void reopen() throws Exception {
        clear();
        factory.openDevice();
        genericObjectPool.preparePool();
    }

}
