/*
 * Reads and writes auditor operation log rows through the nutz DAO. Both list queries use one
 * condition builder, so their filters and newest-first order match. The paged view counts with
 * that same condition before it fetches the page.
 */
package com.ralvalor.pki.ca.securityaudit.dao;

import com.ralvalor.pki.ca.core.util.time.DateTimeUtil;
import com.ralvalor.pki.ca.securityaudit.dao.models.AuditorOperateLogDO;
import com.ralvalor.pki.core.bean.PageInfo;
import com.ralvalor.pki.dao.BaseJdbcDao;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.nutz.dao.Cnd;
import org.springframework.stereotype.Repository;

/**
 * 审计员操作日志数据库操作
 */
@Repository
public class AuditorOperateLogDao extends BaseJdbcDao {

    public AuditorOperateLogDO save(AuditorOperateLogDO auditorOperateLogDO) {
        // Returns the inserted object as the DAO hands it back.
        return daoTemplate.insert(auditorOperateLogDO);
    }

    public AuditorOperateLogDO get(int id) {
        return daoTemplate.fetch(AuditorOperateLogDO.class, id);
    }

    /**
     * 审计员操作日志，新日志在前：审计员主体模糊匹配，操作时间在[startTime, endTime]内，空条件不限制
     */
    public List<AuditorOperateLogDO> getLogList(String auditSubject, Integer auditType, String startTime, String endTime) {
        return daoTemplate.query(AuditorOperateLogDO.class, condition(auditSubject, auditType, startTime, endTime));
    }

    /**
     * 分页的审计员操作日志，条件同getLogList
     */
    public PageInfo getLogPage(int pageNo, int pageSize, String auditSubject, Integer auditType, String startTime, String endTime) {
        Cnd cnd = condition(auditSubject, auditType, startTime, endTime);
        // The total comes from the same filters as the page rows, so page counts match what the
        // list shows.
        PageInfo pageInfo = new PageInfo(pageNo, pageSize, daoTemplate.count(AuditorOperateLogDO.class, cnd));
        pageInfo.setDatas(daoTemplate.query(AuditorOperateLogDO.class, cnd, createPager(pageNo, pageSize)));
        return pageInfo;
    }

    private static Cnd condition(String auditSubject, Integer auditType, String startTime, String endTime) {
        Cnd cnd = Cnd.NEW();
        if (StringUtils.isNotBlank(auditSubject)) {
            // The subject is wrapped in % on both sides, so any substring matches. A % or _ typed
            // by the caller also acts as a wildcard.
            cnd.and("auditSubject", "like", "%" + auditSubject + "%");
        }
        if (null != auditType) {
            // The column is VARCHAR, so the type code is compared as text.
            cnd.and("auditType", "=", String.valueOf(auditType));
        }
        if (StringUtils.isNotBlank(startTime)) {
            // Inclusive lower bound; toDate accepts either the date-only or the date-time form.
            cnd.and("auditTime", ">=", toDate(startTime));
        }
        if (StringUtils.isNotBlank(endTime)) {
            // More than 10 characters means a full date-time, which is used as an inclusive upper
            // bound.
            if (endTime.trim().length() > 10) {
                cnd.and("auditTime", "<=", toDate(endTime));
            } else {
                // A date in yyyy-MM-dd form becomes the start of the next day, compared with a
                // strict less-than, so every record of that whole day is included.
                Calendar end = Calendar.getInstance();
                end.setTime(toDate(endTime));
                // Calendar rolls over months and years, so the last day of a month moves on
                // correctly.
                end.add(Calendar.DATE, 1);
                cnd.and("auditTime", "<", end.getTime());
            }
        }
        // Rows are ordered by id descending, not by auditTime.
        cnd.desc("id");
        return cnd;
    }

    /**
     * 解析调用方传入的时间：yyyy-MM-dd HH:mm:ss 或 yyyy-MM-dd
     */
    private static Date toDate(String time) {
        // Trimmed so the length test matches the trimmed test in condition.
        String value = time.trim();
        // More than 10 characters selects DATE_TIME_FORMAT, otherwise DATE_FORMAT; the exact
        // patterns are defined in DateTimeUtil.
        return DateTimeUtil.strToDate(value, value.length() > 10 ? DateTimeUtil.DATE_TIME_FORMAT : DateTimeUtil.DATE_FORMAT);
    }
}
