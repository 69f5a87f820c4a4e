/*
 * Maintains the admin_role link rows between administrators and roles. It can insert a binding,
 * list an administrator's link rows, or join through them to the role table to return the roles
 * themselves.
 */
package com.ralvalor.pki.ra.manager.dao;

import com.ralvalor.pki.dao.BaseJdbcDao;
import com.ralvalor.pki.ra.core.exception.DAOException;
import com.ralvalor.pki.ra.manager.dao.model.AdminRoleDO;
import com.ralvalor.pki.ra.manager.dao.model.RoleDO;

import java.util.List;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class AdminRoleDao extends BaseJdbcDao {

    /**
     * 管理员绑定角色时插入数据表
     * @param adminRoleDO
     * @return
     */
    public AdminRoleDO insertAdminRole(AdminRoleDO adminRoleDO){
        return daoTemplate.insert(adminRoleDO);
    }

    /**
     * 根据管理员Id查询角色列表
     * @param adminId
     * @return
     */
    public List<AdminRoleDO> queryAdminRoleList(long adminId) {
        // Returns link rows only, not role details; getRoleListByAdminCertId gives the joined role
        // data.
        String sql = "SELECT * FROM admin_role WHERE admin_id = :adminId ";

        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("adminId", adminId);
        List<AdminRoleDO> adminRoleDOList =daoTemplate.queryForList(sql,params ,BeanPropertyRowMapper.newInstance(AdminRoleDO.class) );
        return adminRoleDOList;
    }

    /**
     * 根据管理员证书Id，获取对应角色信息
     *
     * @param adminId
     * @return
     */
    public List<RoleDO> getRoleListByAdminCertId(long adminId) {
        try {
            StringBuilder sql = new StringBuilder();
            // gmt_create and gmt_update are aliased to the RoleDO property names so
            // BeanPropertyRowMapper can map them.
            sql.append("SELECT role.id, role.name, role.type, role.remark, role.gmt_create gmtCreate, role.gmt_update gmtUpdate");
            sql.append(" FROM role role");
            sql.append(" JOIN admin_role adminRole ON role.id = adminRole.role_id");
            sql.append(" WHERE adminRole.admin_id = :adminId");

            MapSqlParameterSource params = new MapSqlParameterSource();
            params.addValue("adminId", adminId);
            List<RoleDO> list = daoTemplate.queryForList(sql.toString(), params, BeanPropertyRowMapper.newInstance(RoleDO.class));
            // An administrator with no roles yields null rather than an empty list, so callers
            // must check for null before iterating.
            if (null == list || list.isEmpty()) {
                return null;
            }
            return list;
        } catch (Exception e) {
            // Any failure inside the block is rethrown as DAOException, with the original
            // exception kept as the cause.
            throw new DAOException("根据管理员证书Id获取对应角色时数据库异常", e);
        }
    }
}
