/*
 * Holds one process-wide pool of HsmConnection objects, built on a commons-pool2 GenericObjectPool
 * whose factory keeps the single shared device handle. Construction sizes the pool from defaults,
 * from the callers found on the stack, and from an optional catalina.home/conf/hsm.conf file, then
 * pre-creates minIdle connections if the device is open. Callers borrow through getConnection and
 * must give each connection back through releaseConnection. clear and reopen close and reopen the
 * device. Validation on return and during idle scans then discards connections tied to the old
 * handle.
 */
package com.ralvalor.pki.gmssl.sdf.yunhsm.pool;

import com.ralvalor.pki.gmssl.core.utils.GMSSLFileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.pool2.impl.GenericObjectPool;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @define 密码机连接池实现
 */
public class HsmConnectionProviderImpl implements HsmConnectionProvider {

    private Logger logger = LoggerFactory.getLogger(getClass());

    private GenericObjectPool<HsmConnection> genericObjectPool;

    /**
     * Field initializers run before the constructor body, so the device is already opened when the
     * pool is built.
     */
    private volatile HsmPooledObjectFactory factory = new HsmPooledObjectFactory();


    /**
     * Private, so getInstance is the only way to get the pool.
     */
    private HsmConnectionProviderImpl() {
        genericObjectPool = new GenericObjectPool<HsmConnection>(factory);
        initPool();
    }


    private void initPool() {
        int maxTotal = 200;
        int maxIdle = 100;
        int minIdle = 30;

        //这里获取堆栈信息原因为了区分正常运行或junit单元测试，这里主要根据类名来区分
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        List<StackTraceElement> list = Arrays.asList(stackTrace);
        // Every frame is checked and later matches overwrite earlier ones. The frame at the
        // highest index, the outermost caller, therefore decides when both prefixes occur.
        for (StackTraceElement element : list) {
            if (element.getClassName().startsWith("org.junit.")) {
                maxTotal = 8;
                maxIdle = 2;
                minIdle = 1;
            }
            if (element.getClassName().startsWith("com.ralvalor.pki.gmssl.main.")) {
                maxTotal = 1;
                maxIdle = 1;
                minIdle = 1;
            }
        }

        // A missing catalina.home makes the string concatenation give the relative path
        // "null/conf/hsm.conf".
        String property = System.getProperty("catalina.home");
        File hsmCfg = new File(property + "/conf/hsm.conf");
        logger.info(" init connection pool: config={} ", hsmCfg);
        if (hsmCfg.exists()) {
            try {
                byte[] bytes = GMSSLFileUtils.readFileToByte(hsmCfg.getAbsolutePath());
                String cfg = new String(bytes);
                // The expected content is three numbers separated by '-'. For example, "50-\n20-5"
                // becomes "50-20-5" and gives maxTotal 50, maxIdle 20 and minIdle 5.
                cfg = cfg.replaceAll("\n", "").replaceAll("\r", "").replaceAll("\r\n", "");
                String[] cfgs = cfg.split("-");
                // A non-number or fewer than three parts throws a RuntimeException that is only
                // logged. Values parsed before the failure stay: "50-x-5" keeps maxTotal 50 and
                // the earlier maxIdle and minIdle.
                maxTotal = Integer.valueOf(cfgs[0].trim());
                maxIdle = Integer.valueOf(cfgs[1].trim());
                minIdle = Integer.valueOf(cfgs[2].trim());
            } catch (IOException e) {
                logger.error("read hsm.conf error! {}", e);
            } catch (RuntimeException e) {
                logger.error("parse hsm.conf error! {}", e);
            }
        }
        /*
         * 连接池中最大连接数
         */
        logger.info("init connection pool: setMaxTotal={} setMaxIdle={} setMinIdle={}",
                maxTotal, maxIdle, minIdle);
        genericObjectPool.setMaxTotal(maxTotal);
        genericObjectPool.setMaxIdle(maxIdle);
        genericObjectPool.setMinIdle(minIdle);
        // A connection returned after clear or reopen is destroyed, not lent again.
        genericObjectPool.setTestOnReturn(true);
        // With a negative tests-per-run value, every idle connection is validated on each eviction
        // run, every 300000 ms.
        genericObjectPool.setTestWhileIdle(true);
        genericObjectPool.setNumTestsPerEvictionRun(-1);
        //开启线程的扫描的时间间隔
        genericObjectPool.setTimeBetweenEvictionRunsMillis(5 * 60 * 1000);

        // If the device failed to open, no connections are pre-created. They are made on demand,
        // and makeObject retries the open.
        if (factory.isDeviceOpen()) {
            try {
                // 预启动创建连接到 minIdle
                // 如果不预启动创建连接，连接池初始启动后连接数量为0，当有一个新的连接请求时会进行连接创建

                logger.info("init connection pool: prepare hsm connection pool minIdle={}", minIdle);
                genericObjectPool.preparePool();
            } catch (Exception e) {
                logger.info("init connection pool: prepare hsm connection pool error {}", e);
            }
        }
        logger.info("init connection pool: getMaxTotal={} getMaxIdle={} getMinIdle={} getNumIdle={} getCreatedCount={}",
                genericObjectPool.getMaxTotal(), genericObjectPool.getMaxIdle(), genericObjectPool.getMinIdle(),
                genericObjectPool.getNumIdle(),
                genericObjectPool.getCreatedCount());
    }

    /**
     * 获取连接
     *
     * @return
     */
    public HsmConnection getConnection() {
        try {
            // The diagnostics are logged only while threads are waiting. Frame 2 is the method
            // that called getConnection, because frames 0 and 1 are getStackTrace and this method.
            if (genericObjectPool.getNumWaiters() > 0) {
                StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
                String methodName = stackTrace[2].getMethodName();
                logger.info("get connection pool: {} getNumIdle={} getNumActive={} getNumWaiters={} getCreatedCount={} getBorrowedCount={} getReturnedCount={}",
                        methodName,
                        genericObjectPool.getNumIdle(), genericObjectPool.getNumActive(), genericObjectPool.getNumWaiters(),
                        genericObjectPool.getCreatedCount(),
                        genericObjectPool.getBorrowedCount(), genericObjectPool.getReturnedCount());
            }
            // With commons-pool defaults, this blocks without limit once maxTotal connections are
            // borrowed.
            return genericObjectPool.borrowObject();
        } catch (Exception e) {
            logger.error("getConnection error", e);
            throw new RuntimeException("getConnection error", e);
        }
    }

    /**
     * 释放连接
     *
     * @param connection
     */
    public void releaseConnection(HsmConnection connection) {
        try {
            // Because test-on-return is enabled, this runs validateObject, and a connection that
            // fails is destroyed instead of going idle. Frame 3 is the caller of the method that
            // called releaseConnection.
            genericObjectPool.returnObject(connection);
            if (genericObjectPool.getNumWaiters() > 0) {
                StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
                String methodName = stackTrace[3].getMethodName();
                logger.info("release connection pool: {} getNumIdle={} getNumActive={} getNumWaiters={} getCreatedCount={} getBorrowedCount={} getReturnedCount={}",
                        methodName,
                        genericObjectPool.getNumIdle(), genericObjectPool.getNumActive(), genericObjectPool.getNumWaiters(),
                        genericObjectPool.getCreatedCount(),
                        genericObjectPool.getBorrowedCount(), genericObjectPool.getReturnedCount());
            }
        } catch (Exception e) {
            logger.error("releaseConnection error", e);
            throw new RuntimeException("releaseConnection error", e);
        }
    }

    /**
     * 清除池中对象并关闭设备
     */
    public synchronized void clear() {
        // Only idle connections are destroyed. Borrowed ones stay with their holders and are
        // destroyed when returned.
        genericObjectPool.clear();
        // Closed after clearing, so idle connections are destroyed while the device handle is
        // still open.
        factory.closeDevice();
    }

    /**
     * 重新打开设备
     */
    public synchronized void reopen() throws Exception {
        // Order matters: drop idle connections and close the device, open it again, then refill to
        // minIdle. If the open fails, preparePool reaches makeObject, which throws, and that
        // exception leaves reopen.
        clear();
        factory.openDevice();
        genericObjectPool.preparePool();
    }

    /**
     * The holder class is initialized on the first getInstance call, which creates the single
     * instance once under the JVM's class-initialization lock.
     */
    private static class ConnectionProviderHolder {
        private final static HsmConnectionProviderImpl INSTANCE = new HsmConnectionProviderImpl();
    }

    public synchronized static HsmConnectionProviderImpl getInstance() {
        return ConnectionProviderHolder.INSTANCE;
    }
}
