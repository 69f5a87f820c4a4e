/*
 * Creates, edits and lists roles through RoleDao and records which function ids each role grants.
 * addRole and updateRole keep role names unique, write the role row and then save its function
 * ids, with a null list treated as empty. The detail and dictionary methods read the same rows
 * back, and getAllFunctions groups all functions into menus through SecurityServiceImpl.toMenus.
 */
package com.ralvalor.pki.service.admin;

import com.ralvalor.pki.annotation.LogPersistence;
import com.ralvalor.pki.api.role.RoleService;
import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.common.bean.ResultWithLogContent;
import com.ralvalor.pki.common.enums.ErrorEnum;
import com.ralvalor.pki.dao.admin.RoleDao;
import com.ralvalor.pki.models.FunctionDO;
import com.ralvalor.pki.models.RoleDO;
import com.ralvalor.pki.service.security.SecurityServiceImpl;
import com.ralvalor.pki.service.util.PageUtil;
import com.ralvalor.pki.vo.log.OperateLogTypeEnum;
import com.ralvalor.pki.vo.log.content.LogContentBuilder;
import com.ralvalor.pki.vo.role.RoleEditVO;
import com.ralvalor.pki.vo.role.RoleListQueryVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 角色管理：角色增改查及其功能权限
 */
@Service
public class RoleServiceImpl implements RoleService {

    @Autowired
    private RoleDao roleDao;

    @Override
    public Result queryRoleListByPage(RoleListQueryVO roleListQueryVO) {
        // Paging and the name filter are done in the DAO; PageUtil.toMap shapes the page into the
        // reply.
        return Result.success(PageUtil.toMap(roleDao.pageList(roleListQueryVO.getName(),
                roleListQueryVO.getPageNo(), roleListQueryVO.getPageSize())));
    }

    @Override
    @LogPersistence(logType = OperateLogTypeEnum.SYSTEM_CONFIG, desc = "新增角色")
    public Result addRole(RoleEditVO roleEditVO) {
        // Any existing role with this name is refused before the insert.
        if (null != roleDao.getByName(roleEditVO.getName())) {
            return Result.failure(ErrorEnum.ROLE_IS_EXIST);
        }
        RoleDO role = new RoleDO();
        role.setName(roleEditVO.getName());
        role.setNote(roleEditVO.getNote());
        role.setGmtCreate(new Date());
        // The id of the inserted row keys the function ids saved next.
        role = roleDao.insert(role);
        // The function list is saved only after the role row exists, and saveFunctions receives
        // the whole list.
        roleDao.saveFunctions(role.getId(), functionIds(roleEditVO));
        return new ResultWithLogContent(Result.success(role.getId()),
                LogContentBuilder.buildAddRoleLog(role.getName(), functionIds(roleEditVO).toString()));
    }

    @Override
    @LogPersistence(logType = OperateLogTypeEnum.SYSTEM_CONFIG, desc = "修改角色")
    public Result updateRole(RoleEditVO roleEditVO) {
        // A null or non-numeric roleId gives ROLE_NOT_EXIST.
        RoleDO role = StringUtils.isNumeric(roleEditVO.getRoleId())
                ? roleDao.getById(Long.valueOf(roleEditVO.getRoleId())) : null;
        if (null == role) {
            return Result.failure(ErrorEnum.ROLE_NOT_EXIST);
        }
        RoleDO sameName = roleDao.getByName(roleEditVO.getName());
        // A role may keep its own name, and only another role holding the name is refused; for
        // example, renaming role 3 to a name held by role 5 fails, while saving role 3 under its
        // current name passes.
        if (null != sameName && !sameName.getId().equals(role.getId())) {
            return Result.failure(ErrorEnum.ROLE_IS_EXIST);
        }
        role.setName(roleEditVO.getName());
        role.setNote(roleEditVO.getNote());
        role.setGmtModified(new Date());
        roleDao.updateRole(role);
        // Saved after updateRole, with the same list that is written to the log.
        roleDao.saveFunctions(role.getId(), functionIds(roleEditVO));
        return new ResultWithLogContent(Result.success(),
                LogContentBuilder.buildEditRoleLog(role.getName(), functionIds(roleEditVO).toString()));
    }

    @Override
    public Result getRoleDetailById(String id) {
        RoleDO role = StringUtils.isNumeric(id) ? roleDao.getById(Long.valueOf(id)) : null;
        if (null == role) {
            return Result.failure(ErrorEnum.ROLE_NOT_EXIST);
        }
        List<Long> functionIds = new ArrayList<>();
        // Only the function ids are returned, in the order the DAO gives them.
        for (FunctionDO function : roleDao.getFunctionsByRoleId(role.getId())) {
            functionIds.add(function.getId());
        }
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("roleId", role.getId());
        info.put("name", role.getName());
        info.put("note", role.getNote());
        info.put("functionIds", functionIds);
        return Result.success(info);
    }

    /**
     * 全部角色：角色ID -> 角色名称
     */
    @Override
    public Result queryRoleDict() {
        // LinkedHashMap keeps the order of getAll; ids are the keys, so a repeated id would keep
        // only its last name.
        Map<Long, String> dict = new LinkedHashMap<>();
        for (RoleDO role : roleDao.getAll()) {
            dict.put(role.getId(), role.getName());
        }
        return Result.success(dict);
    }

    /**
     * 全部菜单及接口权限（树）
     */
    @Override
    public Result getAllFunctions() {
        // Only the values of the map built by toMenus are returned, not its keys.
        return Result.success(SecurityServiceImpl.toMenus(roleDao.getAllFunctions()).values());
    }

    private List<Long> functionIds(RoleEditVO roleEditVO) {
        // A null list becomes an empty one, so saveFunctions and the log text (then "[]") always
        // get a list.
        return null == roleEditVO.getFunctionIds() ? Collections.<Long>emptyList() : roleEditVO.getFunctionIds();
    }
}
