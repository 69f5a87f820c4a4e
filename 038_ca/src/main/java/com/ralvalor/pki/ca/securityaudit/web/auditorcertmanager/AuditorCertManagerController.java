/*
 * Serves the certificate endpoints for the auditor role: a filtered paged list, first issuance of
 * an auditor certificate, and update of an existing one. Issue and update fix the role to
 * RoleTypeEnum.AUDITOR. Every handler maps a failed Result to its own error, and any thrown
 * exception to SERVER_INTERNAL_EXCEPTION, through ErrorEnum.resp. Issue and update validate the
 * body before touching any service, copy it into an IssueCaCertReqVO and call
 * ICaManageCertService. They then write an audit record signed with the AuditSignBean value, and
 * only after that return the service's info or error.
 */
package com.ralvalor.pki.ca.securityaudit.web.auditorcertmanager;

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
import com.ralvalor.pki.ca.securityaudit.service.auditorcertmanager.AuditorCertManageService;
import com.ralvalor.pki.ca.securityaudit.service.bean.IssueCertVO;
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
public class AuditorCertManagerController {

    private  Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    private AuditorCertManageService auditorCertManageService;

    @Autowired
    private ICaManageCertService iCaManageCertService;

    @Autowired
    private AuditLogService auditLogService;

    /**
     * 分页查询审计员证书列表
     * @param certDn 用户DN
     * @param status 状态
     * @param pageNo 页码
     * @param pageSize 页大小
     * @return 返回分页列表
     */
    @RequestMapping(value = "/v1/auditor/list", method = RequestMethod.GET)
    public Object getAuditorCertList(String certDn,String sn,
                                     @RequestParam(value = "status") Integer status,
                                     @RequestParam(value = "pageNo") Integer pageNo,
                                     @RequestParam(value = "pageSize") Integer pageSize,
                                     HttpServletResponse resp){
        logger.debug("审计员证书管理模块>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>开始获取审计员证书");
        try {
            // certDn and sn carry no @RequestParam, so they are optional and arrive as null when
            // absent; status, pageNo and pageSize are required and are passed on unchanged.
            Result result = auditorCertManageService.getAuditorCertList(certDn,sn,status,pageNo,pageSize);
            if(!result.isSuccess()){
                return result.getError().resp(resp);
            }
            return result.getInfo();
        } catch (Exception e) {
            logger.error("分页查询审计员证书列表失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * 新增审计员
     *
     * @param issueCertVO 开通审计员证书类
     * @return 返回结果码为200表示创建成功,其余为失败
     */
    @AuditSign
    @RequestMapping(value = "/v1/auditor", method = RequestMethod.POST)
    public Object issueAuditor(@RequestBody IssueCertVO issueCertVO , AuditSignBean bean, HttpServletResponse resp) {
        logger.debug("审计员证书管理模块>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>开始新增审计员证书");

        // Issuance has no per-field flags: DN, P10, public key info and validity must all be
        // present. Any null among them returns ILLEGAL_REQUEST_PARAMETER with no service call and
        // no audit record.
        if (null == issueCertVO.getCertDn() || null == issueCertVO.getP10() ||
                null == issueCertVO.getSubjectPublicKeyInfo() || null == issueCertVO.getValidity()) {
            if (logger.isDebugEnabled()) {
                logger.debug("新增审计员证书时请求参数非法[{}]", issueCertVO);
            }
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }

        try {
            IssueCaCertReqVO issueCaCertReqVO = new IssueCaCertReqVO();
            // The role is set before the copy, so a matching roleType property on the source would
            // overwrite it in BeanUtils.copyProperties.
            issueCaCertReqVO.setRoleType(RoleTypeEnum.AUDITOR.getValue());
            BeanUtils.copyProperties(issueCertVO,issueCaCertReqVO);
            // Issues a new certificate; the update path below calls doUpdateCaManagerCert on the
            // same service instead.
            Result result = iCaManageCertService.doIssueCaManagerCert(issueCaCertReqVO);
            StringBuilder content = new StringBuilder();
            int logResult;
            if (!result.isSuccess()) {
                logResult = AuditLogResultEnum.FAIL.id;
                // Failure text records only the role description; success text adds the requested
                // DN and then result.getAuditContent after the SN label.
                content.append("新增审计员失败,证书角色=").append(CertTypeEnum.ADMIN_CERT.getDesc());
            } else {
                logResult = AuditLogResultEnum.SUCCESS.id;
                content.append("新增审计员成功,证书角色=").append(CertTypeEnum.ADMIN_CERT.getDesc()).append(",证书DN=").append(issueCertVO.getCertDn())
                        .append(",证书SN").append(result.getAuditContent());
            }
            logger.info(content.toString());

            // This block is separate so that an exception or a false return from the audit save is
            // only logged, and the issuance result still reaches the client.
            try{
                // Issuance is logged as CERT_SIGN, while both update endpoints use CERT_UPDATE.
                boolean flag = auditLogService.saveAuditLog(AuditLogOperatorTypeEnum.CERT_SIGN.type,content.toString(),logResult,bean.getSign());
                if (!flag){
                    logger.error("记录-新增审计员-审计日志失败");
                }
            }catch (Exception e){
                logger.error("记录-新增审计员-审计日志失败",e);
            }
            // The result is checked again here because the audit step sits between the service
            // call and the reply.
            if(!result.isSuccess()){
                return result.getError().resp(resp);
            }
            return result.getInfo();
        } catch (Exception e) {
            logger.error("新增审计员证书失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * 更新审计员证书
     *
     * @param updateAuditCertDTO  审计证书业务类
     * @return 返回状态码为200表示处理成功,其余状态码为错误码
     */
    @AuditSign
    @RequestMapping(value = "/v1/auditor", method = RequestMethod.PUT)
    public Object updateAuditorCert(@RequestBody UpdateAuditCertDTO updateAuditCertDTO, AuditSignBean bean, HttpServletResponse resp) {
        logger.debug("审计员证书管理模块>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>开始更新审计员证书");

        logger.debug("审计员证书管理模块>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>更新审计员证书请求参数为:[{}]", updateAuditCertDTO);

        // The flags are Boolean objects and are checked for null first, because the checks below
        // unbox them; a null flag would throw NullPointerException rather than give a parameter
        // error.
        if (null == updateAuditCertDTO.getDnUpdate() || null == updateAuditCertDTO.getKeyUpdate() ||
                null == updateAuditCertDTO.getValidityUpdate()) {
            if (logger.isDebugEnabled()) {
                logger.debug("更新审计员证书时请求参数非法,是否更新选项不能为空[{}]", updateAuditCertDTO.getDnUpdate(),
                        updateAuditCertDTO.getKeyUpdate(), updateAuditCertDTO.getValidityUpdate());
            }
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }

        //请求的是dn证书主体操作，但是证书dn为空
        if (updateAuditCertDTO.getDnUpdate() && null == updateAuditCertDTO.getCertDn()) {
            if (logger.isDebugEnabled()) {
                logger.debug("更新审计员证书时请求参数非法，请求执行更新证书主体操作时，参数dn为空");
            }
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }

        //请求的是密钥对操作，但是公钥信息或者P10为空
        if (updateAuditCertDTO.getKeyUpdate() && (null == updateAuditCertDTO.getSubjectPublicKeyInfo()
                || null == updateAuditCertDTO.getP10() )) {
            if (logger.isDebugEnabled()) {
                logger.debug("更新审计员证书时请求参数非法，请求执行更新证书密钥对操作时，参数signPublicKey或encPublicKey为空");
            }
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }

        //请求的是更新有效期操作，但是有效期为空
        if (updateAuditCertDTO.getValidityUpdate() && null == updateAuditCertDTO.getValidity()) {
            if (logger.isDebugEnabled()) {
                logger.debug("更新审计员证书时请求参数非法，请求执行更新证书有效期操作时，参数validity为空");
            }
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }

        try {
            IssueCaCertReqVO issueCaCertReqVO = new IssueCaCertReqVO();
            // The role is fixed before the copy, as in issuance, so the update service receives
            // the auditor role.
            issueCaCertReqVO.setRoleType(RoleTypeEnum.AUDITOR.getValue());
            BeanUtils.copyProperties(updateAuditCertDTO, issueCaCertReqVO);
            Result result = iCaManageCertService.doUpdateCaManagerCert(issueCaCertReqVO);

            StringBuilder content = new StringBuilder();
            int logResult;
            //失败
            if (!result.isSuccess()) {
                logResult = AuditLogResultEnum.FAIL.id;

                // On failure the text holds the role and the SN from the signing bean; success
                // also appends result.getAuditContent under the DN label.
                content.append("更新审计员证书失败,证书角色=").append(CertTypeEnum.ADMIN_CERT.getDesc()).append(",证书SN=").append(bean.getSn());
            } else {
                logResult = AuditLogResultEnum.SUCCESS.id;
                content.append("更新审计员证书成功,证书角色=").append(CertTypeEnum.ADMIN_CERT.getDesc()).append(",证书SN=").append(bean.getSn())
                        .append(",证书DN=").append(result.getAuditContent());
            }
            logger.info(content.toString());
            try{
                // Same isolation as in issuance: a failed audit save is logged and does not alter
                // the update response.
                boolean flag = auditLogService.saveAuditLog(AuditLogOperatorTypeEnum.CERT_UPDATE.type,content.toString(),logResult,bean.getSign());
                if (!flag){
                    logger.error("记录-更新增审计员证书-审计日志失败");
                }
            }catch (Exception e){
                logger.error("记录-更新增审计员证书-审计日志失败",e);
            }
            if(!result.isSuccess()){
                return result.getError().resp(resp);
            }
            return result.getInfo();
        } catch (Exception e) {
            // Covers exceptions from the copy, the update call and the log text; if one is thrown
            // before the audit step, no audit record is written.
            logger.error("更新审计员证书失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

}
