/*
 * Stores and reads the customer_sys_scope rows that link one system id to the ids of the systems
 * in its scope, running named-parameter SQL through the inherited daoTemplate. insertSysScope adds
 * rows without removing existing ones, so replacing a system's scope means calling deleteSysScope
 * first. The two lookups take a system number rather than an id, resolve it to an id inside the
 * query, and return either the numbers or the names of the scoped systems.
 */
package com.ralvalor.pki.ra.manager.dao;

import com.ralvalor.pki.core.utils.DateUtils;
import com.ralvalor.pki.dao.BaseJdbcDao;

import java.util.List;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class CustomerSysScopeDao extends BaseJdbcDao {
    /**
     * 批量插入实体权限关系
     */
    public void insertSysScope(final long sysId, final List<Long> sysScopeList) {

        String sql = "INSERT INTO customer_sys_scope (sys_id, in_scope_sys_id, gmt_create) VALUES (:sysId, :sysScope, :curTime); ";
        // The time is read once so that every row in the batch gets the same gmt_create value.
        String currDate = DateUtils.getCurrDate();
        // One parameter set is built per list element; a null list throws at size() before any SQL
        // runs.
        MapSqlParameterSource[] params = new MapSqlParameterSource[sysScopeList.size()];

        for (int i = 0; i < sysScopeList.size(); i++) {
            params[i] = new MapSqlParameterSource();
            params[i].addValue("sysId", sysId);
            // Unboxing a null element here throws NullPointerException and stops the whole batch
            // before it is sent.
            long sysScope = sysScopeList.get(i);
            params[i].addValue("sysScope", sysScope);
            params[i].addValue("curTime", currDate);
        }
        daoTemplate.batch(sql, params);
    }

    public void deleteSysScope(final long sysId) {
        // Removes every scope row owned by the system in one statement, whether there are zero or
        // many.
        String sql = "DELETE FROM customer_sys_scope WHERE sys_id = :sysId";
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("sysId", sysId);
        daoTemplate.deleteBySql(sql, params);
    }

    public List<String> getSysScopeBySysNumber(final String sysNumber) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT cs.customer_sys_number FROM customer_sys cs JOIN customer_sys_scope css ");
        sql.append(" ON css.in_scope_sys_id = cs.id ");
        // If no customer_sys row has this number, the subquery yields NULL, no join row matches,
        // and the result is an empty list.
        sql.append(" AND css.sys_id =  (SELECT cs.id FROM customer_sys cs WHERE cs.customer_sys_number = :sysNumber)");
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("sysNumber", sysNumber);
        List<String> result = daoTemplate.queryColumnForList(sql.toString(), params, "customer_sys_number");
        return result;
    }

    public List<String> getSysNameScopeBySysNumber(final String sysNumber) {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT cs.customer_sys_name FROM customer_sys cs JOIN customer_sys_scope css ");
        sql.append(" ON css.in_scope_sys_id = cs.id ");
        sql.append(" AND css.sys_id =  (SELECT cs.id FROM customer_sys cs WHERE cs.customer_sys_number = :sysNumber)");
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("sysNumber", sysNumber);
        // Uses the same join as getSysScopeBySysNumber but reads the name column instead of the
        // number.
        List<String> result = daoTemplate.queryColumnForList(sql.toString(), params, "customer_sys_name");
        return result;
    }
}
