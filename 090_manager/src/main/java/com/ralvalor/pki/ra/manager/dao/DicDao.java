/*
 * Reads dictionary entries from the DicDO table, and only rows whose status equals the NORMAL enum
 * value. One method returns a parent's children as an ordered code-to-name map. The other fetches
 * a single entry by code under a given parent. Both wrap any failure in Nutz's DaoException.
 */
package com.ralvalor.pki.ra.manager.dao;

import com.ralvalor.pki.dao.BaseJdbcDao;
import com.ralvalor.pki.ra.manager.dao.model.DicDO;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.nutz.dao.Cnd;
import org.nutz.dao.DaoException;
import org.springframework.stereotype.Repository;

/**
 * @desc 字典数据DAO
 */
@Repository
public class DicDao extends BaseJdbcDao {

    /**
     * 根据父字典代码获取字典列表
     *
     * @param parentCode 父字典代码
     * @return 字典代码与名称的映射
     */
    public Map<String, String> getDicsByParentCode(String parentCode) {
        try {
            // A LinkedHashMap keeps the ascending sort order of the query. If two rows share a
            // code, the later name replaces the earlier one but the key keeps its first position.
            // No matches give an empty map.
            Map<String, String> result = new LinkedHashMap<>();

            Cnd cnd = Cnd.where("parentCode", "=", parentCode)
                    .and("status", "=", DicDO.DicStatusEnum.NORMAL.value);

            List<DicDO> dicList = daoTemplate.query(DicDO.class, cnd.orderBy("sort", "ASC"));
            for (DicDO dic : dicList) {
                result.put(dic.getCode(), dic.getName());
            }

            return result;
        } catch (Exception e) {
            throw new DaoException("根据父字典代码获取字典列表时数据库异常", e);
        }
    }


    /**
     * 根据字典代码获取字典信息
     *
     * @param code       字典代码
     * @param parentCode 父字典代码
     * @return 字典信息
     */
    public DicDO getDicByCode(String code, String parentCode) {
        try {
            Cnd cnd = Cnd.where("parentCode", "=", parentCode)
                    .and("code", "=", code)
                    .and("status", "=", DicDO.DicStatusEnum.NORMAL.value);

            return daoTemplate.fetch(DicDO.class, cnd);
        } catch (Exception e) {
            throw new DaoException("根据字典代码获取字典信息时数据库异常", e);
        }
    }
}
