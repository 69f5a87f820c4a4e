/*
 * Answers audit-log queries by turning each request VO into an AuditLogQuery and a Page, calling
 * the DAO, and wrapping its paged result with PageUtil.toMap in a success Result. The list query
 * and the per-device detail query share one DAO method and differ only in a boolean flag. Old
 * entries are purged using a cutoff time computed from a day count.
 */
package com.ralvalor.pki.service.log;

import com.ralvalor.pki.api.log.AuditLogService;
import com.ralvalor.pki.common.bean.Page;
import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.common.util.DateTimeUtil;
import com.ralvalor.pki.dao.log.AuditLogDao;
import com.ralvalor.pki.dto.log.AuditLogQuery;
import com.ralvalor.pki.service.util.PageUtil;
import com.ralvalor.pki.vo.log.AuditLogQueryVO;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 设备注册认证审计日志：按动作、按设备统计、设备明细查询及过期清理
 */
@Service
public class AuditLogServiceImpl implements AuditLogService {

    @Autowired
    private AuditLogDao auditLogDao;

    @Override
    public Result queryLogListByPage(AuditLogQueryVO auditLogQueryVO) {
        return Result.success(PageUtil.toMap(auditLogDao.queryLogByPage(toQuery(auditLogQueryVO),
                page(auditLogQueryVO), false)));
    }

    @Override
    public Result queryLogNumByPageGroupByDevice(AuditLogQueryVO auditLogQueryVO) {
        return Result.success(PageUtil.toMap(auditLogDao.queryCountListByPage(toQuery(auditLogQueryVO),
                page(auditLogQueryVO))));
    }

    @Override
    public Result queryLogDetailListByDevice(AuditLogQueryVO auditLogQueryVO) {
        return Result.success(PageUtil.toMap(auditLogDao.queryLogByPage(toQuery(auditLogQueryVO),
                page(auditLogQueryVO), true)));
    }

    /**
     * 清除指定天数前的审计日志
     */
    @Override
    public int clearByTime(String daysStr) {
        // Long.parseLong throws NumberFormatException on null or non-numeric input; for "30" the
        // cutoff is now minus 2,592,000,000 ms.
        Date time = new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(Long.parseLong(daysStr)));
        // The cutoff is handed to the DAO as a formatted string, and the DAO's returned count is
        // passed straight back.
        return auditLogDao.clearByTime(DateTimeUtil.dateToStr(time));
    }

    private AuditLogQuery toQuery(AuditLogQueryVO queryVO) {
        AuditLogQuery query = new AuditLogQuery();
        // Only properties with matching names and compatible types are copied; the rest keep their
        // AuditLogQuery defaults.
        BeanUtils.copyProperties(queryVO, query);
        return query;
    }

    private Page page(AuditLogQueryVO queryVO) {
        // Page number and size pass through unchecked.
        return new Page(queryVO.getPageNo(), queryVO.getPageSize());
    }
}
