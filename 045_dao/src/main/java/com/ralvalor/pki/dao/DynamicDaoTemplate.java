/*
 * Data access contract in two halves. Entity methods take a class plus a nutz Condition or Chain.
 * SQL methods take SQL text plus a Spring SqlParameterSource for named parameters. Integer results
 * give the number of rows affected or counted, and createPager builds the paging object that the
 * paged query takes.
 */
package com.ralvalor.pki.dao;

import java.util.List;
import java.util.Map;

import org.nutz.dao.Chain;
import org.nutz.dao.Condition;
import org.nutz.dao.pager.Pager;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;

/**
 * 数据访问模板：实体操作走nutz，SQL操作走spring命名参数jdbc，两者共用同一数据源与事务
 */
public interface DynamicDaoTemplate {

    /* ---------------- 实体操作（nutz） ---------------- */

    <T> T fetch(Class<T> clazz, long id);

    <T> T fetch(Class<T> clazz, Condition cnd);

    <T> List<T> query(Class<T> clazz, Condition cnd);

    <T> List<T> query(Class<T> clazz, Condition cnd, Pager pager);

    /**
     * 插入对象（也可以是集合或数组），返回插入后的对象（含自增主键）
     */
    <T> T insert(T obj);

    /**
     * 主键不存在时插入，存在时更新
     */
    <T> T insertORUpdate(T obj);

    /**
     * The entity update methods return the number of rows changed; updateIgnoreNull leaves alone
     * any column whose field is null.
     */
    int update(Object obj);

    int update(Class<?> clazz, Chain chain, Condition cnd);

    int updateIgnoreNull(Object obj);

    int delete(Object obj);

    /**
     * The long overload deletes by numeric id and the String overload deletes by name.
     */
    int delete(Class<?> clazz, long id);

    int delete(Class<?> clazz, String name);

    int count(Class<?> clazz, Condition cnd);

    /**
     * clear without a condition removes every row of the entity's table.
     */
    int clear(Class<?> clazz);

    int clear(Class<?> clazz, Condition cnd);

    Pager createPager(int pageNumber, int pageSize);

    /* ---------------- SQL操作（命名参数） ---------------- */

    int update(String sql, SqlParameterSource params);

    /**
     * deleteBySql, executeSql and update(sql) differ only in name; the implementation runs each of
     * them as an update that returns the number of rows affected.
     */
    int deleteBySql(String sql, SqlParameterSource params);

    int executeSql(String sql, SqlParameterSource params);

    /**
     * Runs one statement with one parameter source per row; the result holds the affected count
     * for each row in the same order.
     */
    int[] batch(String sql, SqlParameterSource[] params);

    int queryForInt(String sql, SqlParameterSource params);

    Long queryForLong(String sql, SqlParameterSource params);

    String queryForString(String sql, SqlParameterSource params);

    <T> T queryForObject(String sql, SqlParameterSource params, RowMapper<T> rowMapper);

    Map<String, Object> queryForMap(String sql, SqlParameterSource params);

    List<Map<String, Object>> queryForList(String sql, SqlParameterSource params);

    <T> List<T> queryForList(String sql, SqlParameterSource params, RowMapper<T> rowMapper);

    /**
     * 查询结果中某一列的字符串值
     */
    List<String> queryColumnForList(String sql, SqlParameterSource params, String column);

    /**
     * 查询结果中某一列的长整型值
     */
    List<Long> queryColumnLongForList(String sql, SqlParameterSource params, String column);
}
