/*
 * Stores and reads operation log records in the log table. Single-record insert and fetch go
 * through the Nutz daoTemplate, while list and paged queries build named-parameter SQL whose
 * filters come from queryParamContact. Paging runs a COUNT over the same filtered FROM clause,
 * builds a PageInfo from that total, then appends ORDER BY and LIMIT with the PageInfo offset and
 * page size.
 */
package com.ralvalor.pki.dao.log;

import com.ralvalor.pki.bean.PageInfo;
import com.ralvalor.pki.common.bean.Page;
import com.ralvalor.pki.config.BaseDao;
import com.ralvalor.pki.dto.log.LogQuery;
import com.ralvalor.pki.models.LogDO;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.nutz.dao.Cnd;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class LogDao extends BaseDao {

    /**
     * 记录日志
     *
     * @param logDO : 参数
     * @return {@link LogDO}
     */
    public LogDO addLog(LogDO logDO) {
        // Nutz insert returns the entity it was given, after filling in the generated key.
        return super.daoTemplate.insert(logDO);
    }

    /**
     * 根据日志ID 查询日志详情
     *
     * @param logId : 参数
     * @return {@link LogDO}
     */
    public LogDO getLogDetailById(Long logId) {
        // Nutz fetch returns null when no row has this id, so callers must handle a missing log.
        return super.daoTemplate.fetch(LogDO.class, Cnd.where("id", "=", logId));
    }

    /**
     * 条件查询日志
     *
     * @param logQuery : 参数
     * @return {@link List<LogDO>}
     */
    public List<LogDO> queryLog(LogQuery logQuery) {
        // Unlike the paged query this has no ORDER BY or LIMIT, so it returns every match in
        // database order.
        StringBuilder sql = new StringBuilder("SELECT * FROM log WHERE 1 = 1 ");
        MapSqlParameterSource params = new MapSqlParameterSource();
        sql.append(this.queryParamContact(logQuery, params));
        return super.daoTemplate.queryForList(sql.toString(), params, BeanPropertyRowMapper.newInstance(LogDO.class));
    }

    /**
     * 分页查询日志
     *
     * @param logQuery : 参数
     * @param page     : 参数
     * @return {@link PageInfo<LogDO>}
     */
    public PageInfo<LogDO> queryLogByPage(LogQuery logQuery, Page page) {
        StringBuilder countSql = new StringBuilder("SELECT COUNT(0) ");
        StringBuilder querySql = new StringBuilder("SELECT * ");
        StringBuilder fromSql = new StringBuilder("FROM log WHERE 1 = 1 ");
        MapSqlParameterSource params = new MapSqlParameterSource();

        String paramQuerySql = this.queryParamContact(logQuery, params);
        fromSql.append(paramQuerySql);
        // Taken before ORDER BY and LIMIT are appended, so the total counts all filtered rows.
        countSql.append(fromSql);

        // 查询数据总数
        PageInfo<LogDO> pageInfo = new PageInfo<>(page.getPageNo(), page.getPageSize(),
                this.queryForInt(countSql.toString(), params));
        // Newest records first by creation time; the LIMIT values are bound only after PageInfo
        // has the total.
        fromSql.append("ORDER BY gmt_create DESC ");
        fromSql.append("LIMIT :offset,:pageSize ");
        params.addValue("offset", pageInfo.getOffset());
        params.addValue("pageSize", pageInfo.getPageSize());
        querySql.append(fromSql);
        List<LogDO> roleDOList = this.queryForList(querySql.toString(), params, BeanPropertyRowMapper.newInstance(LogDO.class));
        pageInfo.setList(roleDOList);
        return pageInfo;
    }

    /**
     * 拼接请求参数
     *
     * @param params : 参数
     * @return {@link String}
     */
    private String queryParamContact(LogQuery logQuery, MapSqlParameterSource params) {
        StringBuilder sql = new StringBuilder();
        // isNotEmpty treats a whitespace-only value as a real filter, unlike the isNotBlank checks
        // elsewhere.
        if (StringUtils.isNotEmpty(logQuery.getOperateName())) {
            sql.append("AND operator_name LIKE :name ");
            params.addValue("name", "%" + logQuery.getOperateName() + "%");
        }
        if (StringUtils.isNotEmpty(logQuery.getOperateDn())) {
            sql.append("AND operator_name LIKE :name ");
            params.addValue("name", "%" + logQuery.getOperateDn() + "%");
        }
        if (StringUtils.isNotEmpty(logQuery.getOperateIp())) {
            // Substring match on the client address, e.g. 10.1 matches 10.1.2.3.
            sql.append("AND client_ip like :operatorIp ");
            params.addValue("operatorIp", "%" + logQuery.getOperateIp() + "%");
        }
        if (StringUtils.isNotEmpty(logQuery.getOperateTypeCode())) {
            // Exact match on the type code, with no wildcards.
            sql.append("AND operator_type = :logType ");
            params.addValue("logType", logQuery.getOperateTypeCode());
        }
        // Dates are checked for null rather than blank and both bounds are inclusive.
        if (logQuery.getStartDate() != null) {
            sql.append("AND operator_time >= :startDate ");
            params.addValue("startDate", logQuery.getStartDate());
        }
        if (logQuery.getEndDate() != null) {
            sql.append("AND operator_time <= :endDate ");
            params.addValue("endDate", logQuery.getEndDate());
        }

        return sql.toString();
    }
}
