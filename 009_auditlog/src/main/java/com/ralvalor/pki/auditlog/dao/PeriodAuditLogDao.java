/*
 * Reads and writes period audit records and the audit logs a period covers, all through the
 * inherited daoTemplate. The list method builds one condition that the count and the page fetch
 * both use. The result is either a List or a PageInfo, so callers have to check which type they
 * received.
 */
package com.ralvalor.pki.auditlog.dao;

import com.ralvalor.pki.auditlog.dao.model.AuditLogDO;
import com.ralvalor.pki.auditlog.dao.model.PeriodAuditLogDO;
import com.ralvalor.pki.core.bean.PageInfo;
import com.ralvalor.pki.dao.BaseJdbcDao;

import java.util.List;

import org.nutz.dao.Cnd;
import org.springframework.stereotype.Repository;

/**
 * 周期审计日志（period_audit_log）
 */
@Repository
public class PeriodAuditLogDao extends BaseJdbcDao {

    /**
     * 最近一次（id最大）的周期审计日志，没有时返回null
     */
    public PeriodAuditLogDO getMaxIdPeriodAuditLog() {
        // Only the first row of the descending order is fetched, which is the record with the
        // highest id.
        return daoTemplate.fetch(PeriodAuditLogDO.class, Cnd.orderBy().desc("id"));
    }

    public PeriodAuditLogDO savePeriodAuditLog(PeriodAuditLogDO periodAuditLogDO) {
        return daoTemplate.insert(periodAuditLogDO);
    }

    public PeriodAuditLogDO getPeriodAuditLogById(long id) {
        return daoTemplate.fetch(PeriodAuditLogDO.class, id);
    }

    /**
     * 周期审计日志列表，新记录在前：页码与分页大小都为0时返回全部（List），否则返回分页（PageInfo）
     */
    public Object getPeriodAuditLogList(Integer pageNo, Integer pageSize, String startTime, String endTime) {
        Cnd cnd = Cnd.NEW();
        // The time filter goes into cnd before the id ordering is appended, so the count and both
        // queries see the same filter.
        AuditLogDao.timeCondition(cnd, startTime, endTime);
        cnd.desc("id");
        if (pageNo == 0 && pageSize == 0) {
            return daoTemplate.query(PeriodAuditLogDO.class, cnd);
        }
        // The total is counted with the same cnd as the page query, so it matches the filtered
        // rows that the pages return.
        PageInfo pageInfo = new PageInfo(pageNo, pageSize, daoTemplate.count(PeriodAuditLogDO.class, cnd));
        pageInfo.setDatas(daoTemplate.query(PeriodAuditLogDO.class, cnd, createPager(pageNo, pageSize)));
        return pageInfo;
    }

    /**
     * 按id查询审计日志，按id升序（与周期审计签名时的顺序一致）
     */
    public List<AuditLogDO> getAuditLogByPeriodId(List<Long> auditLogIds) {
        // Ascending order means the rows come back in the same sequence on every call, whatever
        // order auditLogIds is in.
        return daoTemplate.query(AuditLogDO.class, Cnd.where("id", "in", auditLogIds).asc("id"));
    }
}
