/*
 * Records and lists auditor operation logs. Saving builds a row stamped with the current time.
 * When the request's operator is a logged-in admin, the row also carries that admin's client IP.
 * DAO errors are reported as false rather than thrown. Listing either pages through the DAO or,
 * for export, fetches every matching row. Each listed row and the single-row lookup pass through
 * toVO, which formats the time and adds readable type and result texts.
 */
package com.ralvalor.pki.ra.service.manager.auditlog;

import com.ralvalor.pki.auditlog.service.AuditorOperateLogService;
import com.ralvalor.pki.auditlog.service.bean.AuditorOperateLogListVO;
import com.ralvalor.pki.auditlog.service.bean.AuditorOperateLogResultEnum;
import com.ralvalor.pki.auditlog.service.bean.AuditorOperateTypeEnum;
import com.ralvalor.pki.ra.manager.dao.AuditorOperateLogDao;
import com.ralvalor.pki.ra.manager.dao.model.AuditorOperateLogDO;
import com.ralvalor.pki.ra.manager.page.PageInfo;
import com.ralvalor.pki.ra.service.manager.login.bean.CurrentAdminInfo;
import com.ralvalor.pki.security.bean.Operator;
import com.ralvalor.pki.security.util.OperatorUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 审计员操作日志（审核、归档、导出、验签日志及审计参数配置）
 */
@Service
public class AuditorOperateLogServiceImpl implements AuditorOperateLogService {

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    AuditorOperateLogDao auditorOperateLogDao;

    /**
     * 记录一条审计员操作日志，客户端IP取当前登录审计员的登录信息
     */
    @Override
    public boolean saveAuditorOperateLog(int operateType, String operatorSubject, int result) {
        AuditorOperateLogDO auditorOperateLogDO = new AuditorOperateLogDO();
        auditorOperateLogDO.setAuditSubject(operatorSubject);
        auditorOperateLogDO.setAuditType(operateType);
        auditorOperateLogDO.setAuditResult(result);
        auditorOperateLogDO.setAuditTime(new Date());
        Operator operator = OperatorUtil.getOperator();
        // instanceof is false for a null current user. In that case, or for any other user type,
        // the IP stays unset and the log is still saved.
        if (null != operator && operator.getCurrUser() instanceof CurrentAdminInfo) {
            auditorOperateLogDO.setAuditClientIp(((CurrentAdminInfo) operator.getCurrUser()).getClientIpAddress());
        }
        // The exception is logged and turned into false, so callers get a plain result instead of
        // an exception from the audit write.
        try {
            auditorOperateLogDao.saveLog(auditorOperateLogDO);
        } catch (Exception e) {
            logger.error("保存审计员操作日志失败", e);
            return false;
        }
        return true;
    }

    /**
     * 分页查询；导出时返回全部符合条件的日志列表
     */
    @Override
    public Object listAuditorOperateLog(Integer pageNo, Integer pageSize, String operatorSubject, Integer operateType,
                                        String startTime, String endTime, boolean isExport) {
        // For export, null page number and size are passed so the DAO returns all rows matching
        // the filters, unpaged.
        PageInfo<AuditorOperateLogDO> page = auditorOperateLogDao.listLog(isExport ? null : pageNo, isExport ? null : pageSize,
                operatorSubject, operateType, startTime, endTime);
        List<AuditorOperateLogListVO> datas = new ArrayList<>();
        for (AuditorOperateLogDO auditorOperateLogDO : page.getList()) {
            datas.add(toVO(auditorOperateLogDO));
        }
        // The return type is Object: export yields a plain list, while paging yields a PageInfo.
        // Callers must know which one they asked for.
        if (isExport) {
            return datas;
        }
        // The position and total count are copied from the DAO page, so the view page reports the
        // same paging as the database query.
        PageInfo<AuditorOperateLogListVO> voPage = new PageInfo<>(page.getPageNumber(), page.getPageSize(), page.getRecordCount());
        voPage.setList(datas);
        return voPage;
    }

    @Override
    public Object getAuditorOperateLogById(int id) {
        AuditorOperateLogDO auditorOperateLogDO = auditorOperateLogDao.getLogById(id);
        // An unknown id yields null, not a failure result.
        return null == auditorOperateLogDO ? null : toVO(auditorOperateLogDO);
    }

    private AuditorOperateLogListVO toVO(AuditorOperateLogDO auditorOperateLogDO) {
        AuditorOperateLogListVO vo = new AuditorOperateLogListVO();
        vo.setId(auditorOperateLogDO.getId());
        vo.setAuditSubject(auditorOperateLogDO.getAuditSubject());
        // The numeric type is kept as text and also passed as text to the enum lookup that
        // supplies its description.
        vo.setAuditType(String.valueOf(auditorOperateLogDO.getAuditType()));
        vo.setAuditTypeString(AuditorOperateTypeEnum.getDescFromType(String.valueOf(auditorOperateLogDO.getAuditType())));
        vo.setAuditClientIp(auditorOperateLogDO.getAuditClientIp());
        // A new formatter is built per call because SimpleDateFormat is not thread-safe and this
        // service is a shared singleton. The output is year-month-day hours:minutes:seconds on a
        // 24-hour clock.
        vo.setAuditTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(auditorOperateLogDO.getAuditTime()));
        vo.setAuditResult(auditorOperateLogDO.getAuditResult());
        vo.setAuditResultString(AuditorOperateLogResultEnum.getValueFromId(auditorOperateLogDO.getAuditResult()));
        return vo;
    }
}
