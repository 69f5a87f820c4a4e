/*
 * Serves the certificate endpoints for the audit-manager role: a paged read of that role's
 * certificate history, and an update of its current certificate. Both handlers fix the role to
 * RoleTypeEnum.AUDIT_MANAGER themselves, so the caller cannot choose another role. Both turn a
 * failed Result, or any thrown exception, into an error written through ErrorEnum.resp on the
 * servlet response. The update path checks its request in a fixed order, hands a copied request to
 * ICaManageCertService, and records the outcome through AuditLogService with the signature from
 * AuditSignBean before it returns.
 */
package com.ralvalor.pki.ca.securityaudit.web.auditadmincertmanager;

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
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class AuditAdminCertManagerController {

    private  Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    private AuditAdminCertManagerService auditCertManagerService;

    @Autowired
    private ICaManageCertService iCaManageCertService;

    @Autowired
    private AuditLogService auditLogService;

    @RequestMapping(value = "/v1/auditadmin/history" , method = RequestMethod.GET)
    public Object getAuditAdminHistory(@RequestParam(value = "pageNo") Integer pageNo,
                                     @RequestParam(value = "pageSize") Integer pageSize,HttpServletResponse resp) {
        logger.debug("审计管理员证书管理模块>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>开始获取审计管理员历史证书");

        try {
            // Passes pageNo and pageSize through unchanged; both are required request parameters,
            // so Spring rejects a request missing either one before this method runs.
            Result result = auditCertManagerService.getAuditManagerCertList(RoleTypeEnum.AUDIT_MANAGER.getValue(),pageNo,pageSize);
            if(!result.isSuccess()){
                // A service-level failure becomes its own error response rather than the generic
                // internal error used in the catch below.
                return result.getError().resp(resp);
            }
            return result.getInfo();
        } catch (Exception e) {
            logger.error("分页查询审计管理员历史证书列表失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

    }

    /**
     * 更新审计管理员证书
     *
     * @param updateAuditCertDTO  审计证书业务类
     * @return 返回状态码为200表示处理成功,其余状态码为错误码
     */
    @AuditSign
    @RequestMapping(value = "/v1/auditadmin", method = RequestMethod.PUT)
    public Object updateAuditAdminCert(@RequestBody UpdateAuditCertDTO updateAuditCertDTO, AuditSignBean bean, HttpServletResponse resp) {
        logger.debug("审计管理员证书管理模块>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>开始更新审计管理员历史证书");

        logger.debug("审计管理员证书管理模块>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>更新审计管理员证书" +
                "请求参数为:[{}]", updateAuditCertDTO);

        // The three flags are Boolean objects and are checked for null first, because the checks
        // below unbox them with &&; a null flag would otherwise throw NullPointerException instead
        // of returning ILLEGAL_REQUEST_PARAMETER.
        if (null == updateAuditCertDTO.getDnUpdate() || null == updateAuditCertDTO.getKeyUpdate() ||
                null == updateAuditCertDTO.getValidityUpdate()) {
            if (logger.isDebugEnabled()) {
                logger.debug("更新审计管理员证书时请求参数非法,是否更新选项不能为空[{}]", updateAuditCertDTO.getDnUpdate(),
                         updateAuditCertDTO.getKeyUpdate(), updateAuditCertDTO.getValidityUpdate());
            }
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }

        //请求的是dn证书主体操作，但是证书dn为空
        if (updateAuditCertDTO.getDnUpdate() && null == updateAuditCertDTO.getCertDn()) {
            if (logger.isDebugEnabled()) {
                logger.debug("更新审计管理员证书时请求参数非法，请求执行更新证书主体操作时，参数dn为空");
            }
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }

        //请求的是密钥对操作，但是公钥信息或者P10为空
        if (updateAuditCertDTO.getKeyUpdate() && (null == updateAuditCertDTO.getSubjectPublicKeyInfo()
                ||  null == updateAuditCertDTO.getP10() )) {
            if (logger.isDebugEnabled()) {
                logger.debug("更新审计管理员证书时请求参数非法，请求执行更新证书密钥对操作时，参数signPublicKey或encPublicKey为空");
            }
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }

        //请求的是更新有效期操作，但是有效期为空
        if (updateAuditCertDTO.getValidityUpdate() && null == updateAuditCertDTO.getValidity()) {
            if (logger.isDebugEnabled()) {
                logger.debug("更新审计管理员证书时请求参数非法，请求执行更新证书有效期操作时，参数validity为空");
            }
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }

        try {
            IssueCaCertReqVO issueCaCertReqVO = new IssueCaCertReqVO();
            // The role is set before the copy, so if the DTO exposes a roleType property of a
            // matching type, BeanUtils.copyProperties would overwrite it.
            issueCaCertReqVO.setRoleType(RoleTypeEnum.AUDIT_MANAGER.getValue());
            BeanUtils.copyProperties(updateAuditCertDTO, issueCaCertReqVO);
            StringBuilder content = new StringBuilder();
            // The update runs before any audit text is built, so the log content can reflect the
            // service's result.
            Result result = iCaManageCertService.doUpdateCaManagerCert(issueCaCertReqVO);
            int logResult;
            //失败
            if (!result.isSuccess()) {
                logResult = AuditLogResultEnum.FAIL.id;

                // Failure text adds result.getAuditContent after the DN label; success text
                // carries only the role description and the SN taken from the signing bean.
                content.append("更新管理员证书失败,证书角色=").append(CertTypeEnum.ADMIN_CERT.getDesc()).append(",证书SN=").append(bean.getSn()).append(",证书DN=")
                        .append(result.getAuditContent());
            } else {
                logResult = AuditLogResultEnum.SUCCESS.id;
                content.append("更新管理员证书成功,证书角色=").append(CertTypeEnum.ADMIN_CERT.getDesc()).append(",证书SN=").append(bean.getSn());
            }
            logger.info(content.toString());
            // This separate try means a failed or false audit save is only logged and never
            // changes the response the client gets for the certificate update.
            try{
                boolean flag = auditLogService.saveAuditLog(AuditLogOperatorTypeEnum.CERT_UPDATE.type,content.toString(),logResult,bean.getSign());
                if (!flag){
                    logger.error("记录-更新管理员证书-审计日志失败");
                }
            }catch (Exception e){
                logger.error("记录-更新管理员证书-审计日志失败",e);
            }
            // On both outcomes the audit record has already been attempted by this point, so an
            // error response always follows the log attempt.
            if(!result.isSuccess()){
                return result.getError().resp(resp);
            }
            return result.getInfo();
        } catch (Exception e) {
            // Catches anything thrown by the copy, the service call or the building of the log
            // text; if the failure happens before the audit write, that write is skipped.
            logger.error("更新审计管理员员证书失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }
}
