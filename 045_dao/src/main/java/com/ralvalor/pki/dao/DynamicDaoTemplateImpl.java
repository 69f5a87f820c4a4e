/*
 * Implements the template by passing entity methods to a nutz Dao and SQL methods to a
 * NamedParameterJdbcTemplate, both given to the constructor and never replaced. Every SQL method
 * except batch routes its parameters through params, so null becomes an empty source and SQL
 * without placeholders can be run with null. Results are shaped here: a NULL integer becomes 0, a
 * string query with no row gives null, and the column queries read one named column from each row.
 */
package com.ralvalor.pki.dao;

import java.util.List;
import java.util.Map;

import org.nutz.dao.Chain;
import org.nutz.dao.Condition;
import org.nutz.dao.Dao;
import org.nutz.dao.pager.Pager;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.EmptySqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;

/**
 * DaoTemplate的nutz + NamedParameterJdbcTemplate实现
 */
public class DynamicDaoTemplateImpl implements DynamicDaoTemplate {

    /**
     * Final, so each instance keeps the template it was built with.
     */
    private final NamedParameterJdbcTemplate jdbcTemplate;

    private final Dao dao;

    public DynamicDaoTemplateImpl(NamedParameterJdbcTemplate jdbcTemplate, Dao dao) {
        this.jdbcTemplate = jdbcTemplate;
        this.dao = dao;
    }

    /**
     * 未传参数时使用空参数源
     */
    private static SqlParameterSource params(SqlParameterSource params) {
        // Example: update("DELETE FROM t", null) runs with EmptySqlParameterSource, and any named
        // placeholder left in the SQL would find no value bound.
        return params == null ? EmptySqlParameterSource.INSTANCE : params;
    }

    @Override
    public <T> T fetch(Class<T> clazz, long id) {
        return dao.fetch(clazz, id);
    }

    @Override
    public <T> T fetch(Class<T> clazz, Condition cnd) {
        return dao.fetch(clazz, cnd);
    }

    @Override
    public <T> List<T> query(Class<T> clazz, Condition cnd) {
        return dao.query(clazz, cnd);
    }

    @Override
    public <T> List<T> query(Class<T> clazz, Condition cnd, Pager pager) {
        return dao.query(clazz, cnd, pager);
    }

    @Override
    public <T> T insert(T obj) {
        return dao.insert(obj);
    }

    @Override
    public <T> T insertORUpdate(T obj) {
        // Per the interface, nutz inserts when the primary key is absent and updates when it
        // exists; only the method's spelling differs between the two layers.
        return dao.insertOrUpdate(obj);
    }

    @Override
    public int update(Object obj) {
        return dao.update(obj);
    }

    @Override
    public int update(Class<?> clazz, Chain chain, Condition cnd) {
        return dao.update(clazz, chain, cnd);
    }

    @Override
    public int updateIgnoreNull(Object obj) {
        return dao.updateIgnoreNull(obj);
    }

    @Override
    public int delete(Object obj) {
        return dao.delete(obj);
    }

    @Override
    public int delete(Class<?> clazz, long id) {
        return dao.delete(clazz, id);
    }

    @Override
    public int delete(Class<?> clazz, String name) {
        return dao.delete(clazz, name);
    }

    @Override
    public int count(Class<?> clazz, Condition cnd) {
        return dao.count(clazz, cnd);
    }

    @Override
    public int clear(Class<?> clazz) {
        return dao.clear(clazz);
    }

    @Override
    public int clear(Class<?> clazz, Condition cnd) {
        return dao.clear(clazz, cnd);
    }

    @Override
    public Pager createPager(int pageNumber, int pageSize) {
        return dao.createPager(pageNumber, pageSize);
    }

    @Override
    public int update(String sql, SqlParameterSource params) {
        return jdbcTemplate.update(sql, params(params));
    }

    @Override
    public int deleteBySql(String sql, SqlParameterSource params) {
        // Same call as update and executeSql; the return value is the number of rows affected.
        return jdbcTemplate.update(sql, params(params));
    }

    @Override
    public int executeSql(String sql, SqlParameterSource params) {
        return jdbcTemplate.update(sql, params(params));
    }

    @Override
    public int[] batch(String sql, SqlParameterSource[] params) {
        // batch does not go through params, so the array and its elements are passed as given.
        return jdbcTemplate.batchUpdate(sql, params);
    }

    @Override
    public int queryForInt(String sql, SqlParameterSource params) {
        // queryForObject requires exactly one row; the null check covers a row whose value is SQL
        // NULL, such as MAX over an empty table, which gives 0 here.
        Integer value = jdbcTemplate.queryForObject(sql, params(params), Integer.class);
        return value == null ? 0 : value;
    }

    @Override
    public Long queryForLong(String sql, SqlParameterSource params) {
        // Unlike queryForInt, a NULL value is returned as null rather than 0.
        return jdbcTemplate.queryForObject(sql, params(params), Long.class);
    }

    @Override
    public String queryForString(String sql, SqlParameterSource params) {
        // no row gives null: callers test the result for null (e.g. CertDao.getMaxSnByTemplateId)
        List<String> values = jdbcTemplate.queryForList(sql, params(params), String.class);
        // When several rows match, only the first value is returned.
        return values.isEmpty() ? null : values.get(0);
    }

    @Override
    public <T> T queryForObject(String sql, SqlParameterSource params, RowMapper<T> rowMapper) {
        // As with Spring's queryForObject, zero rows or more than one row raise an exception
        // rather than returning null.
        return jdbcTemplate.queryForObject(sql, params(params), rowMapper);
    }

    @Override
    public Map<String, Object> queryForMap(String sql, SqlParameterSource params) {
        // Requires exactly one row, whose column names become the map's keys.
        return jdbcTemplate.queryForMap(sql, params(params));
    }

    @Override
    public List<Map<String, Object>> queryForList(String sql, SqlParameterSource params) {
        return jdbcTemplate.queryForList(sql, params(params));
    }

    @Override
    public <T> List<T> queryForList(String sql, SqlParameterSource params, RowMapper<T> rowMapper) {
        return jdbcTemplate.query(sql, params(params), rowMapper);
    }

    @Override
    public List<String> queryColumnForList(String sql, SqlParameterSource params, String column) {
        // The column is looked up by name in each row, so a name missing from the result set fails
        // when the first row is read.
        return jdbcTemplate.query(sql, params(params), (rs, rowNum) -> rs.getString(column));
    }

    @Override
    public List<Long> queryColumnLongForList(String sql, SqlParameterSource params, String column) {
        return jdbcTemplate.query(sql, params(params), (rs, rowNum) -> {
            // getLong returns 0 for SQL NULL, so wasNull is what tells a real 0 from a missing
            // value.
            long value = rs.getLong(column);
            // Example: rows holding 5, NULL and 0 map to [5, null, 0].
            return rs.wasNull() ? null : value;
        });
    }
}
