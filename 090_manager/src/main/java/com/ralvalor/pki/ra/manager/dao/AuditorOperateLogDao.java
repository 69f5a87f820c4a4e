/*
 * Stores and reads auditor operation log rows. Insert and fetch by id go through the nutz
 * daoTemplate. listLog builds named-parameter SQL from optional filters, counts the matches, then
 * loads either one page or every matching row, newest first, into a PageInfo.
 */
package com.ralvalor.pki.ra.manager.dao;

import com.ralvalor.pki.dao.BaseJdbcDao;
import com.ralvalor.pki.ra.manager.dao.model.AuditorOperateLogDO;
import com.ralvalor.pki.ra.manager.page.PageInfo;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.nutz.dao.Cnd;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * 审计员操作日志
 */
@Repository
public class AuditorOperateLogDao extends BaseJdbcDao {

    public AuditorOperateLogDO saveLog(AuditorOperateLogDO auditorOperateLogDO) {
        return daoTemplate.insert(auditorOperateLogDO);
    }

    public AuditorOperateLogDO getLogById(long id) {
        return daoTemplate.fetch(AuditorOperateLogDO.class, Cnd.where("id", "=", id));
    }

    /**
     * 按操作描述（模糊）、操作类型、操作时间范围查询，按时间倒序；pageSize为null时不分页
     */
    public PageInfo<AuditorOperateLogDO> listLog(Integer pageNo, Integer pageSize, String auditSubject, Integer auditType,
                                                 String startTime, String endTime) {
        // "WHERE 1 = 1" lets each optional filter be appended the same way, starting with AND,
        // whichever filters are present.
        StringBuilder fromSql = new StringBuilder(" FROM auditor_operate_log WHERE 1 = 1");
        MapSqlParameterSource params = new MapSqlParameterSource();
        if (StringUtils.isNotBlank(auditSubject)) {
            fromSql.append(" AND audit_subject LIKE :auditSubject");
            // The subject is wrapped in % on both sides for a substring match, so "abc" matches
            // any subject that contains abc.
            params.addValue("auditSubject", "%" + auditSubject + "%");
        }
        if (null != auditType) {
            fromSql.append(" AND audit_type = :auditType");
            params.addValue("auditType", auditType);
        }
        // The time range applies only when both ends are non-blank; a single end on its own is
        // ignored. BETWEEN includes both ends, and the bounds are bound as strings.
        if (StringUtils.isNotBlank(startTime) && StringUtils.isNotBlank(endTime)) {
            fromSql.append(" AND audit_time BETWEEN :startTime AND :endTime");
            params.addValue("startTime", startTime);
            params.addValue("endTime", endTime);
        }
        // The count runs on the filtered FROM clause before ORDER BY and LIMIT are appended, so it
        // totals every match, not just one page.
        int count = queryForInt("SELECT COUNT(0)" + fromSql, params);
        fromSql.append(" ORDER BY audit_time DESC, id DESC");
        PageInfo<AuditorOperateLogDO> page;
        // If either paging value is null, all rows come back as page 1. Math.max keeps the page
        // size at least 1 when nothing matches, e.g. a count of 0 gives a page size of 1.
        if (null == pageNo || null == pageSize) {
            page = new PageInfo<>(1, Math.max(count, 1), count);
        } else {
            page = new PageInfo<>(pageNo, pageSize, count);
            // This is the two-argument LIMIT form: offset first, then row count. Both values are
            // taken from PageInfo after it has processed pageNo and pageSize.
            fromSql.append(" LIMIT :offset, :pageSize");
            params.addValue("offset", page.getOffset());
            params.addValue("pageSize", page.getPageSize());
        }
        List<AuditorOperateLogDO> list = queryForList("SELECT *" + fromSql, params,
                BeanPropertyRowMapper.newInstance(AuditorOperateLogDO.class));
        page.setList(list);
        return page;
    }
}
