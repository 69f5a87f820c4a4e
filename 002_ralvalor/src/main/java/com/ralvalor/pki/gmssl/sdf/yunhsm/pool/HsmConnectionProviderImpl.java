/*
 * Supplies HSM connections from one Apache Commons Pool GenericObjectPool whose objects are made
 * by an HsmPooledObjectFactory. The single instance is built lazily by the holder class on the
 * first getInstance call. Construction sizes the pool from built-in defaults, then from checks on
 * the call stack, then from an optional hsm.conf file, and pre-fills the pool only if the factory
 * reports the device open. Callers borrow with getConnection and hand each connection back through
 * releaseConnection. clear and reopen share the instance lock, destroy idle connections, and close
 * or reopen the device through the same factory.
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

public class HsmConnectionProviderImpl implements HsmConnectionProvider{

	private Logger logger = LoggerFactory.getLogger(getClass());
	
	private GenericObjectPool<HsmConnection> genericObjectPool;
	
	/**
	 * The pool holds this same factory, and clear and reopen also use it to close and open the
	 * device, so the pool's connections and the device state stay tied to one object.
	 */
	private volatile HsmPooledObjectFactory factory = new HsmPooledObjectFactory();

	private HsmConnectionProviderImpl(){
		// The pool must exist before initPool runs, because initPool only configures it and may
		// pre-fill it.
		genericObjectPool = new GenericObjectPool<HsmConnection>(factory);
		initPool();
	}

	private void initPool() {
		// 默认配置
		int maxTotal = 200;
		int maxIdle = 100;
		int minIdle = 30;

		// 测试场景配置
		StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		List<StackTraceElement> list = Arrays.asList(stackTrace);
		for (StackTraceElement element : list) {
			if (element.getClassName().startsWith("org.junit.")) {
				maxTotal = 8;
				maxIdle = 2;
				minIdle = 1;
			}
			// main class stop
			if (element.getClassName().startsWith("com.ralvalor.pki.gmssl.main.")) {
				maxTotal = 1;
				maxIdle = 1;
				minIdle = 1;
			}
		}

		// 配置文件中加载配置
		String property = System.getProperty("catalina.home");
		File hsmCfg = new File(property + "/conf/hsm.conf");
		logger.error("INFO init connection pool: config={} ", hsmCfg);

		if (hsmCfg.exists()) {
			try {
				byte[] bytes = GMSSLFileUtils.readFileToByte(hsmCfg.getAbsolutePath());

				String cfg = new String(bytes);
				// Line breaks are removed so the file reads as one line in the form
				// maxTotal-maxIdle-minIdle, e.g. "200-100-30" gives 200, 100 and 30.
				cfg = cfg.replaceAll("\n", "").replaceAll("\r", "").replaceAll("\r\n", "");

				// A missing part or non-number throws a RuntimeException that is caught below, and
				// values parsed before it are kept; e.g. "50-x" leaves maxTotal at 50 and the
				// other two at their earlier values.
				String[] cfgs = cfg.split("-");
				maxTotal = Integer.valueOf(cfgs[0].trim());
				maxIdle = Integer.valueOf(cfgs[1].trim());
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
		genericObjectPool.setMinIdle(minIdle);
		// A connection returned after clear or reopen is destroyed, not lent again.
		genericObjectPool.setTestOnReturn(true);

		// preparePool creates idle connections up to minIdle; it is skipped when the device is
		// closed, and its failure is only logged, so construction still completes.
		if (factory.isDeviceOpen()) {
			try {
				logger.error("INFO init connection pool: prepare hsm connection pool minIdle={}", minIdle);
				genericObjectPool.preparePool();
			} catch (Exception e) {
				logger.error("INFO init connection pool: prepare hsm connection pool error {}", e);
			}
		}

		logger.error("INFO init connection pool: getMaxTotal={} getMaxIdle={} getMinIdle={} getNumIdle={} getCreatedCount={}", genericObjectPool.getMaxTotal(), genericObjectPool.getMaxIdle(), genericObjectPool.getMinIdle(), genericObjectPool.getNumIdle(), genericObjectPool.getCreatedCount());
	}

    /**
     * 单例模式-内部类
     */
    private static class ConnectionProviderHolder{
        private static final HsmConnectionProviderImpl INSTANCE = new HsmConnectionProviderImpl();
    }

	/**
	 * 单例
	 */
	public synchronized static HsmConnectionProviderImpl getInstance(){
		// The holder class is initialised on first access, and the JVM runs that initialisation
		// once, so every caller gets the same instance.
		return ConnectionProviderHolder.INSTANCE;
	}

	@Override
	public HsmConnection getConnection() {
        try {
			// Diagnostics are logged only when threads are already waiting; frame 2 of the stack
			// is taken as the name of the calling method.
			if (genericObjectPool.getNumWaiters() > 0) {
				StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
				String methodName = stackTrace[2].getMethodName();
				logger.info("get connection pool: {} getNumIdle={} getNumActive={} getNumWaiters={} getCreatedCount={} getBorrowedCount={} getReturnedCount={}", methodName, genericObjectPool.getNumIdle(), genericObjectPool.getNumActive(), genericObjectPool.getNumWaiters(), genericObjectPool.getCreatedCount(), genericObjectPool.getBorrowedCount(), genericObjectPool.getReturnedCount());
			}
			// The pool's blocking settings are left at their defaults here, so once maxTotal
			// connections are lent, this call waits for a return.
			return genericObjectPool.borrowObject();
		} catch (Exception e) {
			logger.error("getConnection error", e);
			// Checked pool exceptions are rethrown unchecked, so callers see a RuntimeException
			// with the original as its cause.
			throw new RuntimeException("getConnection error", e);
		}
	}

	@Override
	public void releaseConnection(HsmConnection connection) {
		try {
			// Because test-on-return is set, a connection may be validated and destroyed here
			// instead of going back to the idle set.
			genericObjectPool.returnObject(connection);
			if (genericObjectPool.getNumWaiters() > 0) {
				StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
				String methodName = stackTrace[3].getMethodName();
				logger.info("release connection pool: {} getNumIdle={} getNumActive={} getNumWaiters={} getCreatedCount={} getBorrowedCount={} getReturnedCount={}", methodName, genericObjectPool.getNumIdle(), genericObjectPool.getNumActive(), genericObjectPool.getNumWaiters(), genericObjectPool.getCreatedCount(), genericObjectPool.getBorrowedCount(), genericObjectPool.getReturnedCount());
			}
		} catch (Exception e) {
			logger.error("releaseConnection error", e);
			throw new RuntimeException("releaseConnection error", e);
		}
	}

	public synchronized void clear() {
		// Idle connections are destroyed before the device is closed; connections still lent out
		// are not touched here.
		genericObjectPool.clear();
		factory.closeDevice();
	}

	public synchronized void reopen() throws Exception{
		// The device is reopened only after a full clear, and the pool is then refilled to
		// minIdle; an exception from openDevice or preparePool propagates and can leave the pool
		// empty.
		clear();
		factory.openDevice();
		genericObjectPool.preparePool();
	}
}
