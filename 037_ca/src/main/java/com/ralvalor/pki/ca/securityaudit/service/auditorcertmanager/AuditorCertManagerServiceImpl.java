/*
 * Returns a page of certificates for the auditor role. It first looks up the auditor RoleDO by its
 * type value, then asks the DAO for that role's certificates filtered by DN, serial number and
 * status. The page then goes through CommonService to convert its DN format before being wrapped
 * in a success Result.
 */
package com.ralvalor.pki.ca.securityaudit.service.auditorcertmanager;

import com.ralvalor.pki.ca.core.common.PageInfo;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.exception.ServiceException;
import com.ralvalor.pki.ca.securityaudit.dao.ManagerCerSearchDao;
import com.ralvalor.pki.ca.securityaudit.dao.models.RoleTypeEnum;
import com.ralvalor.pki.ca.securitymanager.dao.RoleDao;
import com.ralvalor.pki.ca.securitymanager.dao.model.RoleDO;
import com.ralvalor.pki.ca.securitymanager.service.CommonService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AuditorCertManagerServiceImpl implements AuditorCertManageService {


    @Autowired
    private ManagerCerSearchDao managerCerSearchDao;

    @Autowired
    private RoleDao roleDao;

    @Autowired
    private CommonService commonService;

    /**
     * 获取审计员证书列表
     *
     * @param dn
     * @param sn
     * @param pageNo
     * @param pageSize
     * @return
     */
    @Override
    public Result getAuditorCertList(String dn, String sn, Integer status, Integer pageNo, Integer pageSize) {
        try{
            RoleDO roleDO = roleDao.getRoleByType(RoleTypeEnum.AUDITOR.getValue());
            // The role id limits the search to auditor certificates; pageNo and pageSize go to the
            // DAO unchanged.
            PageInfo pageInfo = managerCerSearchDao.getCertList(roleDO.getId(),dn,sn,status,pageNo,pageSize);
            //对dn进行格式转换，返回前台
            return Result.success(commonService.CertFormatConverse(pageInfo));
        }catch (Exception e){
            // Any failure, including a null role from getRoleByType, is rethrown as
            // ServiceException with its cause, so this method never returns a failed Result.
            throw new ServiceException("分页获取审计员证书列表失败",e);
        }
    }


}
