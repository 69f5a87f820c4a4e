/*
 * Base class for DAOs. It receives an injected DynamicDaoTemplate and exposes protected helpers
 * that pass their arguments to it unchanged. Subclasses therefore all use the template's
 * named-parameter SQL and entity operations, and each subclass gets its own logger.
 */
package com.ralvalor.pki.dao;

import java.util.List;
import java.util.Map;

import org.nutz.dao.pager.Pager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;

/**
 * DAO基类：持有DaoTemplate，并提供常用的SQL查询方法
 */
public abstract class BaseJdbcDao {

    /**
     * getClass returns the runtime subclass, so each log line carries the concrete DAO's name.
     */
    protected Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * With field injection the template is null until Spring has wired the bean, so a subclass
     * constructor cannot use these helpers.
     */
    @Autowired
    protected DynamicDaoTemplate daoTemplate;

    protected int queryForInt(String sql, SqlParameterSource params) {
        // The implementation returns 0 when the query yields a NULL value.
        return daoTemplate.queryForInt(sql, params);
    }

    protected Long queryForLong(String sql, SqlParameterSource params) {
        return daoTemplate.queryForLong(sql, params);
    }

    protected <T> T queryForObject(String sql, SqlParameterSource params, RowMapper<T> rowMapper) {
        return daoTemplate.queryForObject(sql, params, rowMapper);
    }

    protected Map<String, Object> queryForMap(String sql, SqlParameterSource params) {
        return daoTemplate.queryForMap(sql, params);
    }

    protected List<Map<String, Object>> queryForList(String sql, SqlParameterSource params) {
        return daoTemplate.queryForList(sql, params);
    }

    protected <T> List<T> queryForList(String sql, SqlParameterSource params, RowMapper<T> rowMapper) {
        return daoTemplate.queryForList(sql, params, rowMapper);
    }

    protected int executeSql(String sql, SqlParameterSource params) {
        return daoTemplate.executeSql(sql, params);
    }

    protected Pager createPager(int pageNumber, int pageSize) {
        return daoTemplate.createPager(pageNumber, pageSize);
    }

    /**
     * 按主键更新实体
     */
    public int update(Object obj) {
        // Unlike the other helpers this method is public, so code outside the DAO can save an
        // entity by its primary key.
        return daoTemplate.update(obj);
    }

    protected int update(String sql, SqlParameterSource params) {
        return daoTemplate.update(sql, params);
    }

    protected List<Long> queryColumnLongForList(String sql, SqlParameterSource params, String column) {
        return daoTemplate.queryColumnLongForList(sql, params, column);
    }
}
