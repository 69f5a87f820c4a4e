/*
 * Fetches one RoleDO whose type column equals the given number, using a nutz Cnd condition handed
 * to the inherited daoTemplate.
 */
package com.ralvalor.pki.ca.securitymanager.dao;

import com.ralvalor.pki.ca.core.exception.DAOException;
import com.ralvalor.pki.ca.securitymanager.dao.model.RoleDO;
import com.ralvalor.pki.dao.BaseJdbcDao;

import org.nutz.dao.Cnd;
import org.springframework.stereotype.Repository;

@Repository
public class RoleDao extends BaseJdbcDao {

    /**
     * 根据角色类型获取用户角色
     */
    public RoleDO getRoleByType(int type) {
        try {
            Cnd cnd = Cnd.where("type", "=", type);
            return daoTemplate.fetch(RoleDO.class, cnd);
        } catch (Exception e) {
            // Any exception, checked or not, is rethrown as DAOException with the original kept as
            // its cause.
            throw new DAOException("根据管理员角色类型获取角色信息时数据库异常", e);
        }
    }
}
