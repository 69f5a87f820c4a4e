/*
 * Exposes the local CA certificate endpoints: paged history, root and current CA details, sub-CA
 * P10 request generation, root certificate update and p7b chain import. Each one delegates to
 * LocalCaService and turns its Result into either the info object or an ErrorEnum response written
 * through HttpServletResponse. The three state-changing endpoints share one sequence: call the
 * service, build an audit text from the outcome, log it, store it through AuditLogService with the
 * request's audit signature, then answer. Audit storage failures are only logged and never change
 * the reply. Root update and chain import call TomcatUtil.restart() after a successful service
 * call, and they return only after that call returns or throws.
 */
package com.ralvalor.pki.ca.securitymanager.web.localca;

import com.ralvalor.pki.auditlog.service.bean.AuditLogResultEnum;
import com.ralvalor.pki.auditlog.service.bean.ca.AuditLogOperatorTypeEnum;
import com.ralvalor.pki.auth.annotation.AuditSign;
import com.ralvalor.pki.auth.service.AuditLogService;
import com.ralvalor.pki.auth.service.bean.AuditSignBean;
import com.ralvalor.pki.ca.certmanager.service.racert.bean.CertTypeEnum;
import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.util.TomcatUtil;
import com.ralvalor.pki.ca.core.vo.P10VO;
import com.ralvalor.pki.ca.securitymanager.service.localca.LocalCaService;
import com.ralvalor.pki.ca.securitymanager.service.vo.CreateP10VO;
import com.ralvalor.pki.ca.securitymanager.service.vo.UpdateRootCertVO;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
public class LocalCaController {
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    @Autowired
    private LocalCaService localCaService;
    @Autowired
    private AuditLogService auditLogService;

    /**
     * 分页查询历史证书列表
     */
    @RequestMapping(value = "/v1/cert/ca/history", method = RequestMethod.GET)
    public Object getLocalCaHistoryList(Integer pageNo, Integer pageSize, HttpServletResponse resp){
        logger.info("本机CA证书管理模块>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>开始获取本机CA历史证书");
        try {
            // pageNo and pageSize are passed unchecked, so null or non-positive values reach the
            // service as given.
            Result result = localCaService.getLocalCaHistoryList(pageNo, pageSize);
            if (!result.isSuccess()) {
                return result.getError().resp(resp);
            }
            return result.getInfo();
        } catch (Exception e) {
            // Any exception, including one thrown by the service, is logged and answered with
            // SERVER_INTERNAL_EXCEPTION.
            logger.error("分页查询本机CA历史证书列表失败" , e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * 获取根ca的详情
     */
    @RequestMapping(value = "/v1/cert/rootca", method = RequestMethod.GET)
    public Object getRootCertDetail(HttpServletRequest request, HttpServletResponse resp){
        logger.info("本机CA证书管理模块>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>开始获取根CA详情");
        try {
            Result result = localCaService.getRootCertDetail();
            if (!result.isSuccess()) {
                return result.getError().resp(resp);
            }
            return result.getInfo();
        } catch (Exception e) {
            logger.error("获取根CA详情失败" , e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * 生成子CA的证书请求
     *
     */
    @AuditSign
    @RequestMapping(value = "/v1/cert/subca/p10", method = RequestMethod.POST)
    public Object createP10(@Valid @RequestBody CreateP10VO createP10VO, BindingResult bindingResult,
                            AuditSignBean bean, HttpServletResponse resp) {
        logger.info("本机CA证书管理模块>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>生成子CA申请书");
        // Invalid bodies skip both the service call and the audit log, and get
        // ILLEGAL_REQUEST_PARAMETER.
        if(null != createP10VO && !bindingResult.hasErrors()){
            try {
                // The algorithm is set to 1 before copying, replacing whatever alg the body
                // carried.
                createP10VO.setAlg(1);
                // 将其转化为标准为P10请求bean
                P10VO p10VO = new P10VO();
                // copyProperties copies properties with matching names and compatible types into
                // P10VO, so fields P10VO lacks are dropped.
                BeanUtils.copyProperties(createP10VO, p10VO);
                Result result = localCaService.createP10(p10VO);

                // 记录审计日志
                StringBuilder content = new StringBuilder();
                int logResult;
                // The audit text is built from the outcome. Failures record only the sub-CA role,
                // and successes also record the requested DN.
                if (!result.isSuccess()) {
                    logResult = AuditLogResultEnum.FAIL.id;
                    content.append("生成子CA申请书失败,证书角色=").append(CertTypeEnum.SUB_CA_CERT.getDesc());
                } else {
                    logResult = AuditLogResultEnum.SUCCESS.id;
                    content.append("生成子CA申请书成功,证书角色=").append(CertTypeEnum.SUB_CA_CERT.getDesc())
                            .append(",证书DN=").append(createP10VO.getDn());
                }
                logger.info(content.toString());

                // Audit storage is wrapped separately, so a false return or an exception is only
                // logged and the P10 result still reaches the client.
                try {
                    // Sent with the P10_GENERATE type, the outcome id and the request's audit
                    // signature from bean.getSign().
                    boolean flag = auditLogService.saveAuditLog(AuditLogOperatorTypeEnum.P10_GENERATE.type, content.toString(), logResult, bean.getSign());
                    if (!flag) {
                        logger.error("记录-生成子CA申请书-审计日志失败");
                    }
                } catch (Exception e) {
                    logger.error("记录-生成子CA申请书-审计日志失败", e);
                }

                // Checked again after auditing, so the record is written for both outcomes before
                // the reply.
                if(!result.isSuccess()){
                    return result.getError().resp(resp);
                }
                return result.getInfo();
            } catch (Exception e) {
                logger.error("生成子CA申请书失败" , e);
                return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
            }
        }else {
            // Reached for a null body or any @Valid constraint violation. The violations are
            // logged only at debug level.
            logger.debug("生成子CA证书请求参数非法{}", bindingResult.getAllErrors().toString());
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
    }

    /**
     * 更新根ca的证书
     *
     */
    @AuditSign
    @RequestMapping(value = "/v1/cert/rootca", method = RequestMethod.PUT)
    public Object updateRootCert(@Valid @RequestBody UpdateRootCertVO updateRootCertVO, BindingResult bindingResult,
                            AuditSignBean bean, HttpServletRequest request, HttpServletResponse resp){
        logger.info("本机CA证书管理模块>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>更新根证书");
        if(null != updateRootCertVO && !bindingResult.hasErrors()){
            try {
                // The service result also supplies getAuditContent, which the success audit text
                // records after the DN label.
                Result result = localCaService.updateRootCert(updateRootCertVO);
                // 记录审计日志
                StringBuilder content = new StringBuilder();
                int logResult;
                // The failure text records the role and SN, and the success text adds the DN from
                // the service result.
                if (!result.isSuccess()) {
                    logResult = AuditLogResultEnum.FAIL.id;
                    content.append("更新根CA证书失败,证书角色=").append(CertTypeEnum.CA_CERT.getDesc())
                            .append(",证书SN=").append(updateRootCertVO.getSn());
                } else {
                    logResult = AuditLogResultEnum.SUCCESS.id;
                    content.append("更新根CA证书成功,证书角色=").append(CertTypeEnum.CA_CERT.getDesc())
                            .append(",证书SN=").append(updateRootCertVO.getSn())
                            .append(",证书DN=").append(result.getAuditContent());
                }
                logger.info(content.toString());

                try {
                    boolean flag = auditLogService.saveAuditLog(AuditLogOperatorTypeEnum.CERT_UPDATE.type, content.toString(), logResult, bean.getSign());
                    if (!flag) {
                        logger.error("记录-更新根CA证书-审计日志失败");
                    }
                } catch (Exception e) {
                    logger.error("记录-更新根CA证书-审计日志失败", e);
                }


                // The restart runs only after a successful update and after the audit record is
                // stored. A failed restart therefore still leaves the record, and the client
                // receives REBOOT_SERVICE_FAIL.
                if(!result.isSuccess()){
                    return result.getError().resp(resp);
                }else{
                    try {
                        // 重启服务
                        TomcatUtil.restart();
                    } catch (Exception e) {
                        logger.error("重启tomcat失败", e);
                        return ErrorEnum.REBOOT_SERVICE_FAIL.resp(resp);
                    }
                }
                // The body is the success flag of a fresh Result.success(), not the service's
                // info.
                return Result.success().isSuccess();
            } catch (Exception e) {
                logger.error("更新跟CA证书失败" , e);
                return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
            }
        }else {
            logger.debug("更新根CA证书请求参数非法{}", bindingResult.getAllErrors().toString());
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
    }

    /**
     * 浏览证书信息
     *
     */
    @RequestMapping(value = "/v1/cert/ca", method = RequestMethod.GET)
    public Object viewCertDetail(HttpServletResponse resp){
        logger.info("本机CA证书管理模块>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>查看证书详情");
        try {
            Result result = localCaService.viewCertDetail();
            if (!result.isSuccess()) {
                return result.getError().resp(resp);
            }
            return result.getInfo();
        } catch (Exception e) {
            logger.error("查看证书详情失败");
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * 导入证书链
     *
     */
    @AuditSign
    @RequestMapping(value = "/v1/cert/subca", method = RequestMethod.POST)
    public Object importCertChain(@RequestParam MultipartFile certChain, AuditSignBean bean,
                                  HttpServletRequest request, HttpServletResponse resp){
        logger.info("本机CA证书管理模块>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>导入CA证书");
        // Only non-empty uploads whose original filename ends in ".p7b" reach the service. The
        // match is case-sensitive, so ".P7B" is refused, and anything else returns
        // ILLEGAL_REQUEST_PARAMETER.
        if(null != certChain && !certChain.isEmpty() && certChain.getOriginalFilename().endsWith(".p7b")){
            try {
                // The whole upload is read into memory and passed to the service as bytes.
                Result result = localCaService.doImportCertChain(certChain.getBytes());
                // 记录审计日志
                StringBuilder content = new StringBuilder();
                int logResult;
                // Both audit texts carry the operator IP, SN and key algorithm from the
                // AuditSignBean rather than from the imported chain. Only the prefix differs
                // between them.
                if (!result.isSuccess()) {
                    logResult = AuditLogResultEnum.FAIL.id;
                    content.append("导入证书链失败,操作者IP=").append(bean.getIp() + ",证书SN=").append(bean.getSn())
                            .append(",密钥算法=").append(bean.getKeyAlg());
                } else {
                    logResult = AuditLogResultEnum.SUCCESS.id;
                    content.append("导入证书链成功,操作者IP=").append(bean.getIp() + ",证书SN=").append(bean.getSn())
                            .append(",密钥算法=").append(bean.getKeyAlg());
                }
                logger.info(content.toString());

                // As in the other handlers, a storage failure is logged and does not change the
                // reply.
                try {
                    boolean flag = auditLogService.saveAuditLog(AuditLogOperatorTypeEnum.CERT_IMPORT.type, content.toString(), logResult, bean.getSign());
                    if (!flag) {
                        logger.error("记录-导入证书链-审计日志失败");
                    }
                } catch (Exception e) {
                    logger.error("记录-导入证书链-审计日志失败", e);
                }


                if(!result.isSuccess()){
                    return result.getError().resp(resp);
                }else{
                    // A successful import restarts Tomcat within this request, in the same way as
                    // updateRootCert.
                    try {
                        // 重启服务
                        TomcatUtil.restart();
                    } catch (Exception e) {
                        logger.error("重启tomcat失败", e);
                        return ErrorEnum.REBOOT_SERVICE_FAIL.resp(resp);
                    }
                }
                // Returns the success flag of Result.success() once the restart call has returned.
                return Result.success().isSuccess();
            } catch (Exception e) {
                // IO errors from getBytes and any other exception from the service end here as
                // SERVER_INTERNAL_EXCEPTION.
                logger.error("导入证书链失败" , e);
                return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
            }
        }else {
            logger.debug("导入证书请求参数非法{}", certChain);
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
    }
}
