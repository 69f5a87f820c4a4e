/*
 * Loads menu function entries for permission checks: queryAllFunctions returns each function whose
 * status is NORMAL, and queryAdminFunctions returns those an administrator certificate reaches
 * through admin_role, role and role_function. Both rethrow failures as DAOException.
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

/**
 * @Package: com.ralvalor.pki.ca.securitymanager.dao
 * <p>
 * @Description: 菜单功能相关数据库处理
 */
@Repository
public class FunctionDao extends BaseJdbcDao {


    /**
     * 查询所有菜单功能
     *
     * @return
     */
    public List<FunctionDO> queryAllFunctions() {
        try {
            return daoTemplate.query(FunctionDO.class,
                    Cnd.where("status", "=", FunctionDO.FunctionStatusEnum.NORMAL.getValue()));
        } catch (Exception e) {
            throw new DAOException("查询系统所有权限菜单时数据库异常", e);
        }
    }


    /**
     * 查询管理员所拥有的功能权限菜单
     *
     * @param manageCertId
     * @return
     */
    public List<FunctionDO> queryAdminFunctions(long manageCertId) {
        try {
            StringBuilder sql = new StringBuilder();
            // The column aliases are the camelCase FunctionDO property names, so
            // BeanPropertyRowMapper can fill each field.
            sql.append("SELECT f.id, f.name, f.obj_name objName, f.icon, f.permission_key permissionKey,");
            sql.append(" f.parent_id parentId, f.link, f.order_num orderNum, f.is_show isShow,");
            sql.append(" f.status, f.permission, f.gmt_create gmtCreate, f.gmt_modified gmtModified");
            // These are inner joins, so a certificate with no roles, or roles with no functions,
            // yields an empty list; a function granted by two roles appears once per role, since
            // nothing removes duplicates.
            sql.append(" FROM admin_role ar");
            sql.append(" JOIN role role ON ar.role_id = role.id");
            sql.append(" JOIN role_function rf ON role.id = rf.role_id");
            sql.append(" JOIN function f ON rf.function_id = f.id");
            sql.append(" WHERE ar.manage_cert_id = :manageCertId AND f.status = :status");
            // Sorting by parent_id and then order_num groups siblings together in their display
            // order.
            sql.append(" ORDER BY f.parent_id, f.order_num ASC");

            MapSqlParameterSource params = new MapSqlParameterSource();
            params.addValue("manageCertId", manageCertId);
            params.addValue("status", FunctionDO.FunctionStatusEnum.NORMAL.getValue());

            return daoTemplate.queryForList(sql.toString(), params,
                    BeanPropertyRowMapper.newInstance(FunctionDO.class));

        } catch (Exception e) {
            throw new DAOException("查询管理员拥有的权限菜单时数据库异常", e);
        }
    }
}
