/*
 * Serves the superadministrator certificate endpoints: a paged history listing and a certificate
 * update. The listing checks paging values and asks AuditAdminCertManagerService for certificates
 * of the superadministrator role. The update validates three Boolean update flags and the data
 * each true flag requires, copies the request into an IssueCaCertReqVO tagged with that role, and
 * calls ICaManageCertService. It then records an audit entry through AuditLogService for both
 * success and failure before returning the outcome, and a failure to write that entry never
 * changes the response.
 */
package com.ralvalor.pki.ca.securitymanager.web.superadmin;

import com.ralvalor.pki.auditlog.service.bean.AuditLogResultEnum;
import com.ralvalor.pki.auditlog.service.bean.ca.AuditLogOperatorTypeEnum;
import com.ralvalor.pki.auth.annotation.AuditSign;
import com.ralvalor.pki.auth.service.AuditLogService;
import com.ralvalor.pki.auth.service.bean.AuditSignBean;
import com.ralvalor.pki.ca.certmanager.service.camanagecert.ICaManageCertService;
import com.ralvalor.pki.ca.certmanager.service.camanagecert.bean.IssueCaCertReqVO;
import com.ralvalor.pki.ca.certmanager.service.racert.bean.CertTypeEnum;
import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.securityaudit.dao.models.RoleTypeEnum;
import com.ralvalor.pki.ca.securityaudit.service.auditadmincertmanager.AuditAdminCertManagerService;
import com.ralvalor.pki.ca.securityaudit.service.bean.UpdateAuditCertDTO;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/*
* 超级管理员证书管理接口
*/
@RestController
public class SuperAdminCertController {

    @Autowired
    AuditAdminCertManagerService auditCertManagerService;

    @Autowired
    ICaManageCertService iCaManageCertService;

    @Autowired
    AuditLogService auditLogService;


    private Logger logger = LoggerFactory.getLogger(getClass());

    //获取超级管理员证书列表
    @RequestMapping (value = "/v1/superadmin/history", method = RequestMethod.GET)
    public Object getSuperAdminCertHistoryList(Integer pageNo,Integer pageSize,HttpServletResponse resp) {

        logger.debug("管理员证书管理模块>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>开始获取超级管理员历史证书");
        // Both values are required and must be at least 1; for example pageNo=0 or a missing
        // pageSize returns an illegal-parameter response without querying.
        if(null == pageNo || null == pageSize || pageNo < 1 || pageSize < 1){
            if(logger.isDebugEnabled()){
                logger.debug("分页查询超级管理员历史证书时请求参数非法[{}]",pageNo,pageSize);
            }
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }

        try {
            // The role value limits the listing to superadministrator certificates; a failed
            // Result is answered with its own error, otherwise its info is the body.
            Result result = auditCertManagerService.getAuditManagerCertList(RoleTypeEnum.SUPERADIM_MANAGER.getValue(),pageNo,pageSize);
            if (!result.isSuccess()) {
                return result.getError().resp(resp);
            }
            return result.getInfo();
        } catch (Exception e) {
            logger.error("分页查询超级管理员历史证书列表失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    //更新超级管理员证书
    @AuditSign
    @RequestMapping (value = "/v1/superadmin", method = RequestMethod.PUT)
    public Object updateSuperAdminCert(@RequestBody UpdateAuditCertDTO updateAuditCertDTO, AuditSignBean bean, HttpServletResponse resp) {

        logger.debug("超级管理员证书管理模块>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>开始更新超级管理员历史证书");
        logger.debug("超级管理员证书管理模块>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>更新超级管理员证书请求参数为:[{}]",updateAuditCertDTO);

        // The flags are checked for null first because the checks below unbox them with &&; a null
        // flag there would throw a NullPointerException instead of producing an illegal-parameter
        // response.
        if(null == updateAuditCertDTO.getDnUpdate() || null == updateAuditCertDTO.getKeyUpdate() || null == updateAuditCertDTO.getValidityUpdate()){
            if (logger.isDebugEnabled()) {
                logger.debug("更新超级管理员证书时请求参数非法,是否更新选项不能为空[{}]", updateAuditCertDTO.getDnUpdate(),updateAuditCertDTO.getKeyUpdate(),updateAuditCertDTO.getValidityUpdate());
            }
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        if(updateAuditCertDTO.getDnUpdate() && null == updateAuditCertDTO.getCertDn()){
            if (logger.isDebugEnabled()) {
                logger.debug("更新超级管理员证书时请求参数非法，请求执行更新证书主体操作时，参数dn为空");
            }
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        // A key update needs both p10 and subjectPublicKeyInfo; for example keyUpdate=true with
        // p10 set but subjectPublicKeyInfo null is rejected.
        if(updateAuditCertDTO.getKeyUpdate() && (null ==updateAuditCertDTO.getP10() || null == updateAuditCertDTO.getSubjectPublicKeyInfo())){
            if (logger.isDebugEnabled()) {
                logger.debug("更新超级管理员证书时请求参数非法，请求执行更新证书密钥对操作时，参数signPublicKey或encPublicKey为空");
            }
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        if(updateAuditCertDTO.getValidityUpdate() && null == updateAuditCertDTO.getValidity()){
            if (logger.isDebugEnabled()) {
                logger.debug("更新超级管理员证书时请求参数非法，请求执行更新证书有效期操作时，参数validity为空");
            }
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }

        try {
            IssueCaCertReqVO issueCaCertReqVO = new IssueCaCertReqVO();
            issueCaCertReqVO.setRoleType(RoleTypeEnum.SUPERADIM_MANAGER.getValue());
            // copyProperties runs after roleType is set, so a readable property of the same name
            // on the DTO would overwrite it.
            BeanUtils.copyProperties(updateAuditCertDTO,issueCaCertReqVO);
            // If this call throws, the outer catch answers with an internal error and no audit
            // entry is written.
            Result result = iCaManageCertService.doUpdateCaManagerCert(issueCaCertReqVO);

            //超管证书更新审计日志
            StringBuilder content = new StringBuilder();
            // The audit text names the certificate role and the SN from the AuditSignBean; only a
            // successful update adds the DN taken from the Result's audit content.
            int logResult;
            if (!result.isSuccess()) {
                logResult = AuditLogResultEnum.FAIL.id;
                content.append("更新超级管理员证书失败")
                        .append(",证书角色=").append(CertTypeEnum.ADMIN_CERT.getDesc())
                        .append(",证书SN=").append(bean.getSn());

            } else {
                logResult = AuditLogResultEnum.SUCCESS.id;
                content.append("更新超级管理员证书成功")
                        .append(",证书角色=").append(CertTypeEnum.ADMIN_CERT.getDesc())
                        .append(",证书SN=").append(bean.getSn())
                        .append(",证书DN=").append(result.getAuditContent());
            }
            logger.info(content.toString());
            // The nested try keeps audit-logging failures, whether saveAuditLog returns false or
            // throws, from replacing the update's own result.
            try {
                // The entry is stored with the certificate-update operator type, the built text,
                // the success or failure id and the signature carried by the AuditSignBean.
                boolean flag = auditLogService.saveAuditLog(AuditLogOperatorTypeEnum.CERT_UPDATE.type, content.toString(), logResult,bean.getSign());
                if (!flag) {
                    logger.error("记录-更新超级管理员证书-审计日志失败");
                }
            } catch (Exception e) {
                logger.error("记录-更新超级管理员证书-审计日志失败", e);
            }

            // The result is checked again here so the audit entry is written for both outcomes
            // before the response is chosen.
            if (!result.isSuccess()) {
                return result.getError().resp(resp);
            }
            return result.getInfo();
        } catch (Exception e) {
            logger.error("更新超级管理员员证书失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }
}
