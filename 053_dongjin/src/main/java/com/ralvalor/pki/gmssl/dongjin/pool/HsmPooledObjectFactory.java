/*
 * Supplies HsmConnection objects to the pool, each built on the single HSM API instance this
 * factory holds. That instance is opened from the config path at construction and again by
 * openDevice, and is released by closeDevice. validateObject compares each connection's instance
 * with the current one, so replacing the instance retires older connections. Activation and
 * passivation do nothing.
 */
package com.ralvalor.pki.gmssl.dongjin.pool;

import com.dj.SJJ1805.HsmSJJ1805APIIns;
import com.ralvalor.pki.gmssl.dongjin.DongJinSdfSDKUtils;

import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.PooledObjectFactory;
import org.apache.commons.pool2.impl.DefaultPooledObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 连接池对象工厂
 *
 */
public class HsmPooledObjectFactory implements PooledObjectFactory<HsmConnection> {
    private Logger logger = LoggerFactory.getLogger(HsmPooledObjectFactory.class);
    private HsmSJJ1805APIIns inst;

    public HsmPooledObjectFactory() {
        openDevice();
    }

    /**
     * 打开设备
     */
    public void openDevice() {
        try {
            String configPath = DongJinSdfSDKUtils.getConfigPath();
            // A failure is only logged and inst keeps its previous value, which is null on the
            // first call. makeObject then fails when HsmConnection asks that instance for a
            // session handle.
            inst = DongJinSdfSDKUtils.init(configPath);
        } catch (Exception e) {
            logger.error("打开设备失败", e);
        }
    }

    @Override
    public PooledObject<HsmConnection> makeObject() {
        HsmConnection connection = new HsmConnection(inst);

        return new DefaultPooledObject<HsmConnection>(connection);
    }

    @Override
    public void destroyObject(PooledObject<HsmConnection> pooledObject) throws Exception {
        HsmConnection connection = pooledObject.getObject();
        // The session is released only if it still answers a device-info request; one that does
        // not is dropped without a release call.
        if (connection.isConnection()) {
            connection.close();
        }
    }

    @Override
    public boolean validateObject(PooledObject<HsmConnection> pooledObject) {
        HsmConnection connection = pooledObject.getObject();

        // The pool calls this on return (initPool sets testOnReturn). A connection made on a
        // device instance that has since been replaced is not valid.
        return connection.getInst() == inst && connection.isConnection();
    }

    @Override
    public void activateObject(PooledObject<HsmConnection> pooledObject) throws Exception {

    }

    @Override
    public void passivateObject(PooledObject<HsmConnection> pooledObject) throws Exception {

    }

    /**
     * 关闭设备
     */
    public void closeDevice() {
        // The field stays set after the release, so it keeps referring to the released instance
        // until openDevice replaces it.
        if (inst != null) {
            inst.releaseHsmInstance();
        }
    }
}
