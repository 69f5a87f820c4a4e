/*
 * Reads dictionary entries from the dic table, where each entry is located by its own code
 * together with its parent_code. Single-value lookups bind both keys as named parameters and
 * return one column. Listing uses a Nutz criteria on parentCode and status. The notes lookup folds
 * every child row into a code-to-note map.
 */
package com.ralvalor.pki.dao.common;

import com.ralvalor.pki.config.BaseDao;
import com.ralvalor.pki.models.DicDO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.nutz.dao.Cnd;
import org.nutz.dao.util.cri.SimpleCriteria;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * @Description: 字典数据接口
 */
@Repository
public class DicDao extends BaseDao {

    /**
     * Converts the code with String.valueOf so both overloads share one query; a null Integer
     * becomes the text "null".
     */
    public String getNameByCodeAndParentCode(Integer code, String parentCode){
        return getNameByCodeAndParentCode(String.valueOf(code), parentCode);
    }

    public String getNameByCodeAndParentCode(String code, String parentCode){
        String sql = "SELECT name FROM dic WHERE code=:code AND parent_code=:parentCode";
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("code", code);
        params.addValue("parentCode", parentCode);
        return daoTemplate.queryForString(sql, params);
    }

    public List<DicDO> listDictByParentCode(String parentCode) {
        SimpleCriteria cri = Cnd.cri();
        // Only entries whose status is 1 are listed; other status values are left out.
        cri.where().andEquals("parentCode", parentCode).andEquals("status", 1);
        return daoTemplate.query(DicDO.class, cri);
    }

    public String getDicNoteByCodeAndParentCode(String code, String parentCode) {
        String sql = "SELECT note FROM dic WHERE code=:code AND parent_code=:parentCode";
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("code", code);
        params.addValue("parentCode", parentCode);
        return daoTemplate.queryForString(sql, params);
    }

    public Map<String, Object> getDicNotesByParentCode(String parentCode) {
        String sql = "SELECT code, note FROM dic WHERE parent_code=:parentCode";
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("parentCode", parentCode);
        List<Map<String,Object>> list = daoTemplate.queryForList(sql, params);
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < list.size(); i++) {
            Map<String,Object> item = list.get(i);
            // The code is turned into text to serve as the map key. If two rows have the same
            // code, the later row replaces the earlier one.
            String code = item.get("code").toString();
            // A null note is kept as a null value, so containsKey can be true while get returns
            // null.
            Object noteObj = item.get("note");
            map.put(code, noteObj);
        }
        return map;
    }
}
