/*
 * Records auditor operations and reads them back through AuditorOperateLogDao. Saving takes the
 * logged-in admin from OperatorUtil and copies its DN and IP into a new AuditorOperateLogDO. It
 * adds the caller's type, content and result and the server time, then persists the row. Listing
 * returns either every matching row for export or one page wrapped in CoreResult, and both paths
 * convert rows through toListVO. Lookup by id returns the stored row, or an error result when no
 * row exists.
 */
package com.ralvalor.pki.ca.securityaudit.service.auditor;

import com.ralvalor.pki.auditlog.service.AuditorOperateLogService;
import com.ralvalor.pki.auditlog.service.bean.AuditorOperateLogListVO;
import com.ralvalor.pki.auditlog.service.bean.AuditorOperateLogResultEnum;
import com.ralvalor.pki.auditlog.service.bean.AuditorOperateTypeEnum;
import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.util.time.DateTimeUtil;
import com.ralvalor.pki.ca.security.bean.Operator;
import com.ralvalor.pki.ca.security.util.OperatorUtil;
import com.ralvalor.pki.ca.securityaudit.dao.AuditorOperateLogDao;
import com.ralvalor.pki.ca.securityaudit.dao.models.AuditorOperateLogDO;
import com.ralvalor.pki.ca.securitymanager.service.vo.AdminInfoDTO;
import com.ralvalor.pki.core.bean.CoreResult;
import com.ralvalor.pki.core.bean.ErrorBean;
import com.ralvalor.pki.core.bean.PageInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * 审计员操作日志：审计员的审核、归档、导出、验签日志和审计参数配置操作。每条记录带当前登录审计员的
 * 证书主体和客户端IP，以及调用方给出的操作内容
 */
@Service
public class AuditorOperateLogServiceImpl implements AuditorOperateLogService {

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Resource
    private AuditorOperateLogDao auditorOperateLogDao;

    /**
     * The second argument carries the text the controllers build for the operation; the subject
     * and client address come from the logged-in auditor.
     */
    @Override
    public boolean saveAuditorOperateLog(int operateType, String operateContent, int result) {
        // Any exception while building or saving the row is logged and turned into false, so
        // callers must check the return value. An example is the ClassCastException from the cast
        // below when the current user is not an AdminInfoDTO.
        try {
            Operator operator = OperatorUtil.getOperator();
            AdminInfoDTO currUser = (AdminInfoDTO) operator.getCurrUser();
            AuditorOperateLogDO auditorOperateLogDO = new AuditorOperateLogDO();
            auditorOperateLogDO.setAuditSubject(currUser.getDn());
            auditorOperateLogDO.setAuditClientIp(currUser.getIp());
            // The type is stored as its decimal text, so 3 becomes "3"; toListVO later reads that
            // text back to look up the description.
            auditorOperateLogDO.setAuditType(String.valueOf(operateType));
            auditorOperateLogDO.setAuditContent(operateContent);
            auditorOperateLogDO.setAuditResult(result);
            // The time is the server clock at save, not a value supplied by the caller.
            auditorOperateLogDO.setAuditTime(new Date());
            auditorOperateLogDao.save(auditorOperateLogDO);
            return true;
        } catch (Exception e) {
            logger.error("保存审计员操作日志异常", e);
            return false;
        }
    }

    /**
     * The export gets the plain list of all matching rows; the page view gets a CoreResult with a
     * PageInfo of the same rows.
     */
    @Override
    public Object listAuditorOperateLog(Integer pageNo, Integer pageSize, String auditSubject, Integer auditType,
                                        String startTime, String endTime, boolean isExport) {
        // Export ignores pageNo and pageSize and returns a bare list rather than a CoreResult, so
        // the two branches hand callers different types.
        if (isExport) {
            return toListVO(auditorOperateLogDao.getLogList(auditSubject, auditType, startTime, endTime));
        }
        PageInfo pageInfo = auditorOperateLogDao.getLogPage(pageNo, pageSize, auditSubject, auditType, startTime, endTime);
        // Only the page's data is replaced with view objects; the paging figures the DAO put in
        // pageInfo stay as they were.
        pageInfo.setDatas(toListVO((List<AuditorOperateLogDO>) pageInfo.getDatas()));
        return new CoreResult(0, pageInfo);
    }

    @Override
    public Object getAuditorOperateLogById(int id) {
        AuditorOperateLogDO auditorOperateLogDO = auditorOperateLogDao.get(id);
        // A missing id gives code -1 with the LOG_NOT_EXIST_OR_ARCHIVED error.
        if (null == auditorOperateLogDO) {
            return new CoreResult(-1, null, new ErrorBean(ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.getCode(),
                    ErrorEnum.LOG_NOT_EXIST_OR_ARCHIVED.getDesc()));
        }
        // Returns the stored row itself, including its content, but without the type and result
        // descriptions that toListVO adds.
        return CoreResult.success(auditorOperateLogDO);
    }

    /**
     * Copies every field except the content and adds readable type and result text and a formatted
     * time; an empty input list gives an empty list.
     */
    private List<AuditorOperateLogListVO> toListVO(List<AuditorOperateLogDO> list) {
        List<AuditorOperateLogListVO> infos = new ArrayList<>();
        for (AuditorOperateLogDO item : list) {
            AuditorOperateLogListVO vo = new AuditorOperateLogListVO();
            vo.setId(item.getId());
            vo.setAuditSubject(item.getAuditSubject());
            vo.setAuditType(item.getAuditType());
            vo.setAuditTypeString(AuditorOperateTypeEnum.getDescFromType(item.getAuditType()));
            vo.setAuditClientIp(item.getAuditClientIp());
            vo.setAuditTime(DateTimeUtil.dateToStr(item.getAuditTime()));
            vo.setAuditResult(item.getAuditResult());
            vo.setAuditResultString(AuditorOperateLogResultEnum.getValueFromId(item.getAuditResult()));
            infos.add(vo);
        }
        return infos;
    }
}
