/*
 * Pages through one administrator role's historical certificates by handing the request to the DAO
 * and wrapping the page in a successful Result; any DAO failure is logged and rethrown as a
 * ServiceException.
 */
package com.ralvalor.pki.ca.securityaudit.service.auditadmincertmanager;

import com.ralvalor.pki.ca.core.common.PageInfo;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.exception.ServiceException;
import com.ralvalor.pki.ca.securityaudit.dao.AuditAdminCertManagerDao;
import com.ralvalor.pki.ca.securityaudit.dao.models.RoleTypeEnum;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AuditAdminCertManagerServiceImpl implements AuditAdminCertManagerService {

    private Logger logger = LoggerFactory.getLogger(this.getClass());


    @Autowired
    AuditAdminCertManagerDao auditCertManagerDao;

    /**
     * The DAO's page goes into Result.success as is; nothing is checked here, so null or
     * out-of-range paging values reach the DAO as given.
     */
    public Result getAuditManagerCertList(Integer  roleType,Integer pageNo, Integer pageSize) {
        PageInfo pageInfo = null;
        try {
            pageInfo = auditCertManagerDao.getAuditManagerOldCertList(roleType,pageNo, pageSize);
            return Result.success(pageInfo);
        } catch (Exception e) {
            // The message names the super administrator when roleType matches SUPERADIM_MANAGER
            // and the audit administrator for any other value; the log and the exception both use
            // it.
            String print = "获取" + ((roleType == RoleTypeEnum.SUPERADIM_MANAGER.value)?"超级":"审计")+"管理员历史证书失败";
            logger.error(print,e);
            throw new ServiceException(print, e);
        }
    }
}
