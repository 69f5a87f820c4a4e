/*
 * Runs the same insert, delete, update and lookup on the demo table in two ways: through the
 * object template and through named-parameter SQL strings. Both update methods change note on
 * every row whose name matches.
 */
package com.ralvalor.pki.dao.demo;

import com.ralvalor.pki.config.BaseDao;
import com.ralvalor.pki.models.DemoDO;

import java.util.List;

import org.nutz.dao.Chain;
import org.nutz.dao.Cnd;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * 示例表 demo：同一组增删改查分别经 Nutz 与 JDBC 完成
 */
@Repository
public class DemoDao extends BaseDao {

    public DemoDO insertByNut(DemoDO demoDO) {
        return daoTemplate.insert(demoDO);
    }

    public int deleteByNut(Long id) {
        return daoTemplate.delete(DemoDO.class, id.longValue());
    }

    public int updateByNut(String name, String note) {
        // Chain sets only the note column and leaves the others as they are. The method returns
        // the number of rows matching the name.
        return daoTemplate.update(DemoDO.class, Chain.make("note", note), Cnd.where("name", "=", name));
    }

    public DemoDO queryByNut(String name) {
        return daoTemplate.fetch(DemoDO.class, Cnd.where("name", "=", name));
    }

    public int insertByJdbc(String name, String note) {
        // Unlike insertByNut, this returns an int rather than the stored object with its id.
        return executeSql("INSERT INTO demo (name, note) VALUES (:name, :note)", params(name, note));
    }

    public int deleteByJdbc(Long id) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("id", id);
        return executeSql("DELETE FROM demo WHERE id = :id", params);
    }

    public int updateByJdbc(String name, String note) {
        return executeSql("UPDATE demo SET note = :note WHERE name = :name", params(name, note));
    }

    public DemoDO queryByJdbc(String name) {
        List<DemoDO> list = queryForList("SELECT * FROM demo WHERE name = :name", params(name, null),
                BeanPropertyRowMapper.newInstance(DemoDO.class));
        // When several rows share the name, the first one returned is used. When none match, the
        // result is null.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Builds the name and note pair shared by insertByJdbc, updateByJdbc and queryByJdbc. The
     * query passes a null note.
     */
    private MapSqlParameterSource params(String name, String note) {
        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("name", name);
        params.addValue("note", note);
        return params;
    }
}
