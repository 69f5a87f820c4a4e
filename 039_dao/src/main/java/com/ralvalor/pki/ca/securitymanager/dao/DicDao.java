/*
 * Reads dictionary entries grouped under a parent code, returning only entries whose status is
 * NORMAL, either as an ordered code-to-name map or as a single entry.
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
 * dao层字典实现类
 */
@Repository
public class DicDao extends BaseJdbcDao {

    /**
     * 根据父字典代码查询字典列表
     * @param parentCode    父字典代码
     * @return 字典列表
     * @throws DaoException 查询字典列表异常
     */
    public Map<String, String> getDicsByParentCode(String parentCode) {
        try {
            // LinkedHashMap keeps the ascending sort order from the query; if two entries share a
            // code, the later name replaces the earlier but keeps its position, e.g. A(sort 1),
            // B(2), A(3) gives A with the third name, then B.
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
     * @param code              字典代码
     * @param parentCode    父字典代码
     * @return 字典信息
     * @throws DaoException 获取字典信息异常
     */
    public DicDO getDicByCode(String code, String parentCode) {
        try {
            // All three conditions must hold, so a disabled entry is not found even when code and
            // parent code match.
            Cnd cnd = Cnd.where("parentCode", "=", parentCode)
                    .and("code", "=", code)
                    .and("status", "=", DicDO.DicStatusEnum.NORMAL.value);
            return daoTemplate.fetch(DicDO.class, cnd);
        } catch (Exception e) {
            throw new DaoException("根据字典代码获取字典信息时数据库异常", e);
        }
    }
}
