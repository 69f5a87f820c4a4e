/*
 * Stores roles and the functions each role may use, with role_function as the join table. Simple
 * lookups and paging go through the template, and the list of functions for a role comes from a
 * SQL join. saveFunctions and deleteRolesExcept clear link rows as part of rewriting them.
 */
package com.ralvalor.pki.dao.admin;

import com.ralvalor.pki.bean.PageInfo;
import com.ralvalor.pki.config.BaseDao;
import com.ralvalor.pki.models.FunctionDO;
import com.ralvalor.pki.models.RoleDO;
import com.ralvalor.pki.models.RoleFunctionDO;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.nutz.dao.Cnd;
import org.nutz.dao.pager.Pager;
import org.nutz.dao.util.cri.SimpleCriteria;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * 角色及功能权限：role、function、role_function
 */
@Repository
public class RoleDao extends BaseDao {

    public RoleDO insert(RoleDO roleDO) {
        return daoTemplate.insert(roleDO);
    }

    public int updateRole(RoleDO roleDO) {
        return daoTemplate.update(roleDO);
    }

    public RoleDO getById(Long id) {
        return daoTemplate.fetch(RoleDO.class, id.longValue());
    }

    public RoleDO getByName(String name) {
        return daoTemplate.fetch(RoleDO.class, Cnd.where("name", "=", name));
    }

    public List<RoleDO> getAll() {
        return daoTemplate.query(RoleDO.class, Cnd.orderBy().asc("id"));
    }

    public PageInfo<RoleDO> pageList(String name, int pageNo, int pageSize) {
        // The pager sets the page window, while count runs over the same criteria to give the
        // total.
        Pager pager = daoTemplate.createPager(pageNo, pageSize);
        SimpleCriteria cri = Cnd.cri();
        if (StringUtils.isNotBlank(name)) {
            cri.where().andLike("name", "%" + name + "%");
        }
        cri.getOrderBy().asc("id");
        PageInfo<RoleDO> pageInfo = new PageInfo<>(pageNo, pageSize, daoTemplate.count(RoleDO.class, cri));
        pageInfo.setList(daoTemplate.query(RoleDO.class, cri, pager));
        return pageInfo;
    }

    /**
     * 重设角色的功能权限
     */
    public void saveFunctions(Long roleId, List<Long> functionIds) {
        // Existing links are cleared first, so the new list replaces the role's rights rather than
        // adding to them. Each id in the list becomes one row.
        daoTemplate.clear(RoleFunctionDO.class, Cnd.where("role_id", "=", roleId));
        List<RoleFunctionDO> list = new ArrayList<>();
        for (Long functionId : functionIds) {
            RoleFunctionDO roleFunctionDO = new RoleFunctionDO();
            roleFunctionDO.setRoleId(roleId);
            roleFunctionDO.setFunctionId(functionId);
            list.add(roleFunctionDO);
        }
        daoTemplate.insert(list);
    }

    /**
     * 删除指定角色以外的全部角色及其功能权限
     */
    public void deleteRolesExcept(Long roleId) {
        // Link rows go before role rows, and the kept role's own links are untouched. An id that
        // matches no role removes every role.
        daoTemplate.clear(RoleFunctionDO.class, Cnd.where("role_id", "<>", roleId));
        daoTemplate.clear(RoleDO.class, Cnd.where("id", "<>", roleId));
    }

    public List<FunctionDO> getAllFunctions() {
        // Sorted by the sort column with id breaking ties, the same order getFunctionsByRoleId
        // uses.
        return daoTemplate.query(FunctionDO.class, Cnd.orderBy().asc("sort").asc("id"));
    }

    /**
     * 角色拥有的功能权限
     */
    public List<FunctionDO> getFunctionsByRoleId(Long roleId) {
        // Only functions that have a role_function link for this role come back.
        // BeanPropertyRowMapper maps the f.* columns onto FunctionDO by name, turning underscores
        // into camel case.
        String sql = "SELECT f.* FROM function f JOIN role_function rf ON f.id = rf.function_id "
                + "WHERE rf.role_id = :roleId ORDER BY f.sort, f.id";
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("roleId", roleId);
        return queryForList(sql, params, BeanPropertyRowMapper.newInstance(FunctionDO.class));
    }
}
