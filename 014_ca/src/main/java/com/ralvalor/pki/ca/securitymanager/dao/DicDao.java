/*
 * Reads data-dictionary entries from DicDO, limited to entries whose status is NORMAL, either as
 * the children of a parent code or as one entry by code under a parent; errors are rethrown as
 * Nutz DaoException.
 */
package com.ralvalor.pki.ca.securitymanager.dao;

import com.ralvalor.pki.ca.securitymanager.dao.model.DicDO;
import com.ralvalor.pki.dao.BaseJdbcDao;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.nutz.dao.Cnd;
import org.nutz.dao.DaoException;
import org.springframework.stereotype.Repository;

/**
 * @Package: com.ralvalor.pki.ca.securitymanager.dao
 * <p>
 * @Description: 数据字典相关数据库操作
 */
@Repository
public class DicDao extends BaseJdbcDao {


    /**
     * 根据父字典 code 获取下一级字典列表
     *
     * @param parentCode 父字典code
     * @return 状态为正常的字典展示值
     */
    public Map<String, String> getDicsByParentCode(String parentCode) {
        try {
            // LinkedHashMap keeps insertion order, so the map iterates in ascending sort order
            // from the query; a repeated code keeps the later entry's name.
            Map<String, String> result = new LinkedHashMap<>();
            Cnd cnd = Cnd.where("parentCode", "=", parentCode).and("status", "=", DicDO.DicStatusEnum.NORMAL.getValue());
            List<DicDO> dicList = daoTemplate.query(DicDO.class, cnd.orderBy("sort", "ASC"));
            for (DicDO dic : dicList) {
                result.put(dic.getCode(), dic.getName());
            }
            return result;
        } catch (Exception e) {
            throw new DaoException("根据父字典代码获取字典列表时数据库异常", e);
        }
    }


    public DicDO getDicByCode(String code, String parentCode) {
        try {
            // The code is matched together with parentCode, so the same code can exist under
            // different parents, and a non-NORMAL entry is not matched.
            Cnd cnd = Cnd.where("parentCode", "=", parentCode).and("code", "=", code).and("status", "=", DicDO.DicStatusEnum.NORMAL.getValue());
            return daoTemplate.fetch(DicDO.class, cnd);
        } catch (Exception e) {
            throw new DaoException("根据字典代码获取字典信息时数据库异常", e);
        }
    }


}
