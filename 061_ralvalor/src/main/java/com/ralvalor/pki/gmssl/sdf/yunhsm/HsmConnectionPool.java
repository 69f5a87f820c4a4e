/*
 * Keeps one lazily created pool of HSM connections that callers borrow with getConnection and
 * return with releaseConnection. The first borrow from an empty pool fills it with POOL_MAX_LEN
 * connections, but only after a probe connection shows the device answers. Each borrowed
 * connection records its borrowing thread and time. When free connections run low, those whose
 * thread has ended and whose age exceeds FREE_LONG_TIME go back to freePool. Stack-based size
 * tuning runs once at class load, and the queues take whatever POOL_MAX_LEN holds when getInstance
 * first builds the instance.
 */
package com.ralvalor.pki.gmssl.sdf.yunhsm;

import com.ralvalor.pki.gmssl.sdf.SdfSDKException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Process-wide pool of HSM connections. Idle ones wait in freePool and handed-out ones sit in
 * usedPool, and both queues are bounded to POOL_MAX_LEN. Every public method locks the instance,
 * so only one caller at a time moves connections between the queues. getConnection waits for a
 * free connection with wait(), which lets go of the lock until releaseConnection notifies.
 */
public class HsmConnectionPool {
    private static Logger logger = LoggerFactory.getLogger(HsmConnectionPool.class);
    // debug 模式下记录日志
    private static boolean DEBUG = false;
    // 连接池大小
    private static int POOL_MAX_LEN = 200;
    // 少于多少就回收
    private static int POOL_LESS_LEN = POOL_MAX_LEN / 5;
    // 超过多久清理
    private static int FREE_LONG_TIME = 1000;
    // 可用连接池
    private LinkedBlockingQueue<HsmConnection> freePool = new LinkedBlockingQueue<>(POOL_MAX_LEN);
    // 使用中连接池
    private LinkedBlockingQueue<HsmConnection> usedPool = new LinkedBlockingQueue<>(POOL_MAX_LEN);

    /**
     * Walks the current thread's stack from innermost to outermost frame, and each match
     * overwrites the size, so the outermost match decides. For example, a JUnit runner calling
     * into com.ralvalor.pki.gmssl.main. first sets 1, then the later runner frame sets 10.
     */
    public static void checkPoolSize() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        List<StackTraceElement> list = Arrays.asList(stackTrace);
        for (StackTraceElement s : list) {
            // junit 测试环境下使用小连接池
            if (s.getClassName().startsWith("org.junit.")) {
                POOL_MAX_LEN = 10;
                FREE_LONG_TIME=1000;
                DEBUG=false;
            }

            // 设置池大小为1
            if(s.getClassName().startsWith("com.ralvalor.pki.gmssl.keystore.main")){
                POOL_MAX_LEN=1;
            }
            if(s.getClassName().startsWith("com.ralvalor.pki.gmssl.main.")){
                POOL_MAX_LEN=1;
            }
        }
    }

    private HsmConnectionPool() {

    }

    static {
        // Runs at class load, before the holder creates the instance, so the chosen size reaches
        // the queue capacities.
        checkPoolSize();
    }

    public synchronized boolean isConnection() {
        if (usedPool.size() != 0 || freePool.size() != 0) {
            return true;
        }
        return false;
    }

    public synchronized void initConnectionPool() {
        if (isConnection()) {
            return;
        }
        //试探一下链接是否正常
        try {
            // A throwaway connection checks the device first. On failure the pool stays empty, and
            // a caller inside getConnection then waits in its loop.
            HsmConnection hsmConnectionObject = new HsmConnection();
            hsmConnectionObject.getDeviceInfo();
            hsmConnectionObject.close();
        } catch (SdfSDKException e) {
            logger.info("hsm connection pool init connection error, please check config, {}", e);
            return;
        }
        if (freePool.size() >= POOL_MAX_LEN) {
            logger.info("hsm connection pool is full !!!");
            return;
        }
        // Ids run from 0 to POOL_MAX_LEN-1, and releaseConnection matches on them. A connection
        // that fails to open is logged and skipped, so the pool can end up smaller.
        for (int i = 0; i < POOL_MAX_LEN; i++) {
            try {
                HsmConnection hsmConnection = new HsmConnection();
                hsmConnection.setId(i);
                hsmConnection.setStartTime(System.currentTimeMillis());
                freePool.put(hsmConnection);
                logger.info("hsm connection pool init id={} dev={} session={}", i, hsmConnection.getDev(), hsmConnection.getSes());
            } catch (Exception e) {
                logger.error("init connection error", e);
            }
        }
        // Wakes threads waiting in getConnection.
        notifyAll();
        logger.info("hsm connection pool init done");
    }

    /**
     * The JVM initializes this holder, and so the single instance, once and thread-safely on the
     * first getInstance call.
     */
    private static class HsmConnectionPoolHolder {
        private final static HsmConnectionPool instance = new HsmConnectionPool();
    }

    public static HsmConnectionPool getInstance() {
        return HsmConnectionPoolHolder.instance;
    }

    /**
     * Fills an empty pool, reclaims abandoned connections when free ones are scarce, then blocks
     * until one is free. It returns null only when interrupted.
     */
    public synchronized HsmConnection getConnection() {
        if (freePool.size() == 0) {
            logger.error("get connection but free pool size is 0 !!!!!!!");
        }
        // 没有可用连接,需要初始化
        if (freePool.size() == 0 && usedPool.size() == 0) {
            logger.info("get connection used free all null, now init connection pool!");
            // The monitor is reentrant, so this nested synchronized call proceeds on the same
            // thread.
            initConnectionPool();
        }

        // 可用连接池需要优化了
        if (freePool.size() <= POOL_LESS_LEN && usedPool.size() > 0) {
            List<Integer> list = new ArrayList<>();
            // The queue's weakly consistent iterator tolerates removal inside the loop. getHolder
            // is set on every connection in usedPool, because only the put below adds to it, after
            // setHolder.
            for (HsmConnection conn : usedPool) {
                long now = System.currentTimeMillis();
                // 超过限制时间且借出的线程已结束,移动到free_pool中
                if ((now - conn.getStartTime()) > FREE_LONG_TIME && !conn.getHolder().isAlive()) {
                    try {
                        usedPool.remove(conn);
                        list.add(conn.getId());
                        freePool.put(conn);
                    } catch (InterruptedException e) {
                        logger.error("move connection error", e);
                    }
                }
            }
            if (DEBUG) {
                logger.info("now move connection from used to free pool len {} {}", list.size(), list);
            }
        }
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // Frame 2 is the caller of this method, used only in log lines.
        String methodName = stackTrace[2].getMethodName();
        if (DEBUG) {
            logger.info("get now time pool size {}", freePool.size());
        }
        try {
            // wait() gives up the monitor so releaseConnection can run and notify. The loop
            // re-checks because another woken waiter may take the connection first.
            while (freePool.isEmpty()) {
                wait();
            }
            HsmConnection take = freePool.take();
            if (DEBUG) {
                logger.debug(" {} get connection id {}", methodName, take.getId());
            }
            take.setStartTime(System.currentTimeMillis());
            take.setHolder(Thread.currentThread());
            usedPool.put(take);
            return take;
        } catch (InterruptedException e) {
            logger.error("get connection error {}", methodName, e);
        }
        return null;
    }

    /**
     * Matches by id, not by object identity, and queues the passed object. An id not found in
     * usedPool moves nothing and notifies no one.
     */
    public synchronized void releaseConnection(HsmConnection hsmConnection) {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        String methodName = stackTrace[2].getMethodName();
        try {
            for (HsmConnection conn : usedPool) {
                if (conn.getId() == hsmConnection.getId()) {
                    usedPool.remove(conn);
                    freePool.put(hsmConnection);
                    notifyAll();
                }
            }
            if (DEBUG) {
                logger.info("release now time pool size {} producer is {} connection id {}", freePool.size(), methodName, hsmConnection.getId());
            }
            List<Integer> list = new ArrayList<>();
            for (HsmConnection conn : freePool) {
                list.add(conn.getId());
            }
            if (DEBUG) {
                logger.info("now time pool is len {} value {}", freePool.size(), list);
            }
        } catch (InterruptedException e) {
            logger.error("release connection error{}", methodName, e);
        }

    }

    /**
     * Closes and drops every connection, idle or borrowed, ignoring close errors. The next
     * getConnection finds both queues empty and refills the pool.
     */
    public synchronized void releaseAllConnection() {
        for (HsmConnection conn : usedPool) {
            try {
                conn.close();
            } catch (SdfSDKException ignored) {
            }
            usedPool.remove(conn);
        }
        for (HsmConnection conn : freePool) {
            try {
                conn.close();
            } catch (SdfSDKException ignored) {
            }
            freePool.remove(conn);
        }
    }

}
