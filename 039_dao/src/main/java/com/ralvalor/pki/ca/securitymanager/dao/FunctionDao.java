/*
 * Loads permission menu entries: either every entry with NORMAL status through the Nutz entity
 * API, or those an administrator reaches through assigned roles, using a hand-written join mapped
 * back onto FunctionDO.
 */
package com.ralvalor.pki.ca.securitymanager.dao;

import com.ralvalor.pki.ca.core.exception.DAOException;
import com.ralvalor.pki.ca.securitymanager.dao.model.FunctionDO;
import com.ralvalor.pki.dao.BaseJdbcDao;

import java.util.List;

import org.nutz.dao.Cnd;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class FunctionDao extends BaseJdbcDao {

    /**
     * 查询所有权限菜单
     * @return 权限列表
     * @throws DAOException 查询权限菜单异常
     */
    public List<FunctionDO> queryAllFunctions() {
        try {
            return daoTemplate.query(FunctionDO.class, Cnd.where("status", "=", FunctionDO.FunctionStatusEnum.NORMAL.value));
        } catch (Exception e) {
            throw new DAOException("查询系统所有权限菜单时数据库异常", e);
        }
    }

    /**
     * 获取管理员拥有的权限列表
     */
    public List<FunctionDO> queryAdminFunctions(long manageCertId) {
        try {
            StringBuilder sql = new StringBuilder();
            // Each column is aliased to its FunctionDO property name, such as objName and
            // permissionKey, so BeanPropertyRowMapper can fill the bean.
            sql.append("SELECT f.id, f.name, f.obj_name objName, f.icon, f.permission_key permissionKey,");
            sql.append(" f.parent_id parentId, f.link, f.order_num orderNum, f.is_show isShow,");
            sql.append(" f.status, f.permission, f.gmt_create gmtCreate, f.gmt_modified gmtModified");
            // The chain admin_role, role, role_function, function uses inner joins and no
            // DISTINCT, so a function granted by two of the administrator's roles appears twice.
            sql.append(" FROM admin_role ar");
            sql.append(" JOIN role role ON ar.role_id = role.id");
            sql.append(" JOIN role_function rf ON role.id = rf.role_id");
            sql.append(" JOIN function f ON rf.function_id = f.id");
            sql.append(" WHERE ar.manage_cert_id = :manageCertId AND f.status = :status");
            // Sorting by parent_id first groups sibling entries together, then order_num orders
            // them within each group.
            sql.append(" ORDER BY f.parent_id, f.order_num ASC");

            MapSqlParameterSource params = new MapSqlParameterSource();
            params.addValue("manageCertId", manageCertId);
            params.addValue("status", FunctionDO.FunctionStatusEnum.NORMAL.value);

            return daoTemplate.queryForList(sql.toString(), params, BeanPropertyRowMapper.newInstance(FunctionDO.class));
        } catch (Exception e) {
            throw new DAOException("查询管理员拥有的权限菜单时数据库异常", e);
        }
    }
}
