/*
 * Stores and looks up device shared-key records through the inherited daoTemplate, matching on
 * shared_key_id alone or together with device_no.
 */
package com.ralvalor.pki.ra.manager.dao;

import com.ralvalor.pki.dao.BaseJdbcDao;
import com.ralvalor.pki.ra.manager.dao.model.DeviceKeyDO;

import org.nutz.dao.Cnd;
import org.springframework.stereotype.Repository;

@Repository
public class DeviceKeyDao extends BaseJdbcDao {

    public DeviceKeyDO addDeviceSharedKey(DeviceKeyDO deviceKeyDO) {
        return daoTemplate.insert(deviceKeyDO);
    }

    public DeviceKeyDO getDeviceSharedKey(String sharedKeyId) {
        // Unlike getDeviceInfo, this lookup does not check the device number.
        return daoTemplate.fetch(DeviceKeyDO.class, Cnd.where("shared_key_id", "=", sharedKeyId));
    }


    /**
     * 按设备编号与共享密钥id查询设备共享密钥，不存在时为null
     */
    public DeviceKeyDO getDeviceInfo(String deviceNo, String sharedKeyId) {
        return daoTemplate.fetch(DeviceKeyDO.class, Cnd.where("device_no", "=", deviceNo).and("shared_key_id", "=", sharedKeyId));
    }
}
