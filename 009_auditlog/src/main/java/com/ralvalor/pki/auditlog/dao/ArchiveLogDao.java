/*
 * Reads and writes archived audit log rows through the Nutz Dao, reusing AuditLogDao's
 * operate-time range filter for the list.
 */
package com.ralvalor.pki.auditlog.dao;

import com.ralvalor.pki.auditlog.dao.model.ArchiveLogDO;
import com.ralvalor.pki.core.bean.PageInfo;
import com.ralvalor.pki.dao.BaseJdbcDao;

import java.util.List;

import org.nutz.dao.Cnd;
import org.springframework.stereotype.Repository;

/**
 * 归档审计日志（archive_log）
 */
@Repository
public class ArchiveLogDao extends BaseJdbcDao {

    /**
     * 归档日志列表，新日志在前：导出时返回全部（List），否则返回分页（PageInfo）
     */
    public Object listArchiveLog(Integer pageNo, Integer pageSize, Integer operatorType,
                                 String startTime, String endTime, boolean isExport) {
        Cnd cnd = Cnd.NEW();
        if (null != operatorType) {
            // The operator type is matched as its string form.
            cnd.and("operatorType", "=", String.valueOf(operatorType));
        }
        AuditLogDao.timeCondition(cnd, startTime, endTime);
        cnd.desc("id");
        if (isExport) {
            return daoTemplate.query(ArchiveLogDO.class, cnd);
        }
        // The total is counted with the same condition before the page is fetched, so the total
        // and the page apply the same filters.
        PageInfo pageInfo = new PageInfo(pageNo, pageSize, daoTemplate.count(ArchiveLogDO.class, cnd));
        pageInfo.setDatas(daoTemplate.query(ArchiveLogDO.class, cnd, createPager(pageNo, pageSize)));
        return pageInfo;
    }

    public ArchiveLogDO get(int id) {
        return daoTemplate.fetch(ArchiveLogDO.class, id);
    }

    /**
     * 保存归档日志，返回保存的条数
     */
    public int saveArchiveLogList(List<ArchiveLogDO> archiveLogDOS) {
        daoTemplate.insert(archiveLogDOS);
        // Returns the size of the given list rather than a count from the insert.
        return archiveLogDOS.size();
    }
}
