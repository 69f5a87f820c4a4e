/*
 * Makes pooled HsmConnection objects that all share one SdfApi and the one device handle kept in
 * dev. The constructor opens and initializes the device according to the type recorded in
 * HsmUtils. closeDevice resets the handle to 0, and makeObject reopens the device when it finds 0.
 * validateObject compares each connection's handle with the current one, so connections made
 * before a close or reopen fail validation and are destroyed by the pool.
 */
package com.ralvalor.pki.gmssl.sdf.yunhsm.pool;

import com.ralvalor.hsm.api.SdfApi;
import com.ralvalor.pki.gmssl.sdf.SdfSDKException;
import com.ralvalor.pki.gmssl.sdf.yunhsm.YunhsmSdfSDKUtils;

import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.PooledObjectFactory;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HsmPooledObjectFactory implements PooledObjectFactory<HsmConnection> {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    private volatile SdfApi sdfApi = new SdfApi();

    /**
     * A handle of 0 means no device is open. isDeviceOpen, makeObject and closeDevice all test for
     * it.
     */
    private volatile long dev[] = {0};


    HsmPooledObjectFactory() {
        openDevice();
    }

    synchronized boolean isDeviceOpen() {
        return dev[0] != 0;
    }

    synchronized void openDevice() {
        if (!isDeviceOpen()) {
            // The initialize path comes from the environment or the OS default, while the HSM open
            // uses HsmUtils' configured path.
            String configPath = YunhsmSdfSDKUtils.getConfigPath();
            if (configPath != null) {
                try {
                    switch (HsmUtils.getHsmType()) {
                        case XDJA_HSM:
                            YunhsmSdfSDKUtils.openDevice(sdfApi, dev);
                            break;
                        case HSM:
                            YunhsmSdfSDKUtils.openDeviceWithPath(sdfApi, HsmUtils.getConfigPath(), dev);
                            break;
                        default:
                            logger.error("unsupport hsm type " + HsmUtils.getHsmType());
                            break;
                    }
                } catch (SdfSDKException e) {
                    // Open and initialize failures are only logged. Callers detect the failure
                    // through isDeviceOpen.
                    logger.error("hsm pool init openDevice error", e);
                }
                try {
                    YunhsmSdfSDKUtils.initialize(sdfApi, dev, configPath);
                } catch (SdfSDKException e) {
                    logger.error("hsm pool init initialize error", e);
                }
                logger.debug("openDevice dev = {} session = {}", dev[0]);
            }
        } else {
            // An already open device is left as it is, and no second handle is opened.
            logger.error("hsm pool open device but dev={}", dev[0]);
        }
    }

    synchronized void closeDevice() {
        if (dev[0] != 0) {
            try {
                YunhsmSdfSDKUtils.closeDevice(sdfApi, dev);
                logger.debug("closeDevice dev = {} session = {}", dev[0]);
            } catch (SdfSDKException e) {
                logger.error("hsm pool init closeDevice error", e);
            }
        }
        // The handle is reset even when the close call failed, so the next open starts fresh.
        dev = new long[]{0};
    }


    public PooledObject<HsmConnection> makeObject() throws Exception {
        // Reopens lazily. If the open fails again, no connection is made and an exception is thrown.
        if (dev[0] == 0) {
            logger.error("make hsm connection device is not open! now open it!");
            openDevice();
            if (!isDeviceOpen()) {
                throw new Exception("make hsm connection failed: device could not be opened");
            }
        }
        HsmConnection connection = new HsmConnection(sdfApi, dev);
        return new DefaultPooledObject<HsmConnection>(connection);
    }

    /**
     * Only connections still reporting a live connection are closed.
     */
    public void destroyObject(PooledObject<HsmConnection> pooledObject) throws Exception {
        HsmConnection connection = pooledObject.getObject();
        if (connection.isConnection()) {
            connection.close();
        }
    }

    public boolean validateObject(PooledObject<HsmConnection> pooledObject) {
        HsmConnection connection = pooledObject.getObject();
        // A connection made on a device handle that has since been closed is not valid.
        return connection.getDev() == dev[0] && connection.isConnection();
    }

    /**
     * Nothing is done when a connection is lent or returned. Cleanup happens only in
     * destroyObject.
     */
    public void activateObject(PooledObject<HsmConnection> pooledObject) throws Exception {
    }

    public void passivateObject(PooledObject<HsmConnection> pooledObject) throws Exception {
    }
}
