/*
 * Stores, looks up and revokes encrypted private-key records by encryption-certificate serial
 * number through the inherited daoTemplate. Revocation fetches the record by sn, changes its
 * status and modification time in memory, then writes it back with update.
 */
package com.ralvalor.pki.dao.user;

import com.ralvalor.pki.common.enums.EncPrivateEnum;
import com.ralvalor.pki.config.BaseDao;
import com.ralvalor.pki.models.UserEncPrivateDO;

import java.util.Date;

import org.nutz.dao.Cnd;
import org.springframework.stereotype.Repository;

@Repository
public class UserEncPrivateDao extends BaseDao {

    /**
     * 保存加密证书的私钥密文
     *
     * @param userEncPrivateDO
     */
    public void saveUserEncPrivateDao(UserEncPrivateDO userEncPrivateDO) {
        daoTemplate.insert(userEncPrivateDO);
    }

    /**
     * 通过加密证书sn获取私钥密文
     *
     * @param sn 加密证书序列号
     */
    public String getPrivateKeyDataBySn(String sn) {
        // An unknown sn returns null rather than throwing.
        UserEncPrivateDO userEncPrivateDO = daoTemplate.fetch(UserEncPrivateDO.class,
                Cnd.where("sn", "=", sn));
        return userEncPrivateDO == null ? null : userEncPrivateDO.getPrivateDate();
    }

    /**
     * 吊销加密证书的加密私钥
     *
     * @param sn            证书sn
     * @param gmtCreateTime 修改时间
     */
    public void revokeBySn(String sn, Date gmtCreateTime) {
        UserEncPrivateDO userEncPrivateDO = daoTemplate.fetch(UserEncPrivateDO.class,
                Cnd.where("sn", "=", sn));
        // Revoking an sn that has no stored key returns silently, so a caller cannot tell this
        // case apart from a successful revoke.
        if(userEncPrivateDO == null) {
            return ;
        }
        // 设置私钥的状态为吊销
        userEncPrivateDO.setStatus(EncPrivateEnum.REVOKE.value);
        // 更新数据
        userEncPrivateDO.setGmtModified(gmtCreateTime);
        // Writes the fetched record back whole, so the new status and the passed date (stored as
        // gmtModified, not as the creation time) are saved together.
        daoTemplate.update(userEncPrivateDO);
    }

}
