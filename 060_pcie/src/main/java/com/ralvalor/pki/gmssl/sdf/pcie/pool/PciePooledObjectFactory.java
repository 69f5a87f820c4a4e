package com.ralvalor.pki.gmssl.sdf.pcie.pool;

import com.ralvalor.pcie.SDFAPI;
import com.ralvalor.pki.gmssl.sdf.SdfSDKException;
import com.ralvalor.pki.gmssl.sdf.pcie.PcieSdfSDKUtils;

import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.PooledObjectFactory;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every connection is built from this one SDFAPI instance and the current dev array.
 */
public class PciePooledObjectFactory implements PooledObjectFactory<PcieConnection> {

	private Logger logger = LoggerFactory.getLogger(getClass());

	private volatile SDFAPI sdfApi = new SDFAPI();
	
	/*
	 * 设备句柄，以数组形式传给SDF接口，0 表示设备未打开
	 */
	private volatile long[] dev = {0};
	
	/**
	 * An open failure is only logged, which leaves dev[0] at 0 and isDeviceOpen false.
	 */
	PciePooledObjectFactory() {
		openDevice();
	}

	synchronized boolean isDeviceOpen() {
		return dev[0] != 0L;
	}
	
	synchronized void openDevice() {
		// 打开设备
		if (!isDeviceOpen()) {
			try {
				PcieSdfSDKUtils.openDevice(sdfApi, dev);
			} catch (SdfSDKException e) {
				logger.error("hsm pool init openDevice error", e);
			}
			logger.debug("openDevice dev = {} session = {}", Long.valueOf(dev[0]));
		} else {
			logger.error("hsm pool open device but dev={}", dev[0]);
		}
	}

	synchronized void closeDevice() {
		if (dev[0] != 0L) {
			try {
				// 关闭设备
				PcieSdfSDKUtils.closeDevice(sdfApi, dev);
				logger.debug("closeDevice dev = {} session = {}", dev[0]);
			} catch (SdfSDKException e) {
				logger.error("hsm pool init closeDevice error", e);
			}
		}
		// The handle is reset even when closing fails, so the next openDevice tries a fresh open.
		dev = new long[]{0};
	}
	
	@Override
	public PooledObject<PcieConnection> makeObject() throws Exception {
		// The device is reopened lazily. If opening fails again, no connection is built.
		if (dev[0] == 0L) {
			logger.error("make hsm connection device is not open! now open it!");
			openDevice();
			if (!isDeviceOpen()) {
				throw new IllegalStateException("hsm device open failed");
			}
		}
		PcieConnection deviceConnection = new PcieConnection(sdfApi, dev);
 	    return new DefaultPooledObject<>(deviceConnection);
	}

	@Override
	public void destroyObject(PooledObject<PcieConnection> p) throws Exception {
		PcieConnection deviceConnection = p.getObject();
		// validateObject also uses this check, so a connection whose session fails it is not closed
		// again here.
		if (deviceConnection.isConnection()) {
			deviceConnection.close();
		}
	}

	/**
	 * A connection made on a device handle that has since been closed (clear or reopen) is not valid.
	 */
	@Override
	public boolean validateObject(PooledObject<PcieConnection> p) {
		PcieConnection deviceConnection = p.getObject();
		return deviceConnection.getDev() == dev[0] && deviceConnection.isConnection();
	}

	@Override
	public void activateObject(PooledObject<PcieConnection> p) throws Exception {
		
	}

	@Override
	public void passivateObject(PooledObject<PcieConnection> p) throws Exception {
		
	}
	
}
