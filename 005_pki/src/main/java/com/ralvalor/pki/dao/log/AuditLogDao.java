/*
 * Reads and trims the xdja_log_audit audit table and reads the cert table, for paged listing,
 * per-user counting and deletion by time. The paged methods all follow one sequence: build a
 * shared FROM/WHERE fragment with named parameters, run a COUNT over it, create a PageInfo from
 * page number, size and that total, then append a LIMIT using the PageInfo offset and run the row
 * query with the same parameter source. Raw SQL goes through the BaseDao queryForInt and
 * queryForList helpers, while condition-only reads and deletes use the Nutz daoTemplate with Cnd.
 * queryParamContact supplies the filters for queryLogByPage.
 */
package com.ralvalor.pki.dao.log;

import com.ralvalor.pki.bean.PageInfo;
import com.ralvalor.pki.common.bean.Page;
import com.ralvalor.pki.config.BaseDao;
import com.ralvalor.pki.dto.log.AuditLogDTO;
import com.ralvalor.pki.dto.log.AuditLogQuery;
import com.ralvalor.pki.models.AuditLogDO;
import com.ralvalor.pki.models.CertDO;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.nutz.dao.Cnd;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class AuditLogDao extends BaseDao {

    /**
     * 分页查询审计日志
     *
     * @param query      (cardNo/sn: 用户 type: 操作类型 startDate: 起始时间 endDate: 结束日期)
     * @param page       (分页信息)
     * @param detailFlag 是否按用户过滤
     * @return {@link PageInfo}
     */
    public PageInfo<AuditLogDO> queryLogByPage(AuditLogQuery query, Page page, boolean detailFlag) {
        // Count and row queries share fromSql so both always see identical filters; WHERE 1 = 1
        // lets every filter begin with AND.
        StringBuilder countSql = new StringBuilder("SELECT COUNT(0) ");
        StringBuilder querySql = new StringBuilder("SELECT * ");
        StringBuilder fromSql = new StringBuilder("FROM xdja_log_audit WHERE 1 = 1 ");
        MapSqlParameterSource params = new MapSqlParameterSource();

        String paramQuerySql = this.queryParamContact(query, params, detailFlag);
        fromSql.append(paramQuerySql);
        // Appended before ORDER BY and LIMIT are added, so the count covers every matching row
        // rather than one page.
        countSql.append(fromSql);

        // 查询数据总数
        PageInfo<AuditLogDO> pageInfo = new PageInfo<>(page.getPageNo(), page.getPageSize(),
                super.queryForInt(countSql.toString(), params));
        fromSql.append("ORDER BY time DESC ");
        // MySQL-style LIMIT offset,count; the two values are bound only after PageInfo has
        // computed the offset from the total.
        fromSql.append("LIMIT :offset,:pageSize ");
        params.addValue("offset", pageInfo.getOffset());
        params.addValue("pageSize", pageInfo.getPageSize());
        querySql.append(fromSql);
        List<AuditLogDO> roleDOList = super.queryForList(querySql.toString(), params, BeanPropertyRowMapper.newInstance(AuditLogDO.class));
        pageInfo.setList(roleDOList);
        return pageInfo;
    }


    /**
     * 分页查询用户统计信息
     *
     * @param query (cardNo: 证件号
     *              startDate: 起始时间
     *              endDate: 结束日期)
     * @param page  (分页信息)
     * @return {@link PageInfo}
     */
    public PageInfo<AuditLogDTO> queryCountListByPage(AuditLogQuery query, Page page) {
        StringBuilder sql = new StringBuilder();
        // Counts audit rows per certificate identity; the alias totle must match the property name
        // AuditLogDTO exposes for BeanPropertyRowMapper to fill it.
        sql.append("select c.card_no as cardNo, c.sn as sn , count(1) as totle from xdja_log_audit a");
        // A left join keeps audit rows whose user matches no certificate; they group together
        // under null card_no and sn.
        String joinSql = " left join cert c on (a.user = c.card_no or a.user = c.sn) ";
        // 证件号不为空时只统计有证书的用户，否则左连接统计全部日志
        if (StringUtils.isNotBlank(query.getCardNo())) {
            // With a card number filter only users that match a certificate are counted, so the
            // unmatched null group disappears.
            joinSql = " inner join cert c on (a.user = c.card_no or a.user = c.sn) ";
        }

        sql.append(joinSql).append("  where 1=1 ");
        MapSqlParameterSource params = new MapSqlParameterSource();
        if (StringUtils.isNotBlank(query.getCardNo())) {
            sql.append(" and a.user like :cardNo ");
            // Wrapped in % for substring matching, e.g. 1234 becomes %1234%.
            params.addValue("cardNo", "%" + query.getCardNo() + "%");
        }

        if (StringUtils.isNotBlank(query.getStartDate())) {
            sql.append(" and a.time >= :startDate ");
            params.addValue("startDate", query.getStartDate());
        }

        if (StringUtils.isNotBlank(query.getEndDate())) {
            sql.append(" and a.time <= :endDate ");
            params.addValue("endDate", query.getEndDate());
        }
        // 总数通过查询全部分组结果得到
        sql.append(" group by c.card_no, c.sn");
        // Runs the full grouped query without a limit; the total is the number of groups (rows),
        // not a sum of their counts.
        List totleList = super.queryForList(sql.toString(), params);
        // A null result counts as zero groups.
        int totle = null == totleList ? 0 : totleList.size();
        // 查询数据总数
        PageInfo<AuditLogDTO> pageInfo = new PageInfo<>(page.getPageNo(), page.getPageSize(), totle);
        sql.append(" LIMIT :offset,:pageSize ");
        params.addValue("offset", pageInfo.getOffset());
        params.addValue("pageSize", pageInfo.getPageSize());
        // Reuses the same parameter source, so the page query keeps the filters bound above plus
        // offset and pageSize.
        List<AuditLogDTO> roleDOList = super.queryForList(sql.toString(), params, BeanPropertyRowMapper.newInstance(AuditLogDTO.class));
        pageInfo.setList(roleDOList);
        return pageInfo;
    }

    public List<AuditLogDO> queryAllByCondition(AuditLogQuery query) {
        // Always-true start condition so each optional date bound can be chained with and.
        Cnd cnd = Cnd.where("1", "=", "1");
        if (StringUtils.isNotBlank(query.getStartDate())) {
            cnd.and("time", ">=", query.getStartDate());
        }
        if (StringUtils.isNotBlank(query.getEndDate())) {
            cnd.and("time", "<=", query.getEndDate());
        }
        cnd.desc("time");
        // Returns every matching row newest first, with no paging, so the size depends on the date
        // range given.
        return daoTemplate.query(AuditLogDO.class, cnd);
    }

    /**
     * 分页查询证书数据
     *
     * @param query (cardNo: 按证件号或sn模糊匹配)
     * @param page  (分页信息)
     * @return {@link PageInfo}
     */
    public PageInfo<CertDO> queryCertsByPage(AuditLogQuery query, Page page) {
        StringBuilder countSql = new StringBuilder("SELECT COUNT(0) ");
        StringBuilder querySql = new StringBuilder("SELECT * ");
        StringBuilder fromSql = new StringBuilder("FROM cert WHERE 1 = 1 ");
        MapSqlParameterSource params = new MapSqlParameterSource();

        if (StringUtils.isNotBlank(query.getCardNo())) {
            // The one input is bound to both placeholders, so a row matches if either card_no or
            // sn contains it.
            fromSql.append(" and (card_no like :cardNo or sn like :sn) ");
            params.addValue("cardNo", "%" + query.getCardNo() + "%");
            params.addValue("sn", "%" + query.getCardNo() + "%");
        }

        // Captured before LIMIT is added, so the total reflects all matching certificates.
        countSql.append(fromSql);
        // 查询数据总数
        PageInfo<CertDO> pageInfo = new PageInfo<>(page.getPageNo(), page.getPageSize(),
                super.queryForInt(countSql.toString(), params));
        fromSql.append("LIMIT :offset,:pageSize ");
        // 未按证件号过滤时，首页少取一条，之后各页的偏移前移一条
        int pageSize = pageInfo.getPageSize();
        int offset = pageInfo.getOffset();
        // Only when no filter is given: page 1 asks for one row fewer, later pages start one row
        // earlier. With pageSize 10 and PageInfo offsets 0 and 10, page 1 reads rows 0 to 8 and
        // page 2 reads 10 rows starting at 9, so pages stay contiguous.
        if (StringUtils.isBlank(query.getCardNo())) {
            if (pageInfo.getPageNumber() == 1) {
                pageSize = pageSize - 1;
            }
            if (pageInfo.getPageNumber() > 1) {
                offset = offset - 1;
            }
        }
        params.addValue("offset", offset);
        params.addValue("pageSize", pageSize);
        querySql.append(fromSql);
        List<CertDO> roleDOList = super.queryForList(querySql.toString(), params, BeanPropertyRowMapper.newInstance(CertDO.class));
        pageInfo.setList(roleDOList);
        return pageInfo;
    }

    /**
     * 统计时间范围内某用户的审计日志数量，cardNo或sn为空时统计无用户的日志
     *
     * @param query  (startDate: 起始时间 endDate: 结束日期)
     * @param cardNo 证件号
     * @param sn     证书sn
     * @return int
     */
    public int queryCountByCondition(AuditLogQuery query, String cardNo, String sn) {
        StringBuilder sql = new StringBuilder();
        sql.append("select count(1) from xdja_log_audit where 1 = 1");
        MapSqlParameterSource params = new MapSqlParameterSource();
        if (StringUtils.isNotBlank(query.getStartDate())) {
            sql.append(" and time >= :startDate ");
            params.addValue("startDate", query.getStartDate());
        }

        if (StringUtils.isNotBlank(query.getEndDate())) {
            sql.append(" and time <= :endDate ");
            params.addValue("endDate", query.getEndDate());
        }

        // Only when both identifiers are present is the count limited to that user; if either is
        // blank the else branch counts rows with a null or empty user.
        if (StringUtils.isNotBlank(cardNo) && StringUtils.isNotBlank(sn)) {
            sql.append(" and (user = :cardNo or user = :sn) ");
            params.addValue("cardNo", cardNo);
            params.addValue("sn", sn);
        } else {
            sql.append(" and (user is null or user = '') ");
        }
        return super.queryForInt(sql.toString(), params);
    }

    /**
     * <pre><b>描述:</b>
     * 拼接查询参数
     * </pre>
     *
     * @param query      (cardNo/sn: 用户 type: 操作类型，多个以#分隔 startDate: 起始时间 endDate: 结束日期)
     * @param params     : 参数
     * @param detailFlag 是否按用户过滤
     * @return {@link String}
     */
    private String queryParamContact(AuditLogQuery query, MapSqlParameterSource params, boolean detailFlag) {
        StringBuilder sql = new StringBuilder();
        // With detailFlag false no user filter is applied at all, whatever cardNo and sn hold.
        if (detailFlag) {
            if (StringUtils.isNotBlank(query.getCardNo()) && StringUtils.isNotBlank(query.getSn())) {
                sql.append(" AND (user = :cardNo or user = :sn) ");
                params.addValue("cardNo", query.getCardNo());
                params.addValue("sn", query.getSn());
            }

            // Both blank selects logs with no user, matching either an empty string or NULL; this
            // runs after the both-present check and never overlaps it.
            if (StringUtils.isBlank(query.getCardNo()) && StringUtils.isBlank(query.getSn())) {
                sql.append(" AND (user = :cardNo or user is null) ");
                params.addValue("cardNo", "");
            } else if (StringUtils.isBlank(query.getCardNo()) || StringUtils.isBlank(query.getSn())) {
                String user = StringUtils.isBlank(query.getCardNo()) ? query.getSn() : query.getCardNo();
                sql.append(" AND user = :user ");
                params.addValue("user", user);
            }
        }

        if (StringUtils.isNotBlank(query.getType())) {
            String type = query.getType();
            // A #-separated type becomes an IN list; StringUtils.split drops empty tokens, so A##B
            // yields [A, B], and Spring expands the list into one placeholder per code.
            if (type.contains("#")) {
                String[] codes = StringUtils.split(type, "#");
                sql.append(" AND code in (:codes) ");
                params.addValue("codes", Arrays.asList(codes));
            } else {
                sql.append(" AND code = :type ");
                params.addValue("type", query.getType());
            }
        }

        // Both date bounds are inclusive and are passed as strings, leaving the comparison to the
        // database.
        if (StringUtils.isNotBlank(query.getStartDate())) {
            sql.append(" AND time >= :startDate ");
            params.addValue("startDate", query.getStartDate());
        }

        if (StringUtils.isNotBlank(query.getEndDate())) {
            sql.append(" AND time <= :endDate ");
            params.addValue("endDate", query.getEndDate());
        }
        return sql.toString();
    }


    /**
     * 删除指定时间及之前的审计日志
     *
     * @param time : 参数
     * @return 删除的条数
     */
    public int clearByTime(String time) {
        // Deletes every audit row with time at or before the given value and returns the count
        // reported by Nutz clear.
        return daoTemplate.clear(AuditLogDO.class, Cnd.where("time", "<=", time));
    }
}
