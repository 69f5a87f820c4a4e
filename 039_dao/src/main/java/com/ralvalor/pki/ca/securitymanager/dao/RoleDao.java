/*
 * Looks up a role by its numeric type through the Nutz entity API, wrapping database failures in
 * DAOException.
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
     * 根据角色类型获取角色信息
     *
     * @param type 角色类型
     * @return 角色信息
     * @throws DAOException 获取角色信息异常
     */
    public RoleDO getRoleByType(int type) {
        try {
            // fetch yields one RoleDO, so each role type is expected to map to a single role row.
            Cnd cnd = Cnd.where("type", "=", type);
            return daoTemplate.fetch(RoleDO.class, cnd);
        } catch (Exception e) {
            throw new DAOException("根据管理员角色类型获取角色信息时数据库异常", e);
        }
    }
}
