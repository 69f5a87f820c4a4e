/*
 * Maintains the links between a period audit record and the audit logs it covers, and reads them
 * back by period. Relation rows go through the Nutz entity API. The id list and the last period
 * end use plain SQL with column names, so renaming a column means changing both the entity mapping
 * and these strings. How the last end time is formatted depends on the database type read from
 * configuration.
 */
package com.ralvalor.pki.auditlog.dao;

import com.ralvalor.pki.auditlog.dao.model.PeriodAuditLogRelationDO;
import com.ralvalor.pki.core.bean.PageInfo;
import com.ralvalor.pki.core.utils.DateUtils;
import com.ralvalor.pki.dao.BaseJdbcDao;
import com.ralvalor.pki.dao.bean.DatabaseTypeEnum;

import java.sql.Timestamp;
import java.util.List;

import org.nutz.dao.Cnd;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * 周期审计日志与审计日志的对应关系（period_audit_log_relation）
 */
@Repository
public class PeriodAuditLogRelationDao extends BaseJdbcDao {

    /**
     * Compared with DatabaseTypeEnum.SQLITE.type; any other value takes the yyyy-MM-dd HH:mm:ss
     * path.
     */
    @Value("${system.database.type}")
    private int databaseType;

    public void insertList(List<PeriodAuditLogRelationDO> periodAuditLogRelationDOS) {
        daoTemplate.insert(periodAuditLogRelationDOS);
    }

    public int deletePeriodAuditLogRelationByAuditLogId(List<Long> auditLogIds) {
        // Returns the number of link rows removed; links to other audit logs in the same period
        // are kept.
        return daoTemplate.clear(PeriodAuditLogRelationDO.class, Cnd.where("auditLogId", "in", auditLogIds));
    }

    /**
     * 周期审计日志下的对应关系分页，按审计日志id升序
     */
    public PageInfo getPageInfoByPeriodId(long periodLogId, Integer pageNo, Integer pageSize) {
        Cnd cnd = Cnd.where("periodLogId", "=", periodLogId);
        cnd.asc("auditLogId");
        // The count and the page use the same condition, so the total matches what the pages hold.
        PageInfo pageInfo = new PageInfo(pageNo, pageSize, daoTemplate.count(PeriodAuditLogRelationDO.class, cnd));
        pageInfo.setDatas(daoTemplate.query(PeriodAuditLogRelationDO.class, cnd, createPager(pageNo, pageSize)));
        return pageInfo;
    }

    /**
     * 周期审计日志下的审计日志id，升序
     */
    public List<Long> getAuditLogIdByPeriodId(long periodLogId) {
        String sql = "SELECT audit_log_id FROM period_audit_log_relation WHERE period_log_id = :periodLogId ORDER BY audit_log_id";
        // Reads the single audit_log_id column as longs, with no entity mapping, in the same
        // ascending order as the paged method.
        return daoTemplate.queryColumnLongForList(sql, new MapSqlParameterSource("periodLogId", periodLogId), "audit_log_id");
    }

    /**
     * 上次周期审计的结束时间，没有时返回null：MySQL为yyyy-MM-dd HH:mm:ss，SQLite为毫秒数
     */
    public String getLastPeriodAuditTime() {
        String sql = "SELECT MAX(sign_period_end) AS last_time FROM period_audit_log";
        // MAX over no rows still returns one row holding NULL, so when no period exists lastTime
        // is null and the query does not fail.
        Timestamp lastTime = daoTemplate.queryForObject(sql, null, (rs, rowNum) -> rs.getTimestamp("last_time"));
        if (null == lastTime) {
            return null;
        }
        if (DatabaseTypeEnum.SQLITE.type == databaseType) {
            return String.valueOf(lastTime.getTime());
        }
        return DateUtils.dateToString(lastTime, DateUtils.DEFAULT_PATTERN);
    }
}
