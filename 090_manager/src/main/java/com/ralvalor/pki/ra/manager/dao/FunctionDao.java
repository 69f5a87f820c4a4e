/*
 * Loads menu function records as FunctionDO lists through named-parameter SQL. One query walks
 * from an administrator certificate through its roles to the functions those roles grant, and can
 * drop function 9 depending on the HSM flag. The other lists every function that is both enabled
 * and shown.
 */
package com.ralvalor.pki.ra.manager.dao;

import com.ralvalor.pki.dao.BaseJdbcDao;
import com.ralvalor.pki.ra.core.constant.Constants;
import com.ralvalor.pki.ra.manager.dao.model.FunctionDO;

import java.util.List;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * 人员与功能
 */
@Repository
public class FunctionDao extends BaseJdbcDao {

    public List<FunctionDO> queryFunctionsByAdminCertSn(String signSn, Integer isHsm) {
        StringBuilder sql = new StringBuilder();
        // The joins run admin_cert to admin_role to role to role_function to function, keeping
        // only functions with status 1. There is no DISTINCT, so a function granted by two of the
        // admin's roles appears twice. is_show is not filtered here.
        sql.append("SELECT e.id AS id,e.name AS name,e.`permission_key` AS permissionKey,e.permission AS permission," +
                "e.parent_id AS parentId,e.order_num AS orderNum,e.`obj_name` AS objName, e.icon AS icon,e.link AS link," +
                "e.status AS status , e.is_show AS isShow  " +
                "FROM admin_cert a,admin_role b ,role c,role_function d,function e  " +
                "WHERE a.`id` = b.admin_id AND b.role_id = c.id AND c.id = d.role_id AND d.function_id = e.id " +
                "AND e.status =1 AND a.`cert_sn` = :signSn ");

        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("signSn", signSn);

        // isHsm为HSM_SERVER_0时，不返回id为9的功能
        if (Constants.HSM_SERVER_0 == isHsm) {
            sql.append(" AND e.id != 9");
        }

        // The aliases match FunctionDO property names so BeanPropertyRowMapper can populate each
        // row.
        List<FunctionDO> functionDOList = daoTemplate.queryForList(sql.toString(), params,
                BeanPropertyRowMapper.newInstance(FunctionDO.class));

        return functionDOList;
    }

    /**
     * 查询所有启用且显示的功能块
     */
    public List<FunctionDO> queryAllFunctions() {
        String sql = "SELECT e.id AS id,e.name AS name,e.`permission_key` AS permissionKey,e.permission AS permission," +
                "e.parent_id AS parentId,e.order_num AS orderNum,e.`obj_name` AS objName, e.icon AS icon,e.link AS link," +
                "e.status AS status, e.is_show AS isShow FROM function e WHERE e.status = :status AND e.is_show = :isShow";
        MapSqlParameterSource sqlParam = new MapSqlParameterSource();
        // Both the status filter and the visibility filter are bound to the value 1.
        sqlParam.addValue("status", 1);
        sqlParam.addValue("isShow", 1);

        List<FunctionDO> functionDOList = daoTemplate.queryForList(sql, sqlParam, BeanPropertyRowMapper.newInstance(FunctionDO.class));

        return functionDOList;
    }
}
