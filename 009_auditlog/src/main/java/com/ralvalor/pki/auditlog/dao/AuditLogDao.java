/*
 * Stores, fetches, updates, deletes and lists audit log rows through the Nutz Dao. List, archive
 * and count queries build their filters from the shared condition and timeCondition helpers, and
 * every caller-supplied time string goes through toDate. getLogById and updateLog only delegate to
 * get and update.
 */
package com.ralvalor.pki.auditlog.dao;

import com.ralvalor.pki.auditlog.dao.model.AuditLogDO;
import com.ralvalor.pki.auditlog.dao.model.AuditLogListDO;
import com.ralvalor.pki.auditlog.service.bean.AuditLogIsAuditEnum;
import com.ralvalor.pki.core.bean.PageInfo;
import com.ralvalor.pki.dao.BaseJdbcDao;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.nutz.dao.Cnd;
import org.springframework.stereotype.Repository;

/**
 * 审计日志（audit_log）
 */
@Repository
public class AuditLogDao extends BaseJdbcDao {

    public AuditLogDO saveLog(AuditLogDO auditLogDO) {
        return daoTemplate.insert(auditLogDO);
    }

    public AuditLogDO get(int id) {
        return daoTemplate.fetch(AuditLogDO.class, id);
    }

    public AuditLogDO getLogById(int id) {
        return get(id);
    }

    public int update(AuditLogDO auditLogDO) {
        return daoTemplate.update(auditLogDO);
    }

    public int updateLog(AuditLogDO auditLogDO) {
        return update(auditLogDO);
    }

    /**
     * 审计日志列表，新日志在前：页码与分页大小都为0时返回全部（List），否则返回分页（PageInfo）
     */
    public Object getLogList(Integer pageNo, Integer pageSize, String operatorSubject, Integer operatorType,
                             Integer isAudit, String startTime, String endTime) {
        Cnd cnd = condition(operatorSubject, operatorType, isAudit, startTime, endTime);
        cnd.desc("id");
        // Both page arguments are unboxed here, so neither may be null; only 0 and 0 together
        // return every matching row.
        if (pageNo == 0 && pageSize == 0) {
            return daoTemplate.query(AuditLogListDO.class, cnd);
        }
        // Counts with the same condition so the page's total matches its filters.
        PageInfo pageInfo = new PageInfo(pageNo, pageSize, daoTemplate.count(AuditLogListDO.class, cnd));
        pageInfo.setDatas(daoTemplate.query(AuditLogListDO.class, cnd, createPager(pageNo, pageSize)));
        return pageInfo;
    }

    /**
     * 按条件查询待归档的审计日志
     */
    public List<AuditLogDO> archiveList(String operatorSubject, Integer operatorType, Integer isAudit,
                                        String startTime, String endTime) {
        Cnd cnd = condition(operatorSubject, operatorType, isAudit, startTime, endTime);
        cnd.asc("id");
        return daoTemplate.query(AuditLogDO.class, cnd);
    }

    /**
     * 操作时间早于compareTime的审计日志（自动归档）
     */
    public List<AuditLogDO> autoArchiveList(String compareTime) {
        // Strictly earlier: a row at exactly compareTime stays out.
        return daoTemplate.query(AuditLogDO.class, Cnd.where("operateTime", "<", toDate(compareTime)).asc("id"));
    }

    public int deleteAuditLogList(List<AuditLogDO> auditLogDOS) {
        return daoTemplate.delete(auditLogDOS);
    }

    public int getTotalRecords() {
        // A null condition counts every row.
        return daoTemplate.count(AuditLogDO.class, null);
    }

    /**
     * 操作时间早于compareTime且未审核的审计日志条数
     */
    public int getOverAuditRecordNum(String compareTime) {
        // Only rows still not audited are counted.
        return daoTemplate.count(AuditLogDO.class, Cnd.where("isAudit", "=", AuditLogIsAuditEnum.FALSE.id)
                .and("operateTime", "<", toDate(compareTime)));
    }

    /**
     * 审计周期[startTime, endTime)内的审计日志，按id升序
     */
    public List<AuditLogDO> getAuditLogListbyPeriod(String startTime, String endTime) {
        // The start bound is inclusive and the end exclusive, so back-to-back periods never share
        // a row.
        return daoTemplate.query(AuditLogDO.class, Cnd.where("operateTime", ">=", toDate(startTime))
                .and("operateTime", "<", toDate(endTime)).asc("id"));
    }

    /**
     * 列表查询条件：操作员主体模糊匹配，操作时间在[startTime, endTime]内，空条件不限制
     */
    private static Cnd condition(String operatorSubject, Integer operatorType, Integer isAudit,
                                 String startTime, String endTime) {
        Cnd cnd = Cnd.NEW();
        if (StringUtils.isNotBlank(operatorSubject)) {
            // Substring match; any % or _ in the input acts as an SQL wildcard.
            cnd.and("operatorSubject", "like", "%" + operatorSubject + "%");
        }
        if (null != operatorType) {
            cnd.and("operatorType", "=", String.valueOf(operatorType));
        }
        if (null != isAudit) {
            cnd.and("isAudit", "=", isAudit);
        }
        timeCondition(cnd, startTime, endTime);
        return cnd;
    }

    /**
     * 操作时间在[startTime, endTime]内，空时间不限制
     */
    static void timeCondition(Cnd cnd, String startTime, String endTime) {
        if (StringUtils.isNotBlank(startTime)) {
            cnd.and("operateTime", ">=", toDate(startTime));
        }
        if (StringUtils.isNotBlank(endTime)) {
            // Both bounds are inclusive, but a date-only endTime parses to midnight, so the rest
            // of that day is left out.
            cnd.and("operateTime", "<=", toDate(endTime));
        }
    }

    /**
     * 解析调用方传入的时间：yyyy-MM-dd HH:mm:ss、yy-MM-dd HH:mm:ss 或 yyyy-MM-dd
     */
    static Date toDate(String time) {
        try {
            // The trimmed length picks the pattern: over 10 characters uses the time form,
            // otherwise date only. With "yy", parsing takes a four-digit year literally and places
            // a two-digit one in SimpleDateFormat's window around now. Parsing also ignores any
            // text after a matching prefix. A null time throws on trim.
            return new SimpleDateFormat(time.trim().length() > 10 ? "yy-MM-dd HH:mm:ss" : "yy-MM-dd").parse(time.trim());
        } catch (ParseException e) {
            // Unparsable input becomes an unchecked IllegalArgumentException, so query callers
            // need not handle ParseException.
            throw new IllegalArgumentException("时间格式错误：" + time, e);
        }
    }
}
