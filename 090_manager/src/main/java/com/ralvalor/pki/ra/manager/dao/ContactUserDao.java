/*
 * Stores, loads and updates ordinary users' extension records through daoTemplate entity calls,
 * with each row keyed by the id matched against the user's id.
 */
package com.ralvalor.pki.ra.manager.dao;

import com.ralvalor.pki.dao.BaseJdbcDao;
import com.ralvalor.pki.ra.manager.dao.model.ContactUserDO;

import org.nutz.dao.Cnd;
import org.springframework.stereotype.Repository;

/**
 * 用户网络签章信息，普通用户信息
 */
@Repository
public class ContactUserDao extends BaseJdbcDao{

    /**
     * APP用户信息新增
     * @param contactUserDO - 网络用户签章信息
     * @return
     */
    public ContactUserDO addPersonUserInfo(ContactUserDO contactUserDO) {
        return daoTemplate.insert(contactUserDO);
    }

    /**
     * 查询普通用户拓展信息
     * @param userId - 用户ID
     * @return
     */
    public ContactUserDO getContactUser(long userId){
        // The extension row's id is compared with the user id, so a user's extension record is
        // looked up by that user's own id.
        return  daoTemplate.fetch(ContactUserDO.class,Cnd.where("id", "=", userId));
    }

    /**
     * 保存普通用户拓展信息
     * @param contactUser - 普通用户信息
     * @return
     */
    public ContactUserDO saveContactUserInfo(ContactUserDO contactUser){
        return daoTemplate.insert(contactUser);
    }

    /**
     * 修改普通用户信息
     * @param contactUserDO - 普通用户信息
     * @return
     */
    public int updateContactUserInfo(ContactUserDO contactUserDO) {
        // updateIgnoreNull writes only the non-null fields, so any field left null in the argument
        // keeps its stored value.
        return daoTemplate.updateIgnoreNull(contactUserDO);
    }

}
