/*
 * Runs the audit log DAOs against a real database. A small Spring context wires NutDao and four
 * DAOs from the test properties, and every table is recreated before each test. The tests push
 * records through save, read, audit, archive and period-relation calls. The assertions pin the
 * order of returned lists, and they check that the Base64 signing content built from a record is
 * unchanged after a storage round trip.
 */
package com.ralvalor.pki.auditlog.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralvalor.pki.auditlog.dao.model.ArchiveLogDO;
import com.ralvalor.pki.auditlog.dao.model.AuditLogDO;
import com.ralvalor.pki.auditlog.dao.model.AuditLogListDO;
import com.ralvalor.pki.auditlog.dao.model.PeriodAuditLogDO;
import com.ralvalor.pki.auditlog.dao.model.PeriodAuditLogRelationDO;
import com.ralvalor.pki.core.bean.PageInfo;
import com.ralvalor.pki.core.utils.DateUtils;
import com.ralvalor.pki.dao.config.DataSourceConfig;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.nutz.dao.impl.NutDao;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.test.context.TestPropertySource;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/**
 * 审计日志DAO，连接本机MariaDB数据库t_009_auditlog
 */
@SpringJUnitConfig(AuditLogDaoTest.TestConfig.class)
@TestPropertySource(properties = {
        "system.database.type=1",
        "db.master.url=jdbc:mysql://127.0.0.1:3306/t_009_auditlog?createDatabaseIfNotExist=true&useSSL=false&characterEncoding=utf8",
        "db.master.username=pki", "db.master.password=pki", "db.master.driverClass=com.mysql.jdbc.Driver",
        "db.master.initialSize=1", "db.master.minIdle=1", "db.master.maxActive=4", "db.master.maxWaitMillis=10000"})
class AuditLogDaoTest {

    // Imports the data source setup and scans the package of AuditLogDao, which is where the
    // archive, period and relation DAOs used below are found as beans.
    @Configuration
    @Import(DataSourceConfig.class)
    @ComponentScan(basePackageClasses = AuditLogDao.class)
    static class TestConfig {
    }

    @Autowired
    private NutDao nutDao;

    @Autowired
    private AuditLogDao auditLogDao;

    @Autowired
    private ArchiveLogDao archiveLogDao;

    @Autowired
    private PeriodAuditLogDao periodAuditLogDao;

    @Autowired
    private PeriodAuditLogRelationDao periodAuditLogRelationDao;

    @BeforeEach
    void createTables() {
        for (Class<?> table : Arrays.asList(AuditLogDO.class, ArchiveLogDO.class, PeriodAuditLogDO.class,
                PeriodAuditLogRelationDO.class)) {
            // The true flag makes NutDao drop an existing table first, so the ids and counts in
            // each test start from an empty table.
            nutDao.create(table, true);
        }
    }

    @Test
    void signedContentSurvivesStorageAuditAndArchive() {
        AuditLogDO log = auditLogDao.saveLog(log("CN=admin", new Date()));
        // Captured before the read-back, so the equality below shows that the stored row yields
        // the same signing content.
        String operatorContent = log.operatorBase64Encode();
        AuditLogDO stored = auditLogDao.getLogById(log.getId().intValue());
        assertEquals(operatorContent, stored.operatorBase64Encode());

        stored.setAuditSubject("CN=auditor");
        stored.setAuditSign("audit-sign");
        stored.setAuditTime(new Date());
        stored.setIsAudit(2);
        // Computed from the in-memory bean before updateLog, so the later check proves the audit
        // fields survive the update and reload unchanged.
        String auditContent = stored.operatorWithAuditInfoBase64Encode();
        assertEquals(1, auditLogDao.updateLog(stored));
        AuditLogDO audited = auditLogDao.get(log.getId().intValue());
        assertEquals(auditContent, audited.operatorWithAuditInfoBase64Encode());
        assertEquals(operatorContent, audited.operatorBase64Encode());

        ArchiveLogDO archive = new ArchiveLogDO();
        // The id is excluded so the archive row gets its own key from its insert instead of
        // reusing the audit log id.
        BeanUtils.copyProperties(audited, archive, "id");
        archive.setArchiveTime(new Date());
        assertEquals(1, archiveLogDao.saveArchiveLogList(Collections.singletonList(archive)));
        assertEquals(1, auditLogDao.deleteAuditLogList(Collections.singletonList(audited)));
        assertEquals(0, auditLogDao.getTotalRecords());
        assertEquals(auditContent, archiveLogDao.get(archive.getId().intValue()).operatorWithAuditInfoBase64Encode());
    }

    @Test
    void listsFilterByTimeAndPage() {
        Date now = new Date();
        AuditLogDO old = auditLogDao.saveLog(log("CN=old", new Date(now.getTime() - 3 * 86400000L)));
        auditLogDao.saveLog(log("CN=new", now));

        // This is page 1 at size 1. The record count is still 2, and the single row returned is
        // the newer log, so the listing is newest first.
        PageInfo page = (PageInfo) auditLogDao.getLogList(1, 1, null, null, null, null, null);
        assertEquals(2, page.getRecordCount());
        assertEquals("CN=new", ((AuditLogListDO) page.getDatas().iterator().next()).getOperatorSubject());
        // With zeros in the first two arguments the call returns a plain List instead of a
        // PageInfo, and the filters "old", 5 and 1 leave just one of the two logs.
        List<?> all = (List<?>) auditLogDao.getLogList(0, 0, "old", 5, 1, null, null);
        assertEquals(1, all.size());

        // The cutoff is two days back, written in a two-digit-year pattern. Only the log dated
        // three days back is older than that, so autoArchiveList returns just that one.
        String twoDaysAgo = DateUtils.dateToString(new Date(now.getTime() - 2 * 86400000L), "yy-MM-dd HH:mm:ss");
        assertEquals(Collections.singletonList(old.getId()), ids(auditLogDao.autoArchiveList(twoDaysAgo)));
        assertEquals(1, auditLogDao.getOverAuditRecordNum(DateUtils.dateToString(now, "yyyy-MM-dd")));
        // The end is one second past now, so the newer log, stamped with now, falls inside the
        // period that starts at the old log's time.
        String end = DateUtils.dateToString(new Date(now.getTime() + 1000), DateUtils.DEFAULT_PATTERN);
        assertEquals(2, auditLogDao.getAuditLogListbyPeriod(DateUtils.longToStr(old.getOperateTime().getTime()), end).size());
    }

    @Test
    void periodRelationsAndLastPeriodTime() throws Exception {
        // The period table was just recreated, so there is no last period time yet and null comes
        // back.
        assertNull(periodAuditLogRelationDao.getLastPeriodAuditTime());
        AuditLogDO first = auditLogDao.saveLog(log("CN=a", new Date()));
        AuditLogDO second = auditLogDao.saveLog(log("CN=b", new Date()));

        PeriodAuditLogDO period = new PeriodAuditLogDO();
        Date end = DateUtils.stringToDate("2030-01-02 03:04:05", DateUtils.DEFAULT_PATTERN);
        period.setSignPeriodEnd(end);
        period = periodAuditLogDao.savePeriodAuditLog(period);
        assertEquals(period.getId(), periodAuditLogDao.getMaxIdPeriodAuditLog().getId());
        // The saved period's end comes back as a string in the same pattern that was used to parse
        // it.
        assertEquals("2030-01-02 03:04:05", periodAuditLogRelationDao.getLastPeriodAuditTime());

        // Relations are inserted second first, but the reads below return first then second, so
        // results follow audit log id order, not insertion order.
        periodAuditLogRelationDao.insertList(Arrays.asList(relation(period, second), relation(period, first)));
        List<Long> ids = periodAuditLogRelationDao.getAuditLogIdByPeriodId(period.getId());
        assertEquals(Arrays.asList(first.getId(), second.getId()), ids);
        assertEquals(ids, ids(periodAuditLogDao.getAuditLogByPeriodId(Arrays.asList(second.getId(), first.getId()))));
        // The arguments 2 and 1 select a page whose only row is the second log's relation.
        PageInfo page = periodAuditLogRelationDao.getPageInfoByPeriodId(period.getId(), 2, 1);
        assertEquals(second.getId(), ((PeriodAuditLogRelationDO) page.getDatas().iterator().next()).getAuditLogId());

        assertEquals(1, periodAuditLogRelationDao.deletePeriodAuditLogRelationByAuditLogId(Collections.singletonList(first.getId())));
        assertEquals(Collections.singletonList(second.getId()), periodAuditLogRelationDao.getAuditLogIdByPeriodId(period.getId()));
    }

    // Builds an unaudited log, with isAudit 1 where the audit step above sets 2. Type, content,
    // result and signature are fixed, and only the subject and time vary.
    private static AuditLogDO log(String subject, Date time) {
        AuditLogDO log = new AuditLogDO();
        log.setOperatorSubject(subject);
        log.setOperatorType("5");
        log.setOperateContent("内容");
        log.setOperateResult(1);
        log.setOperateSign("operator-sign");
        log.setOperateTime(time);
        log.setIsAudit(1);
        return log;
    }

    private static PeriodAuditLogRelationDO relation(PeriodAuditLogDO period, AuditLogDO log) {
        PeriodAuditLogRelationDO relation = new PeriodAuditLogRelationDO();
        relation.setPeriodLogId(period.getId());
        relation.setAuditLogId(log.getId());
        relation.setCreateTime(new Date());
        return relation;
    }

    // Maps logs to their ids in list order, so list equality checks both membership and order.
    private static List<Long> ids(List<AuditLogDO> logs) {
        Long[] ids = new Long[logs.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = logs.get(i).getId();
        }
        return Arrays.asList(ids);
    }
}
