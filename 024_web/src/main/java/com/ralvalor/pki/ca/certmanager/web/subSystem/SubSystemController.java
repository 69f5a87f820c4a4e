/*
 * Exposes REST endpoints for CA subsystem certificates: a filtered list, issuing, revoking,
 * checking uploaded P10 requests and PEM public keys, and fetching the algorithm info used for
 * issuing. Issuing and revoking follow the same path. The service returns a Result, an audit text
 * is built from it and the request, and the text is saved with the signature from the
 * AuditSignBean. Then either the Result's info or its error response is returned. A failed audit
 * write is only logged and never changes the response. Failures are reported through
 * ErrorEnum.resp(resp), which writes the error onto the servlet response.
 */
package com.ralvalor.pki.ca.certmanager.web.subSystem;

import com.ralvalor.pki.auditlog.service.bean.AuditLogResultEnum;
import com.ralvalor.pki.auditlog.service.bean.ca.AuditLogOperatorTypeEnum;
import com.ralvalor.pki.auth.annotation.AuditSign;
import com.ralvalor.pki.auth.service.AuditLogService;
import com.ralvalor.pki.auth.service.bean.AuditSignBean;
import com.ralvalor.pki.ca.certmanager.service.racert.RaManagerCertService;
import com.ralvalor.pki.ca.certmanager.service.racert.bean.RevokeCertVO;
import com.ralvalor.pki.ca.certmanager.service.subsystem.SubSystemService;
import com.ralvalor.pki.ca.certmanager.service.subsystem.bean.SubSystemCertVO;
import com.ralvalor.pki.ca.certmanager.service.subsystem.bean.SubSystemVO;
import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.ca.util.gm.cert.CertUtil;
import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.enums.CertStatusEnum;
import com.ralvalor.pki.ca.core.enums.DeviceTypeEnum;
import com.ralvalor.pki.ca.core.util.CertUtils;
import com.ralvalor.pki.ca.securitymanager.service.vo.InitAlgInfoVO;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
public class SubSystemController {
    private Logger logger = LoggerFactory.getLogger(this.getClass());
    /**
     * Used by the list, issue and algorithm-info endpoints.
     */
    @Autowired
    private SubSystemService subSystemService;
    /**
     * Used only by the revoke endpoint, which delegates the revocation to this service.
     */
    @Autowired
    private RaManagerCertService raManagerCertService;
    /**
     * Records the audit entries for both issuing and revoking.
     */
    @Autowired
    private AuditLogService auditLogService;

    /**
     * 获取CA子系统列表
     * @param subSystemVO
     * @param resp
     * @return
     */
    @RequestMapping(value = "/v1/subSystem/cert/list", method = RequestMethod.GET)
    public Object getSubSystemList(SubSystemVO subSystemVO, HttpServletResponse resp) {
        logger.debug("收到获取CA子系统列表请求[{}]", subSystemVO);
        // A request passes only if the VO is non-null and each filter is either absent or known to
        // its enum. StringUtils.isBlank treats null as blank, so a status whose lookup returns
        // null or "" is rejected. For example, status null with a known device type passes, while
        // an unmatched status gives ILLEGAL_REQUEST_PARAMETER.
        if (null != subSystemVO &&
                (null == subSystemVO.getStatus() || !StringUtils.isBlank(CertStatusEnum.getCertStatus(subSystemVO.getStatus())))
                && (null == subSystemVO.getDeviceType() || !StringUtils.isBlank(DeviceTypeEnum.getDeviceType(subSystemVO.getDeviceType())))) {
            try {
                // The service result is returned as the body unchanged; any exception from the
                // query becomes SERVER_INTERNAL_EXCEPTION.
                return subSystemService.getSubSystemList(subSystemVO);
            } catch (Exception e) {
                logger.error("分页查询CA子系统数据失败", e);
                return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
            }
        } else {
            logger.debug("分页查询CA子系统列表时请求参数非法[{}]", subSystemVO);
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
    }

    /**
     * 签发CA子系统证书
     * @param subSystemCertVO
     * @param resp
     * @param bindingResult
     * @return
     */
    @AuditSign
    @RequestMapping(value = "/v1/ca/subSystem/cert", method = RequestMethod.POST)
    public Object issueSubSystemCert(@RequestBody @Valid SubSystemCertVO subSystemCertVO, BindingResult bindingResult, HttpServletResponse resp, AuditSignBean bean) {
        logger.info("收到CA子系统证书签发请求[{}]", subSystemCertVO);
        // Spring fills bindingResult only because it directly follows the @Valid parameter, so
        // validation errors arrive here instead of being thrown.
        if (bindingResult.hasErrors()) {
            logger.debug("签发CA子系统证书请求参数非法[{}]", subSystemCertVO);
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        try {
            // doIssueSubSystemCert returns Object. If it returned something other than a Result,
            // the cast would throw and the outer catch would answer SERVER_INTERNAL_EXCEPTION.
            Result result = (Result) subSystemService.doIssueSubSystemCert(subSystemCertVO);
            logger.info("CA子系统证书签发请求处理完成[{}]", result);

            //签发证书的话，记录审计日志
            StringBuffer content = new StringBuffer();
            int execResult;
            if (result.isSuccess()) {
                execResult = AuditLogResultEnum.SUCCESS.id;
                // Only the leading phrase differs between success and failure. The SN comes from
                // result.getAuditContent(), not from the request, and the device type is logged by
                // its enum name.
                content.append("CA子系统证书签发成功,证书DN=")
                        .append(subSystemCertVO.getDn())
                        .append(",证书SN=")
                        .append(result.getAuditContent())
                        .append(",证书类型=")
                        .append(DeviceTypeEnum.getDeviceType(subSystemCertVO.getDeviceType()));

            } else {
                execResult = AuditLogResultEnum.FAIL.id;
                content.append("CA子系统证书签发失败,证书DN=")
                        .append(subSystemCertVO.getDn())
                        .append(",证书SN=")
                        .append(result.getAuditContent())
                        .append(",证书类型=")
                        .append(DeviceTypeEnum.getDeviceType(subSystemCertVO.getDeviceType()));
            }
            logger.info(content.toString());
            try {
                // A false return or an exception from the audit service is only logged, so the
                // issuing result still reaches the caller.
                boolean falg = auditLogService.saveAuditLog(AuditLogOperatorTypeEnum.CERT_SIGN.type,
                        content.toString(), execResult, bean.getSign());
                if (!falg) {
                    logger.error("记录CA子系统证书签发审计日志失败");
                }
            } catch (Exception e) {
                logger.error("记录CA子系统证书签发审计日志失败", e);
            }
            // On failure the Result carries its own ErrorEnum, which writes the specific error
            // instead of a generic one.
            if (result.isSuccess()) {
                return result.getInfo();
            } else {
                return result.getError().resp(resp);
            }
        } catch (Exception e) {
            logger.error("签发CA子系统证书失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * 解析P10
     * @param resp
     * @param p10
     * @return
     */
    @RequestMapping(value = "/v1/cert/p10", method = RequestMethod.POST)
    public Object uploadP10(HttpServletResponse resp, @RequestParam("p10") MultipartFile p10) {
        // An empty upload is reported as MISSING_REQUIRED_PARAMETERS, whereas the PEM endpoint
        // reports ILLEGAL_REQUEST_PARAMETER for the same case.
        if (0 == p10.getSize()) {
            logger.debug("p10文件为空");
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        } else {
            BufferedReader br = null;
            InputStream in = null;
            try {
                in = p10.getInputStream();
                br = new BufferedReader(new InputStreamReader(in));
                // Any exception inside this inner block becomes P10_FORMAT_ERROR. Only failures in
                // opening the stream reach the outer catch and become SERVER_INTERNAL_EXCEPTION.
                try {
                    // 解析公钥以校验P10格式
                    CertUtil.getPublicKeyFromP10(new String(p10.getBytes()));
                    //获取p10,dn等数据，返回给前端
                    Map<String, Object> resultMap = new HashMap<String, Object>();
                    // The response holds the request text under "p10" and the subject DN read from
                    // it under "dn".
                    resultMap.put("p10", new String(p10.getBytes()));
                    resultMap.put("dn", CertUtil.getDnFromP10(new String(p10.getBytes())));
                    return resultMap;
                } catch (Exception e) {
                    logger.error("p10格式错误，解析公钥失败", e);
                    return ErrorEnum.P10_FORMAT_ERROR.resp(resp);
                }
            } catch (Exception e) {
                logger.error("解析P10失败", e);
                return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
            } finally {
                // Close failures are printed and swallowed, so they cannot replace the response
                // already chosen.
                if (null != in) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (null != br) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @RequestMapping(value = "/v1/cert/pem", method = RequestMethod.POST)
    public Object uploadPem(HttpServletResponse resp, @RequestParam("pem") MultipartFile pem){
        // An empty PEM file is rejected before any stream is opened.
        if (0 == pem.getSize()) {
            logger.debug("pem文件为空");
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }else{
            BufferedReader br = null;
            InputStream in = null;
            StringBuffer stringBuffer = new StringBuffer();
            String line = null;
            String subjectPublicKeyInfo = null;
            try {
                in = pem.getInputStream();
                br = new BufferedReader(new InputStreamReader(in));
                // Lines are joined without separators, so the header, base64 body and footer
                // become one continuous string. This joined form is what both the key check and
                // removePemTag receive.
                while((line = br.readLine()) !=null){
                    stringBuffer.append(line);
                }
                //获取SubjectPublicKeyInfo进行解析验证
                CertUtil.getPublicKeyBySubjectKeyInfo(Constants.BASE_ALG_TYPE, stringBuffer.toString());
                //去掉pem内容中的头部和尾部
                subjectPublicKeyInfo = CertUtils.removePemTag(stringBuffer.toString());
                logger.debug("pem解析结果：" + subjectPublicKeyInfo);
                Map<String,Object> resultMap  = new HashMap<>();
                resultMap.put("subjectPublicKeyInfo",subjectPublicKeyInfo);
                return resultMap;
            } catch (Exception e) {
                // The failure log includes the full uploaded text to help diagnose a rejected key.
                logger.error(String.format("加密公钥格式错误，解析公钥失败%s", stringBuffer.toString()), e);
                return ErrorEnum.PEM_FORMAT_ERROR.resp(resp);
            }finally {
                if(null != br){
                    try{
                        br.close();
                    }catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if(null != in){
                    try{
                        in.close();
                    }catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 获取证书签发算法基本信息
     * @param resp
     * @return
     */
    @RequestMapping(value = "/v1/cert/issue/algInfo/{type}", method = RequestMethod.GET)
    public Object getCertIssueAlgInfo(HttpServletResponse resp, @PathVariable Integer type) {
        // The type path value is passed to the service without checks; any exception there becomes
        // SERVER_INTERNAL_EXCEPTION.
        logger.info("收到获取证书签发时算法基本信息请求[{}]", type);
        try {
            InitAlgInfoVO initAlgInfoVO = subSystemService.getCertIssueAlgInfo(type);
            logger.info("获取证书签发时算法基本信息请求处理成功[{}]", initAlgInfoVO);
            return initAlgInfoVO;
        } catch (Exception e) {
            logger.error("获取证书签发时算法信息失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * 撤销CA子系统证书
     * @param resp
     * @param revokeCertVO
     * @return
     */
    @AuditSign
    @RequestMapping(value = "/v1/ca/subSystem/cert", method = RequestMethod.DELETE)
    public Object deleteRaAdminCert(HttpServletResponse resp, @RequestBody RevokeCertVO revokeCertVO, AuditSignBean bean) {
        logger.info("收到CA子系统证书撤销请求[{}]", revokeCertVO);
        // Preconditions: the serial number must be non-blank and alg and revokeReason non-null.
        // revokeNote is optional, and StringBuffer appends a null note as the text "null" in the
        // audit entry.
        if (StringUtils.isBlank(revokeCertVO.getSn()) || null == revokeCertVO.getAlg() || null == revokeCertVO.getRevokeReason()) {
            logger.debug("撤销证书出现非法参数[{}]", revokeCertVO);
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        } else {
            try {
                // The revocation result must come from this call before the audit text can be
                // built, since the DN is taken from it.
                Result result = raManagerCertService.deleteRaManagerCert(revokeCertVO);
                logger.info("CA子系统证书撤销请求处理完成[{}]", result);
                //撤销证书，记录审计日志
                StringBuffer content = new StringBuffer();
                int execResult;
                if (result.isSuccess()) {
                    execResult = AuditLogResultEnum.SUCCESS.id;
                    // Here the DN comes from result.getAuditContent() and the SN from the request,
                    // the reverse of the issuing audit text.
                    content.append("撤销CA子系统证书成功,证书DN=")
                            .append(result.getAuditContent())
                            .append(",证书SN=").append(revokeCertVO.getSn())
                            .append(",撤销原因=")
                            .append(revokeCertVO.getRevokeReason())
                            .append(",撤销理由=")
                            .append(revokeCertVO.getRevokeNote());

                } else {
                    execResult = AuditLogResultEnum.FAIL.id;
                    content.append("撤销CA子系统证书失败,证书DN=")
                            .append(result.getAuditContent())
                            .append(",证书SN=").append(revokeCertVO.getSn())
                            .append(",撤销原因=")
                            .append(revokeCertVO.getRevokeReason())
                            .append(",撤销理由=")
                            .append(revokeCertVO.getRevokeNote());
                }
                logger.info(content.toString());
                try {
                    // Logged as CERT_REVOKED. As with issuing, an audit failure is only logged and
                    // the revocation result is still returned.
                    boolean falg = auditLogService.saveAuditLog(AuditLogOperatorTypeEnum.CERT_REVOKED.type, content.toString(), execResult, bean.getSign());
                    if (!falg) {
                        logger.error("记录撤销CA子系统证书审计日志失败");
                    }
                } catch (Exception e) {
                    logger.error("记录撤销CA子系统证书审计日志失败", e);
                }
                if (result.isSuccess()) {
                    return result.getInfo();
                } else {
                    return result.getError().resp(resp);
                }
            } catch (Exception e) {
                // Catches failures of the revocation call itself, or of building the audit text,
                // and answers SERVER_INTERNAL_EXCEPTION.
                logger.error("签发RA管理员证书失败", e);
                return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
            }
        }
    }
}
