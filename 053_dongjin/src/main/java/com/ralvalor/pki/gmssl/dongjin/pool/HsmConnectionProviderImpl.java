/*
 * Lazily created singleton that lends HsmConnection objects from a commons-pool2 GenericObjectPool
 * filled by HsmPooledObjectFactory. Construction sizes the pool from built-in defaults, call-stack
 * overrides and an optional hsm.conf, then creates minIdle connections at once. Callers pair
 * getConnection with releaseConnection, and returned connections are validated. clear destroys
 * idle connections and releases the device instance; reopen then opens the device again and
 * refills the pool.
 */
package com.ralvalor.pki.gmssl.dongjin.pool;

import com.ralvalor.pki.gmssl.core.utils.GMSSLFileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.pool2.impl.GenericObjectPool;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HSM连接提供者实现
 *
 */
public class HsmConnectionProviderImpl implements HsmConnectionProvider {
    private Logger logger = LoggerFactory.getLogger(getClass());
    private GenericObjectPool<HsmConnection> genericObjectPool;
    private volatile HsmPooledObjectFactory factory;


    private HsmConnectionProviderImpl() {
        factory = new HsmPooledObjectFactory();
        genericObjectPool = new GenericObjectPool<HsmConnection>(factory);

        // initPool must run after the pool exists, because it configures and pre-fills it.
        initPool();
    }

    private void initPool() {
        int maxTotal = 200;
        int maxIdle = 100;
        int minIdle = 30;


        // Scans every frame of the current stack. A JUnit frame shrinks the pool to 8/2/1, and a
        // frame under com.ralvalor.pki.gmssl.main. shrinks it to 1/1/1. If both appear, the outermost
        // matching frame is applied last and wins.
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        List<StackTraceElement> list = Arrays.asList(stackTrace);
        for (StackTraceElement ele : list) {
            if (ele.getClassName().startsWith("org.junit.")) {
                maxTotal = 8;
                maxIdle = 2;
                minIdle = 1;
            }

            if (ele.getClassName().startsWith("com.ralvalor.pki.gmssl.main.")) {
                maxTotal = 1;
                maxIdle = 1;
                minIdle = 1;
            }
        }

        String property = System.getProperty("catalina.home");
        // When catalina.home is unset, the path starts with the text null, relative to the working
        // directory.
        File hsmCfg = new File(property + "/conf/hsm.conf");

        logger.error("INFO init connection pool: config={} ", hsmCfg);

        if (hsmCfg.exists()) {
            try {
                byte[] bytes = GMSSLFileUtils.readFileToByte(hsmCfg.getAbsolutePath());
                String cfg = new String(bytes);
                // The file holds "maxTotal-maxIdle-minIdle", for example "50-20-5". Line breaks
                // are removed before splitting. A bad number or fewer than three fields is logged,
                // and the values parsed before it are kept.
                cfg = cfg.replaceAll("\n", "").replaceAll("\r", "").replaceAll("\r\n", "");
                String[] cfgs = cfg.split("-");

                maxTotal = Integer.valueOf(cfgs[0].trim());
                maxIdle = Integer.valueOf(cfgs[1].trim());
                // For a file holding 50-20 this line throws ArrayIndexOutOfBoundsException after
                // maxTotal=50 and maxIdle=20 are set, so minIdle keeps its earlier value.
                minIdle = Integer.valueOf(cfgs[2].trim());
            } catch (IOException e) {
                logger.error("read hsm.conf error! {}", e);
            } catch (RuntimeException e) {
                logger.error("parse hsm.conf error! {}", e);
            }
        }


        logger.error("INFO init connection pool: setMaxTotal={} setMaxIdle={} setMinIdle={}", maxTotal, maxIdle, minIdle);

        genericObjectPool.setMaxTotal(maxTotal);
        genericObjectPool.setMaxIdle(maxIdle);
        // Nothing checks the three values against each other here. commons-pool2 caps the
        // effective minIdle at maxIdle, so 10-2-5 runs with minIdle 2.
        genericObjectPool.setMinIdle(minIdle);
        // A connection returned after clear or reopen is destroyed, not lent again.
        genericObjectPool.setTestOnReturn(true);

        try {
            logger.error("INFO init connection pool: prepare hsm connection pool minIdle={}", minIdle);
            // Creates connections until the idle count reaches the effective minIdle. If the
            // device failed to open, makeObject fails, the error is logged below, and the pool
            // starts with fewer connections.
            genericObjectPool.preparePool();
        } catch (Exception e) {
            logger.error("INFO init connection pool: prepare hsm connection pool error {}", e);
        }

        logger.error("INFO init connection pool: getMaxTotal={} getMaxIdle={} getMinIdle={} getNumIdle={} getCreatedCount={}"
                , genericObjectPool.getMaxTotal(), genericObjectPool.getMaxIdle(), genericObjectPool.getMinIdle()
                , genericObjectPool.getNumIdle()
                , genericObjectPool.getCreatedCount());
    }

    /**
     * The holder is initialised on the first getInstance call, so the pool and device are set up
     * then, once per class loader.
     */
    private static class ConnectionProviderHolder {
        private static final HsmConnectionProviderImpl INSTANCE = new HsmConnectionProviderImpl();
    }


    public static synchronized HsmConnectionProviderImpl getInstance() {
        return ConnectionProviderHolder.INSTANCE;
    }

    @Override
    public HsmConnection getConnection() {
        try {
            // Statistics are logged only while threads are already waiting, that is, when all
            // maxTotal connections are out. Stack index 2 is normally the method that asked for a
            // connection.
            if (genericObjectPool.getNumWaiters() > 0) {
                StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
                String methodName = stackTrace[2].getMethodName();

                logger.info("get connection pool: {} getNumIdle={} getNumActive={} getNumWaiters={} getCreatedCount={} getBorrowedCount={} getReturnedCount={}", methodName
                        , genericObjectPool.getNumIdle(), genericObjectPool.getNumActive(), genericObjectPool.getNumWaiters()
                        , genericObjectPool.getCreatedCount(), genericObjectPool.getBorrowedCount(), genericObjectPool.getReturnedCount());

            }
            // When the pool is exhausted this blocks with no time limit, because
            // blockWhenExhausted and the maximum wait keep their defaults. Any failure is rethrown
            // unchecked.
            return genericObjectPool.borrowObject();
        } catch (Exception e) {
            logger.error("getConnection error", e);
            throw new RuntimeException("getConnection error", e);
        }
    }

    @Override
    public void releaseConnection(HsmConnection connection) {
        try {
            // Because of testOnReturn, returning a connection runs validateObject, and a
            // connection that fails it is destroyed rather than kept idle.
            genericObjectPool.returnObject(connection);

            if (genericObjectPool.getNumWaiters() > 0) {
                StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
                String methodName = stackTrace[3].getMethodName();

                logger.info("release connection pool: {} getNumIdle={} getNumActive={} getNumWaiters={} getCreatedCount={} getBorrowedCount={} getReturnedCount={}", methodName
                        , genericObjectPool.getNumIdle(), genericObjectPool.getNumActive(), genericObjectPool.getNumWaiters()
                        , genericObjectPool.getCreatedCount(), genericObjectPool.getBorrowedCount(), genericObjectPool.getReturnedCount());

            }

        } catch (Exception e) {
            logger.error("releaseConnection error", e);
            throw new RuntimeException("releaseConnection error", e);
        }
    }

    /**
     * 清除所有连接,重新获取连接后更新连接有效
     */
    public synchronized void clear() {
        // Only idle connections are destroyed here; borrowed ones are handled when they come back.
        // The pool is cleared before the device is closed so destroyObject can still probe and
        // release sessions through a working instance.
        genericObjectPool.clear();

        factory.closeDevice();
    }

    /**
     * 重新打开设备,重新生成连接
     *
     * @throws Exception
     */
    public synchronized void reopen() throws Exception {
        clear();

        // openDevice swaps the factory's instance, so every connection made after this, including
        // the minIdle ones from preparePool, belongs to the new instance.
        factory.openDevice();
        genericObjectPool.preparePool();
    }
}
