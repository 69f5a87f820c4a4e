/*
 * Inserts user_cert link rows and looks up the link of a device by device_id.
 */
package com.ralvalor.pki.dao.cert;

import com.ralvalor.pki.config.BaseDao;
import com.ralvalor.pki.models.UserCertDO;

import org.nutz.dao.Cnd;
import org.springframework.stereotype.Repository;

@Repository
public class UserCertDao extends BaseDao {

    public UserCertDO saveUserCert(UserCertDO userCertDO) {
        return daoTemplate.insert(userCertDO);
    }

    public UserCertDO getUserCertByDeviceId(Long deviceId) {
        // Returns the single link fetched for this device id.
        return daoTemplate.fetch(UserCertDO.class, Cnd.where("device_id", "=", deviceId));
    }

}
