/*
 * Exposes the REST endpoints that read, test and save the CA's initial settings: directory servers
 * (LDAP and HTTP file), OCSP, the HSM, the KM service, the choice of KM system, and license files.
 * Each handler checks its parameters, calls SystemConfigService, HsmManager, ConfigFileService or
 * LicenseService, and turns the returned Result into either its info payload or the error's
 * resp(resp) output. Handlers marked @AuditSign also write a SYSTEM_CONFIG_UPDATE audit record
 * with the caller's sign. That record is written after the operation and before any error return,
 * so failed attempts are recorded as well. KM import, KM update and the KM-system save and test
 * all read a temporary KM configuration from ConfigFileService and stop early when it is missing.
 */
package com.ralvalor.pki.ca.securitymanager.web;

import com.ralvalor.pki.auditlog.service.bean.AuditLogResultEnum;
import com.ralvalor.pki.auditlog.service.bean.ca.AuditLogOperatorTypeEnum;
import com.ralvalor.pki.auth.annotation.AuditSign;
import com.ralvalor.pki.auth.service.AuditLogService;
import com.ralvalor.pki.auth.service.bean.AuditSignBean;
import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.configBasic.bean.HsmCertNameBean;
import com.ralvalor.pki.ca.core.configBasic.bean.KmConfigBean;
import com.ralvalor.pki.ca.core.enums.HsmInfoEnum;
import com.ralvalor.pki.ca.core.exception.ServiceException;
import com.ralvalor.pki.ca.core.util.CertUtils;
import com.ralvalor.pki.ca.core.vo.P10VO;
import com.ralvalor.pki.ca.hsm.manager.HsmManager;
import com.ralvalor.pki.ca.manager.core.configfile.ConfigFileService;
import com.ralvalor.pki.ca.manager.core.license.LicenseService;
import com.ralvalor.pki.ca.securitymanager.service.init.SystemConfigService;
import com.ralvalor.pki.ca.securitymanager.service.vo.CreateP10VO;
import com.ralvalor.pki.ca.securitymanager.service.vo.DirServerConfigVO;
import com.ralvalor.pki.ca.securitymanager.service.vo.OcspConfigVO;

import java.io.FileInputStream;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 初始化配置
 *
 */
@RestController
public class SystemConfigController {

    /**
     * Logger named after the runtime class. Debug lines record rejected parameters, info lines
     * repeat each audit text, and error lines record exceptions and failed audit writes.
     */
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Backs the directory-server, OCSP and KM endpoints. Every handler unwraps its Result the same
     * way: info on success, the error's resp(resp) otherwise.
     */
    @Autowired
    private SystemConfigService systemConfigService;

    /**
     * HSM operations. testHsmConfig is called by the test endpoint, testAndSaveHsmConfig by the
     * update endpoint, and getHsmConfig by the read endpoint.
     */
    @Autowired
    private HsmManager hsmService;

    /**
     * Writes audit records. Every call here passes the SYSTEM_CONFIG_UPDATE type, a SUCCESS or
     * FAIL id, the text and the caller's sign; a false return or an exception is only logged.
     */
    @Autowired
    private AuditLogService auditLogService;


    /**
     * Parses or stores uploaded license files. Its upload Result also carries the audit text that
     * uploadLicenseInfo records.
     */
    @Autowired
    private LicenseService licenseService;

    /**
     * 配置文件服务
     */
    @Autowired
    private ConfigFileService configFileService;

    /**
     * 获取基本配置信息
     * @return
     */
    @RequestMapping(value = "/v1/config/base",method = RequestMethod.GET)
    public Object getBaseConfig(HttpServletResponse resp){
        try {
            // On success the info object becomes the body. A failed Result maps to its error
            // response, and any exception maps to SERVER_INTERNAL_EXCEPTION; every read handler
            // below follows this pattern.
            Result result = systemConfigService.getBaseConfig();
            if(!result.isSuccess()){
                return result.getError().resp(resp);
            }
            return result.getInfo();
        } catch (Exception e) {
            logger.error("获取基本配置信息出现异常",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * 配置ldap
     * @return
     */
    @AuditSign
    @RequestMapping(value = "/v1/config/ldap",method = RequestMethod.POST)
    public Object saveLdapConfig(HttpServletResponse resp,@RequestBody DirServerConfigVO dirServerConfigVo,AuditSignBean bean){
        //参数校验
        if(StringUtils.isBlank(dirServerConfigVo.getMasterURL())||StringUtils.isBlank(dirServerConfigVo.getSlaveURL())){
            // Both URLs must be non-blank, so a slave URL of only spaces is rejected here. This
            // happens before any service call, so no audit record is written for it.
            logger.debug("保存ldap配置信息出现空参数："+dirServerConfigVo);
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }
        StringBuffer content = new StringBuffer();
        try {
            // The same VO type and the same service call also serve saveHttpConfig. The difference
            // between the two handlers is which fields were checked: here the master and slave
            // URLs.
            Result result = systemConfigService.saveDirServerConfig(dirServerConfigVo);
            int execResult;
            // The audit text differs only in its success or failure prefix. Both variants carry
            // the two URLs, so a failed attempt can still be traced.
            if(result.isSuccess()){
                execResult = (AuditLogResultEnum.SUCCESS).id;
                content.append("LDAP服务器配置成功,主目录服务器URL=").append(dirServerConfigVo.getMasterURL()).append(",从目录服务器URL=").append(dirServerConfigVo.getSlaveURL());
            }else{
                execResult = (AuditLogResultEnum.FAIL).id;
                content.append("LDAP服务器配置失败,主目录服务器URL=").append(dirServerConfigVo.getMasterURL()).append(",从目录服务器URL=").append(dirServerConfigVo.getSlaveURL());
            }
            logger.info(content.toString());
            // The audit write has its own try, so a logging failure never changes the HTTP
            // outcome. It runs before the error return, so failed saves are audited too.
            try{
                boolean flag = auditLogService.saveAuditLog((AuditLogOperatorTypeEnum.SYSTEM_CONFIG_UPDATE).type,content.toString(),execResult,bean.getSign());
                if(!flag){
                    logger.error("记录LDAP服务器配置审计日志失败");
                }
            }catch(Exception e){
                logger.error("记录LDAP服务器配置审计日志失败",e);
            }
            // A service failure is reported only after auditing. A thrown exception skips the
            // audit and lands in the outer catch.
            if(!result.isSuccess()){
                return result.getError().resp(resp);
            }
            return Result.success();
        } catch (Exception e) {
            logger.error("保存ldap配置信息出现异常",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * 测试Ldap配置连同性
     * @return
     */
    @RequestMapping(value = "/v1/config/ldap/status",method = RequestMethod.POST)
    public Object testLdapConfig (HttpServletResponse resp,@RequestBody DirServerConfigVO dirServerConfigVo){
        //参数校验
        if(StringUtils.isBlank(dirServerConfigVo.getMasterURL())){
            // A connectivity test needs only the master URL, while the save also needs the slave
            // URL. Nothing is audited for a test.
            logger.debug("测试ldap配置连通性出现空参数："+dirServerConfigVo);
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }
        try {
            // A good test returns a bare success, and any info the Result carries is discarded.
            Result result = systemConfigService.testDirServerConfig(dirServerConfigVo);
            if(!result.isSuccess()){
                return result.getError().resp(resp);
            }
            return Result.success();
        } catch (Exception e) {
            logger.error("测试ldap配置连通性出现异常",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * 保存外网http文件服务器配置
     * @return
     */
    @AuditSign
    @RequestMapping(value = "/v1/config/http",method = RequestMethod.POST)
    public Object saveHttpConfig(HttpServletResponse resp,@RequestBody DirServerConfigVO dirServerConfigVo,AuditSignBean bean){
        //参数校验
        if(StringUtils.isAnyBlank((dirServerConfigVo.getExtranetHttpURL())
                ,(dirServerConfigVo.getLocalURL()))){
            // StringUtils.isAnyBlank rejects the request if either the external URL or the local
            // path is null, empty or whitespace.
            logger.debug("保存Http目录服务配置信息出现空参数："+dirServerConfigVo);
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }
        StringBuffer content = new StringBuffer();
        try {
            // Same save call as the LDAP handler. Here the audit text records the local path and
            // the external address instead of the two directory URLs.
            Result result = systemConfigService.saveDirServerConfig(dirServerConfigVo);
            int execResult;
            if(result.isSuccess()){
                execResult = (AuditLogResultEnum.SUCCESS).id;
                content.append("http目录服务配置成功,本地文件路径=").append(dirServerConfigVo.getLocalURL()).append(",外网访问地址=").append(dirServerConfigVo.getExtranetHttpURL());
            }else{
                execResult = (AuditLogResultEnum.FAIL).id;
                content.append("http目录服务配置失败,本地文件路径=").append(dirServerConfigVo.getLocalURL()).append(",外网访问地址=").append(dirServerConfigVo.getExtranetHttpURL());
            }
            logger.info(content.toString());
            try {
                // A failed audit write is only logged; the client still receives the outcome of
                // the save.
                boolean flag = auditLogService.saveAuditLog((AuditLogOperatorTypeEnum.SYSTEM_CONFIG_UPDATE).type,content.toString(),execResult,bean.getSign());
                if(!flag){
                    logger.error("记录Http目录服务配置审计日志失败");
                }
            } catch (Exception e) {
                logger.error("记录Http目录服务配置审计日志失败",e);
            }
            // Save errors surface after the audit record, mirroring the LDAP handler.
            if(!result.isSuccess()){
                return result.getError().resp(resp);
            }
            return Result.success();
        } catch (Exception e) {
            logger.error("保存Http目录服务配置信息出现异常",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * 获取目录服务器配置信息
     * @return
     */
    @RequestMapping(value = "/v1/config/dirserver",method = RequestMethod.GET)
    public Object getDirServerConfig(HttpServletResponse resp){
        try {
            // Read path for directory-server settings, unwrapped the same way as getBaseConfig.
            Result result = systemConfigService.getDirServerConfig();
            if(!result.isSuccess()){
                return result.getError().resp(resp);
            }
            return result.getInfo();
        } catch (Exception e) {
            logger.error("获取目录服务配置信息出现异常",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * 配置ocsp
     * @return
     */
    @AuditSign
    @RequestMapping(value = "/v1/config/ocsp",method = RequestMethod.POST)
    public Object saveConfigOcsp(HttpServletResponse resp,@RequestBody OcspConfigVO ocspConfigVO,AuditSignBean bean){
        //参数校验
        if(StringUtils.isBlank(ocspConfigVO.getInterURL())||StringUtils.isBlank(ocspConfigVO.getNetworkURL())){
            // Both the internal and external URLs are required. If either is blank,
            // MISSING_REQUIRED_PARAMETERS is returned before saveOcspConfig runs.
            logger.debug("保存ocsp配置信息出现空参数："+ocspConfigVO);
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }
        try {
            // Here the audit buffer is created after the save call. Its text records both URLs
            // behind a success or failure prefix.
            Result result = systemConfigService.saveOcspConfig(ocspConfigVO);
            StringBuffer content = new StringBuffer();
            int execResult;
            if(result.isSuccess()){
                execResult = (AuditLogResultEnum.SUCCESS).id;
                content.append("OCSP服务器配置成功,内网访问URL=").append(ocspConfigVO.getInterURL()).append(",外网访问URL=").append(ocspConfigVO.getNetworkURL());
            }else{
                execResult = (AuditLogResultEnum.FAIL).id;
                content.append("OCSP服务器配置失败,内网访问URL=").append(ocspConfigVO.getInterURL()).append(",外网访问URL=").append(ocspConfigVO.getNetworkURL());
            }
            logger.info(content.toString());
            // As in the directory handlers, an audit failure is logged and never changes the
            // response.
            try {
                boolean falg = auditLogService.saveAuditLog((AuditLogOperatorTypeEnum.SYSTEM_CONFIG_UPDATE).type,content.toString(),execResult,bean.getSign());
                if(!falg){
                    logger.error("记录OCSP服务器配置审计日志失败");
                }
            } catch (Exception e) {
                logger.error("记录OCSP服务器配置审计日志失败",e);
            }
            // The error is returned only once the FAIL record has been attempted.
            if(!result.isSuccess()){
                return result.getError().resp(resp);
            }
            return Result.success();
        } catch (Exception e) {
            logger.error("保存ocsp配置信息出现异常",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * 测试ocsp配置连同性
     * @return
     */
    @RequestMapping(value = "/v1/config/ocsp/status",method = RequestMethod.POST)
    public Object testConfigOcsp (HttpServletResponse resp,@RequestBody OcspConfigVO ocspConfigVO,AuditSignBean bean){
        //参数校验
        if(StringUtils.isBlank(ocspConfigVO.getInterURL())){
            // A test checks only the internal URL, and nothing is audited.
            logger.debug("测试ocsp配置连通性出现空参数："+ocspConfigVO);
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }
        try {
            // A successful test returns a bare success; any info in the Result is not passed on.
            Result result = systemConfigService.testOcspConfig(ocspConfigVO);
            if(!result.isSuccess()){
                return result.getError().resp(resp);
            }
            return Result.success();
        } catch (Exception e) {
            logger.error("测试ocsp配置连通性出现异常",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * 获取ocsp配置信息
     * @return
     */
    @RequestMapping(value = "/v1/config/ocsp",method = RequestMethod.GET)
    public Object getOcspConfig(HttpServletResponse resp){
        try {
            // Reads the stored OCSP settings and unwraps the Result as the other read handlers do.
            Result result = systemConfigService.getOcspConfig();
            if(!result.isSuccess()){
                return result.getError().resp(resp);
            }
            return result.getInfo();
        } catch (Exception e) {
            logger.error("保存ldap配置信息出现异常",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * 测试密码机连通性
     * @return
     */
    @RequestMapping(value = "/v1/config/hsm/status",method = RequestMethod.POST)
    public Object testConfigHsmConnect(HttpServletResponse resp,
                                   @RequestParam("hsmType")Integer hsmType,
                                   @RequestParam("ip")String ip,
                                   @RequestParam("port")Integer port,
                                   @RequestParam(value = "signCert",required = false)MultipartFile signCert,
                                   @RequestParam(value = "signCertPwd",required = false)String signCertPwd,
                                   @RequestParam(value = "encCert",required = false)MultipartFile encCert,
                                   @RequestParam(value = "encCertPwd",required = false)String encCertPwd,
                                   @RequestParam(value = "hsmCaChain",required = false)MultipartFile hsmCaChain,
                                   @RequestParam(value = "accessPwd",required = false)String accessPwd){
        //参数校验
        if(null == hsmType){
            // hsmType decides which parameters are mandatory, so a missing type is rejected before
            // the type comparison.
            logger.debug("配置密码机类型出现空参数");
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }
        // The certificate-password type needs ip, port, signCertPwd and encCertPwd, while its
        // certificate files stay optional. For example, this type with a blank encCertPwd is
        // rejected.
        if(HsmInfoEnum.XDJA_HSM.getHsmType().intValue() == hsmType){
            if(StringUtils.isBlank(ip)||null==port||StringUtils.isBlank(encCertPwd)||StringUtils.isBlank(signCertPwd)){
                logger.debug("配置密码机出现空参数");
                return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
            }
        }else if(HsmInfoEnum.SWXA_HSM.getHsmType().intValue() == hsmType) {
            // The other supported type needs ip, port and accessPwd. Any certificate files and
            // their passwords are ignored for it.
            if(StringUtils.isBlank(ip)||null==port||StringUtils.isBlank(accessPwd)){
                logger.debug("配置三未信安密码机出现空参数");
                return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
            }
        }else{
            // Any other hsmType value is reported as MISSING_REQUIRED_PARAMETERS, not as an
            // illegal parameter.
            logger.debug("配置密码机类型异常");
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }

        try {
            // A stream stays null when its file was not uploaded, and that null is passed on to
            // testHsmConfig in its place.
            FileInputStream inputSign = null;
            FileInputStream inputEnc = null;
            FileInputStream inputCertChain = null;
            Result result;
            if(HsmInfoEnum.XDJA_HSM.getHsmType().intValue() == hsmType){
                HsmCertNameBean hsmCertNameBean = new HsmCertNameBean(hsmType,ip,port,signCertPwd,encCertPwd);
                try{
                    // An absent part and a zero-byte part are handled alike: no certificate name
                    // is set and the stream stays null.
                    if(null!=signCert&&0!=signCert.getSize()){
                        hsmCertNameBean.setSignCert(CertUtils.getNameByPath(signCert.getOriginalFilename()));
                        inputSign = (FileInputStream)signCert.getInputStream();
                    }
                    if(null!=encCert&&0!=encCert.getSize()){
                        hsmCertNameBean.setEncCert(CertUtils.getNameByPath(encCert.getOriginalFilename()));
                        inputEnc = (FileInputStream)encCert.getInputStream();
                    }
                    if(null!=hsmCaChain&&0!=hsmCaChain.getSize()){
                        hsmCertNameBean.setHsmCaChain(CertUtils.getNameByPath(hsmCaChain.getOriginalFilename()));
                        inputCertChain = (FileInputStream)hsmCaChain.getInputStream();
                    }
                }catch(Exception e){
                    // Any failure while opening an upload stream is wrapped in ServiceException.
                    // The outer catch then maps it to SERVER_INTERNAL_EXCEPTION.
                    throw new ServiceException("证书文件流异常",e);
                }
                // testHsmConfig only checks the connection with these values. Storing them happens
                // through updateConfigHsm.
                result = hsmService.testHsmConfig(hsmCertNameBean,inputSign,inputEnc,inputCertChain);
            }else if(HsmInfoEnum.SWXA_HSM.getHsmType().intValue() == hsmType){
                // This type is built from the access password alone and tested without certificate
                // streams.
                HsmCertNameBean hsmCertNameBean = new HsmCertNameBean(hsmType,ip,port,accessPwd);
                result = hsmService.testHsmConfig(hsmCertNameBean,null,null,null);
            }else{
              logger.debug("配置密码机类型异常");
              return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
            }

            // A failed test maps to its error response; a good one returns a bare success.
            if(!result.isSuccess()){
                return result.getError().resp(resp);
            }
            return Result.success();
        } catch (Exception e) {
            logger.error("测试密码机连通性出现异常",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * 配置密码机
     * @return
     */
    @AuditSign
    @RequestMapping(value = "/v1/config/hsm",method = RequestMethod.POST)
    public Object updateConfigHsm(HttpServletResponse resp,
                               @RequestParam("hsmType")Integer hsmType,
                               @RequestParam("ip")String ip,
                               @RequestParam("port")Integer port,
                               @RequestParam(value = "signCert",required = false)MultipartFile signCert,
                               @RequestParam(value = "signCertPwd",required = false)String signCertPwd,
                               @RequestParam(value = "encCert",required = false)MultipartFile encCert,
                               @RequestParam(value = "encCertPwd",required = false)String encCertPwd,
                               @RequestParam(value = "hsmCaChain",required = false)MultipartFile hsmCaChain,
                               @RequestParam(value = "accessPwd",required = false)String accessPwd,
                               AuditSignBean bean){
        //参数校验
        if(null == hsmType){
            logger.debug("配置密码机类型出现空参数");
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }
        // Same per-type parameter rules as the test endpoint, so a request that passes one check
        // passes the other.
        if(HsmInfoEnum.XDJA_HSM.getHsmType().intValue() == hsmType){
            if(StringUtils.isBlank(ip)||null==port||StringUtils.isBlank(encCertPwd)||StringUtils.isBlank(signCertPwd)){
                logger.debug("配置Acme服务器密码机出现空参数");
                return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
            }
        }else if(HsmInfoEnum.SWXA_HSM.getHsmType().intValue() == hsmType) {
            if(StringUtils.isBlank(ip)||null==port||StringUtils.isBlank(accessPwd)){
                logger.debug("配置三未信安密码机出现空参数");
                return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
            }
        }else{
            logger.debug("配置密码机类型异常");
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }
        FileInputStream inputSign = null;
        FileInputStream inputEnc = null;
        FileInputStream inputCertChain = null;
        try {
            StringBuffer content = new StringBuffer();
            Result result;
            int execResult;
            // Unlike the test handler, errors while opening streams are not wrapped here. They go
            // straight to the outer catch and so also skip the audit.
            if(HsmInfoEnum.XDJA_HSM.getHsmType().intValue() == hsmType){
                HsmCertNameBean hsmCertNameBean = new HsmCertNameBean(hsmType,ip,port,signCertPwd,encCertPwd);
                if(null!=signCert&&0!=signCert.getSize()){
                    inputSign = (FileInputStream)signCert.getInputStream();
                    hsmCertNameBean.setSignCert(CertUtils.getNameByPath(signCert.getOriginalFilename()));
                }
                if(null!=encCert&&0!=encCert.getSize()){
                    inputEnc = (FileInputStream)encCert.getInputStream();
                    hsmCertNameBean.setEncCert(CertUtils.getNameByPath(encCert.getOriginalFilename()));
                }
                if(null!=hsmCaChain&&0!=hsmCaChain.getSize()){
                    inputCertChain = (FileInputStream)hsmCaChain.getInputStream();
                    hsmCertNameBean.setHsmCaChain(CertUtils.getNameByPath(hsmCaChain.getOriginalFilename()));
                }
                // testAndSaveHsmConfig tests before storing. A failed Result still produces a FAIL
                // audit record below.
                result = hsmService.testAndSaveHsmConfig(hsmCertNameBean,inputSign,inputEnc,inputCertChain);
                //口令不写入日志
                if(result.isSuccess()){
                    execResult = (AuditLogResultEnum.SUCCESS).id;
                    content.append("更新密码机配置成功,ip:").append(ip).append(",port:").append(port).append(",signCertPwd:").append("******").append(",encCertPwd").append("******");
                }else{
                    execResult = (AuditLogResultEnum.FAIL).id;
                    content.append("更新密码机配置失败,ip:").append(ip).append(",port:").append(port).append(",signCertPwd:").append("******").append(",encCertPwd").append("******");
                }
            }else if(HsmInfoEnum.SWXA_HSM.getHsmType().intValue() == hsmType){
                HsmCertNameBean hsmCertNameBean = new HsmCertNameBean(hsmType,ip,port,accessPwd);
                result = hsmService.testAndSaveHsmConfig(hsmCertNameBean,null,null,null);
                if(result.isSuccess()){
                    execResult = (AuditLogResultEnum.SUCCESS).id;
                    // For the access-password type the audit text holds ip, port and the masked
                    // accessPwd.
                    content.append("更新密码机配置成功,ip:").append(ip).append(",port:").append(port).append(",accessPwd:").append("******");
                }else{
                    execResult = (AuditLogResultEnum.FAIL).id;
                    content.append("更新密码机配置失败,ip:").append(ip).append(",port:").append(port).append(",accessPwd:").append("******");
                }
            }else{
                logger.debug("配置密码机类型异常");
                return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
            }
            // The same text goes to the info log and to the audit record.
            logger.info(content.toString());
            try {
                // The audit write is isolated in its own try, so an exception here cannot turn a
                // successful save into an error response.
                boolean falg = auditLogService.saveAuditLog((AuditLogOperatorTypeEnum.SYSTEM_CONFIG_UPDATE).type,content.toString(),execResult,bean.getSign());
                if(!falg){
                    logger.error("更新密码机配置审计日志失败");
                }
            } catch (Exception e) {
                logger.error("更新密码机配置审计日志失败",e);
            }
            // On success the method returns null, which a @RestController writes as an empty body.
            if(!result.isSuccess()){
                return result.getError().resp(resp);
            }
            return null;
        } catch (Exception e) {
            logger.error("保存密码机配置出现异常",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * 展示密码机配置信息
     * @return
     */
    @RequestMapping(value = "/v1/config/hsm",method = RequestMethod.GET)
    public Object getConfigHsm(HttpServletResponse resp){
        try {
            // HSM settings are read from HsmManager, not from SystemConfigService.
            Result result = hsmService.getHsmConfig();
            if(!result.isSuccess()){
                return result.getError().resp(resp);
            }
            return result.getInfo();
        } catch (Exception e) {
            logger.error("更新密码机配置出现异常",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * 导入KM配置
     * @param ip
     * @param port
     * @return
     */
    @RequestMapping(value = "/v1/config/km",method = RequestMethod.POST)
    public Object saveConfigKm(HttpServletResponse resp,@RequestParam("kmCaCert")MultipartFile kmCaCert,@RequestParam("kmCommCert")MultipartFile kmCommCert, @RequestParam("ip")String ip,@RequestParam("port")Integer port){
        //参数校验
        if(StringUtils.isBlank(ip)||null==port){
            // The bindings already require both certificate parts, ip and port. This check
            // additionally rejects a blank ip, such as one made only of spaces.
            logger.debug("保存KM配置出现空参数");
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }
        try {
            // The temporary KM config is loaded and then changed in place with the new names, ip
            // and port before being handed to importKmConfig.
            KmConfigBean tmpKmConfigBean = configFileService.getTmpKmConfig();
            // Import and update both need the temporary KM configuration genKmP10 left, holding a
            // non-blank private key PIN where genKmP10 keeps one (XDJA HSM only). Without it nothing
            // is changed, and PUBLIC_KEY_IS_NOT_MATCH_ERROR is returned as the body object.
            if(null==tmpKmConfigBean||(Constants.CRYPT_DEVICE_TYPE.intValue()==Constants.CRYPT_DEVICE_XDJA_HSM.intValue()&&StringUtils.isBlank(tmpKmConfigBean.getPrivateKeyPin()))){
                logger.error("证书对应密钥不存在");
                return Result.failure(ErrorEnum.PUBLIC_KEY_IS_NOT_MATCH_ERROR);
            }
            //设置配置文件中KM的配置信息
            tmpKmConfigBean.setKmCommCertName(CertUtils.getNameByPath(kmCommCert.getOriginalFilename()));
            // On import both certificate names are overwritten, each derived by
            // CertUtils.getNameByPath from the client's original file name.
            tmpKmConfigBean.setKmCaCertName(CertUtils.getNameByPath(kmCaCert.getOriginalFilename()));
            // ip and port from the request replace whatever the temporary config held.
            tmpKmConfigBean.setIp(ip);
            tmpKmConfigBean.setPort(port);
            //获取证书文件流
            FileInputStream kmCa = (FileInputStream)kmCaCert.getInputStream();
            FileInputStream kmComm = (FileInputStream)kmCommCert.getInputStream();
            // Both uploads are required here, so both streams come from the request. This endpoint
            // writes no audit record.
            Result result  = systemConfigService.importKmConfig(kmCa,kmComm,tmpKmConfigBean);
            if(!result.isSuccess()){
                return result.getError().resp(resp);
            }
            // The info from importKmConfig becomes the response body.
            return  result.getInfo();
        } catch (Exception e) {
            logger.error("更新密码机配置出现异常",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }



    /**
     * 更新KM配置
     * @param ip
     * @param port
     * @return
     */
    @AuditSign
    @RequestMapping(value = "/v1/config/km/update",method = RequestMethod.POST)
    public Object updateConfigKm(HttpServletResponse resp,@RequestParam(value = "kmCaCert",required = false)MultipartFile kmCaCert,@RequestParam(value = "kmCommCert",required = false)MultipartFile kmCommCert, @RequestParam("ip")String ip,@RequestParam("port")Integer port,AuditSignBean bean){
        //参数校验
        if(StringUtils.isBlank(ip)||null==port){
            logger.debug("保存KM配置出现空参数");
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }
        try {
            FileInputStream kmCa = null;
            FileInputStream kmComm = null;
            KmConfigBean tmpKmConfigBean = configFileService.getTmpKmConfig();
            if(null==tmpKmConfigBean||(Constants.CRYPT_DEVICE_TYPE.intValue()==Constants.CRYPT_DEVICE_XDJA_HSM.intValue()&&StringUtils.isBlank(tmpKmConfigBean.getPrivateKeyPin()))){
                logger.error("证书对应密钥不存在");
                return Result.failure(ErrorEnum.PUBLIC_KEY_IS_NOT_MATCH_ERROR);
            }
            // Each certificate is optional. Only a non-empty upload replaces its name and supplies
            // a stream, so a request with only a new kmCommCert passes kmCa as null.
            if(null!=kmCaCert&&0!=kmCaCert.getSize()){
                //获取配置文件中的KM证书名称
                tmpKmConfigBean.setKmCaCertName(CertUtils.getNameByPath(kmCaCert.getOriginalFilename()));
                //获取证书文件流
                kmCa = (FileInputStream)kmCaCert.getInputStream();
            }
            if(null!=kmCommCert&&0!=kmCommCert.getSize()){
                //获取证书文件流
                kmComm = (FileInputStream)kmCommCert.getInputStream();
                //获取配置文件中的KM证书名称
                tmpKmConfigBean.setKmCommCertName(CertUtils.getNameByPath(kmCommCert.getOriginalFilename()));
            }
            //设置配置文件中KM的配置信息
            tmpKmConfigBean.setIp(ip);
            tmpKmConfigBean.setPort(port);
            // importKmConfig is shared with the import endpoint. Here ip and port are always
            // replaced, but certificates only when they are uploaded.
            Result result  = systemConfigService.importKmConfig(kmCa,kmComm,tmpKmConfigBean);
            StringBuffer content = new StringBuffer();
            int execResult;
            // The audit text records only ip and port, not the certificate names.
            if(result.isSuccess()){
                execResult = (AuditLogResultEnum.SUCCESS).id;
                content.append("更新密管系统配置成功,ip:").append(ip).append(",port:").append(port);
            }else{
                execResult = (AuditLogResultEnum.FAIL).id;
                content.append("更新密管系统配置失败,ip:").append(ip).append(",port:").append(port);
            }
            logger.info(content.toString());
            try {
                boolean falg = auditLogService.saveAuditLog((AuditLogOperatorTypeEnum.SYSTEM_CONFIG_UPDATE).type,content.toString(),execResult,bean.getSign());
                if(!falg){
                    logger.error("更新密管系统配置审计日志失败");
                }
            }catch(Exception e){
                logger.error("更新密管系统配置审计日志失败",e);
            }
            // A failed update is returned only after its FAIL audit attempt.
            if(!result.isSuccess()){
                return result.getError().resp(resp);
            }
            return  result.getInfo();
        } catch (Exception e) {
            logger.error("更新密管系统配置出现异常",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * 展示km配置信息
     * @return
     */
    @RequestMapping(value = "/v1/config/km",method = RequestMethod.GET)
    public Object getConfigKm(HttpServletResponse resp){
        try {
            // Reads the KM settings through SystemConfigService and unwraps them like the other
            // read handlers.
            Result result = systemConfigService.getKmConfig();
            if(!result.isSuccess()){
                return result.getError().resp(resp);
            }
            return result.getInfo();
        } catch (Exception e) {
            logger.error("获取KM配置出现异常",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * 测试km连通性
     * @param map
     * @return
     */
    @RequestMapping(value = "/v1/config/km/test",method = RequestMethod.POST)
    public Object testConfigKm(HttpServletResponse resp,@RequestBody Map<String,Object> map){
        //参数校验
        String ip = null;
        // The body is a free-form map. ip is read with toString, so any non-null JSON value is
        // accepted as the ip.
        Integer port = null;
        // A missing map, ip or port gives MISSING_REQUIRED_PARAMETERS. A port that is present but
        // not numeric gives ILLEGAL_REQUEST_PARAMETER instead.
        if(null==map||null==map.get("ip")||null==map.get("port")){
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }else{
            ip = map.get("ip").toString();
            try {
                // Parsing goes through toString. JSON 8080 and "8080" both yield 8080, while
                // 8080.5 becomes "8080.5" and fails, as does "abc"; no range is checked.
                port = Integer.valueOf(map.get("port").toString());
            } catch (NumberFormatException e) {
                logger.debug("测试KM连通性端口参数非法");
                return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
            }
        }
        try {
            // Only ip and port are tested. Unlike the other KM endpoints, this one needs no
            // temporary KM config.
            Result result = systemConfigService.testKmConfig(ip,port);
            if(!result.isSuccess()){
                return result.getError().resp(resp);
            }
            return result.getInfo();
        } catch (Exception e) {
            logger.error("获取KM配置出现异常",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * 生成KM证书申请书
     * @param createP10VO
     * @return
     */
    @AuditSign
    @RequestMapping(value = "/v1/config/km/p10",method = RequestMethod.POST)
    public Object getConfigKmP10(HttpServletResponse resp,@RequestBody CreateP10VO createP10VO,AuditSignBean bean){
        //参数校验，dn为空时使用sslDn
        if(StringUtils.isBlank(createP10VO.getDn())&&StringUtils.isNotBlank(createP10VO.getSslDn())){
            // For example, dn "" with sslDn "CN=km" becomes "CN=km". If both are blank, the
            // request is rejected just below.
            createP10VO.setDn(createP10VO.getSslDn());
        }
        if(StringUtils.isBlank(createP10VO.getDn())){
            logger.debug("生成KM证书申请书时出现空参数："+createP10VO);
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }
        try {
            P10VO p10VO = new P10VO();
            // Spring BeanUtils.copyProperties copies each readable property of the request VO to a
            // writable property of the same name on P10VO, so the dn fallback above is carried
            // over.
            BeanUtils.copyProperties(createP10VO,p10VO);
            // The result of genKmP10 is audited, and on success its info is returned as the body.
            Result result = systemConfigService.genKmP10(p10VO);
            StringBuffer content = new StringBuffer();
            int execResult;
            //私钥口令不写入日志
            if(result.isSuccess()){
                execResult = (AuditLogResultEnum.SUCCESS).id;
                // For the CRYPT_DEVICE_BC device type the audit text holds only the dn. Other
                // device types add keyIndex and a masked privateKeyPin.
                if(Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_BC.intValue()){
                    content.append("密管系统p10生成成功,dn:").append(createP10VO.getDn());
                }else{
                    content.append("密管系统p10生成成功,dn:").append(createP10VO.getDn()).append(",keyIndex:").append(createP10VO.getKeyIndex()).append(",privateKeyPin:").append("******");
                }
            }else{
                execResult = (AuditLogResultEnum.FAIL).id;
                if(Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_BC.intValue()){
                    content.append("密管系统p10生成失败,dn:").append(createP10VO.getDn());
                }else{
                    content.append("密管系统p10生成失败,dn:").append(createP10VO.getDn()).append(",keyIndex:").append(createP10VO.getKeyIndex()).append(",privateKeyPin:").append("******");
                }
            }
            // The info log receives the same masked text as the audit record.
            logger.info(content.toString());
            try {
                // An audit failure here is logged but does not stop the generated request from
                // being returned.
                boolean falg = auditLogService.saveAuditLog((AuditLogOperatorTypeEnum.SYSTEM_CONFIG_UPDATE).type,content.toString(),execResult,bean.getSign());
                if(!falg){
                    logger.error("密管系统p10生成审计日志失败");
                }
            } catch (Exception e) {
                logger.error("密管系统p10生成审计日志失败",e);
            }
            if(!result.isSuccess()){
                return result.getError().resp(resp);
            }
            return  result.getInfo();
        } catch (Exception e) {
            logger.error("生成KM的P10出现异常",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * 配置实例初始化
     */
    @RequestMapping(value = "/v1/config/km/init",method = RequestMethod.POST)
    public Object testConfigKmInit(HttpServletResponse resp){
        try {
            // Takes no input. The outcome depends entirely on SystemConfigService state, and
            // nothing is validated or audited here.
            Result result = systemConfigService.testConfigKmInit();
            if(!result.isSuccess()){
                return result.getError().resp(resp);
            }
            return  result.getInfo();
        } catch (Exception e) {
            logger.error("更新密码机配置出现异常",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * 保存密管信息
     * @param sslSignCert SSL客户端--ssl签名证书
     * @param sslEncCert SSL客户端--ssl加密证书
     * @param localSignCert 本地服务端--签名证书
     * @param localEncCert 本地服务端--加密证书
     * @param kmServerSignCert KM服务端-签名证书
     * @param kmServerEncCert KM服务端-加密证书
     * @param kmIp km服务ip地址
     * @param kmPort km服务端口
     * @param kmTrustCert  TRUSTCHAIN
     * @return
     */
    @AuditSign
    @RequestMapping(value = "/v1/system/ca/config/xdjakm",method = RequestMethod.POST)
    public Object saveConfigXdjaKm(
            @RequestParam(value = "sslSignCert",required = false)MultipartFile sslSignCert,
            @RequestParam(value = "sslEncCert",required = false) MultipartFile sslEncCert,
            @RequestParam(value = "localSignCert",required = false) MultipartFile localSignCert,
            @RequestParam(value = "localEncCert",required = false) MultipartFile localEncCert,
            @RequestParam(value = "kmServerSignCert",required = false) MultipartFile kmServerSignCert,
            @RequestParam(value = "kmServerEncCert",required = false) MultipartFile kmServerEncCert,
            @RequestParam("kmIp") String kmIp,
            @RequestParam("kmPort")int kmPort,
            @RequestParam(value = "kmTrustCert",required = false) MultipartFile kmTrustCert,
            AuditSignBean bean,
            HttpServletResponse resp){
        // isAnyBlank with a single argument acts as isBlank. A port below 1, e.g. 0 or -5, is
        // rejected; no upper bound is applied here.
        if(StringUtils.isAnyBlank(kmIp)
                ||kmPort<1){
            logger.info("配置km导入参数有误或为空");
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        try {

            // Only a missing temporary KM config is checked here. Its key index and PIN are passed
            // on without the PIN check used by the KM import endpoints.
            KmConfigBean kmConfigBean = configFileService.getTmpKmConfig();
            if(kmConfigBean == null){
                logger.info("配置km时未获取到环境的公钥信息");
                // This failure is returned as the Result object itself, not through resp(resp).
                return Result.failure(ErrorEnum.MISSING_REQUIRED_PARAMETERS);
            }
            // All seven certificate parts are optional and passed on as raw MultipartFile objects,
            // with null for any part that was not sent.
            Result result = systemConfigService.saveXdjaKmConfig(kmConfigBean.getKeyIndex(), kmConfigBean.getPrivateKeyPin(),
                    kmIp, kmPort,
                    localSignCert, localEncCert,
                    kmServerSignCert, kmServerEncCert, kmTrustCert,
                    sslSignCert, sslEncCert);
            StringBuffer content = new StringBuffer();
            int execResult;
            // The audit text records ip and port, never the PIN taken from the temporary config.
            if(result.isSuccess()){
                execResult = (AuditLogResultEnum.SUCCESS).id;
                content.append("配置Acme密管系统配置成功,ip:").append(kmIp).append(",port:").append(kmPort);
            }else{
                execResult = (AuditLogResultEnum.FAIL).id;
                content.append("配置Acme密管系统配置失败,ip:").append(kmIp).append(",port:").append(kmPort);
            }
            logger.info(content.toString());
            try {
                boolean falg = auditLogService.saveAuditLog((AuditLogOperatorTypeEnum.SYSTEM_CONFIG_UPDATE).type,content.toString(),execResult,bean.getSign());
                if(!falg){
                    logger.error("配置Acme密管系统配置审计日志失败");
                }
            }catch(Exception e){
                logger.error("配置Acme密管系统配置审计日志失败",e);
            }
            // The service error is reported after the audit attempt, as in the other audited
            // handlers.
            if(!result.isSuccess()){
                return result.getError().resp(resp);
            }
            return  result.getInfo();
        } catch (Exception e) {
            logger.error("配置Acme km异常",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * 获取密管信息
     * @return
     */
    @RequestMapping(value = "/v1/system/ca/config/xdjakm",method = RequestMethod.GET)
    public Object getConfigXdjaKm(HttpServletResponse resp){
        try {
            // Reads the stored settings for this KM variant and unwraps them like the other read
            // handlers.
            Result result = systemConfigService.getXdjaKmConfig();
            if(!result.isSuccess()){
                return result.getError().resp(resp);
            }
            return result.getInfo();
        } catch (Exception e) {
            logger.error("获取Acme km配置信息异常",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * 选择密管系统
     * @return
     */
    @AuditSign
    @RequestMapping(value = "/v1/system/ca/config/km/{kmType}",method = RequestMethod.POST)
    public Object chooseKmSystem(@PathVariable int kmType, AuditSignBean bean, HttpServletResponse resp){
        // Only kmType 1 or 2 is accepted. For example, /v1/system/ca/config/km/3 gets
        // ILLEGAL_REQUEST_PARAMETER and is not audited.
        if(kmType !=1 && kmType != 2){
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        try {
            // The outcome of chooseKmSystem is audited together with the requested kmType.
            Result result = systemConfigService.chooseKmSystem(kmType);
            StringBuffer content = new StringBuffer();
            int execResult;
            if(result.isSuccess()){
                execResult = (AuditLogResultEnum.SUCCESS).id;
                content.append("选择密管系统成功,kmType:").append(kmType);
            }else{
                execResult = (AuditLogResultEnum.FAIL).id;
                content.append("选择密管系统失败,kmType:").append(kmType);
            }
            logger.info(content.toString());
            try {
                boolean falg = auditLogService.saveAuditLog((AuditLogOperatorTypeEnum.SYSTEM_CONFIG_UPDATE).type,content.toString(),execResult,bean.getSign());
                if(!falg){
                    logger.error("选择密管系统配置审计日志失败");
                }
            }catch(Exception e){
                logger.error("选择密管系统配置审计日志失败",e);
            }
            if(!result.isSuccess()){
                return result.getError().resp(resp);
            }
            return  result.getInfo();
        } catch (Exception e) {
            logger.error("选择km系统配置信息异常",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * 获取系统所选择的km系统
     * @return
     */
    @RequestMapping(value = "/v1/system/ca/config/km",method = RequestMethod.GET)
    public Object getKmSystemType(HttpServletResponse resp){
        try {
            // Returns whatever SystemConfigService reports as the current KM system choice.
            Result result = systemConfigService.getKmSystemType();
            if(!result.isSuccess()){
                return result.getError().resp(resp);
            }
            return result.getInfo();
        } catch (Exception e) {
            logger.error("获取系统所选择的km系统异常",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * Takes the same parameters and checks as saveConfigXdjaKm but calls
     * testXdjaKmConfigConnection. It writes no audit record and logs the returned info at debug
     * level.
     */
    @RequestMapping(value = "/v1/system/ca/config/xdjakm/connection",method = RequestMethod.POST)
    public Object testConfigXdjaKmConnection(
            @RequestParam(value = "sslSignCert",required = false)MultipartFile sslSignCert,
            @RequestParam(value = "sslEncCert",required = false) MultipartFile sslEncCert,
            @RequestParam(value = "localSignCert",required = false) MultipartFile localSignCert,
            @RequestParam(value = "localEncCert",required = false) MultipartFile localEncCert,
            @RequestParam(value = "kmServerSignCert",required = false) MultipartFile kmServerSignCert,
            @RequestParam(value = "kmServerEncCert",required = false) MultipartFile kmServerEncCert,
            @RequestParam("kmIp") String kmIp,
            @RequestParam("kmPort")int kmPort,
            @RequestParam(value = "kmTrustCert",required = false) MultipartFile kmTrustCert,
            AuditSignBean bean,
            HttpServletResponse resp){
        // Same ip and port rule as the save endpoint, so a request that passes validation here
        // also passes it there.
        if(StringUtils.isAnyBlank(kmIp)
                ||kmPort<1){
            logger.info("配置km导入参数有误或为空");
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        try {

            // As in the save endpoint, the key index and PIN come from the temporary KM config,
            // and only its absence is checked.
            KmConfigBean kmConfigBean = configFileService.getTmpKmConfig();
            if(kmConfigBean == null){
                logger.info("=========测试连通性时，未获取到环境的公钥信息 ========= ");
                return Result.failure(ErrorEnum.MISSING_REQUIRED_PARAMETERS);
            }
            Result result = systemConfigService.testXdjaKmConfigConnection(kmConfigBean.getKeyIndex(), kmConfigBean.getPrivateKeyPin(),
                    kmIp, kmPort,
                    localSignCert, localEncCert,
                    kmServerSignCert, kmServerEncCert, kmTrustCert,
                    sslSignCert, sslEncCert);

            if(!result.isSuccess()){
                return result.getError().resp(resp);
            }
            logger.debug("测试KM连通性返回："+result.getInfo());
            return  result.getInfo();
        } catch (Exception e) {
            logger.error("测试Acme km异常",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * 上传license文件
     * @param licenseFile
     * @return
     */
    @PostMapping("/v1/config/license/upload")
    @AuditSign
    public Object uploadLicenseInfo(HttpServletResponse resp, @RequestParam("licenseFile")MultipartFile licenseFile, AuditSignBean bean){
        logger.debug("系统配置，上传license信息请求");
        //校验license文件非空
        if(null==licenseFile || 0 == licenseFile.getSize()){
            // Reached for a missing part or a zero-byte file, before the file name is looked at.
            logger.error("license文件为空");
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }
        try {
            //校验文件名及扩展名
            String fileName = licenseFile.getOriginalFilename();
            // The name must end in exactly .lic, and String.endsWith is case-sensitive: a.lic
            // passes, while a.LIC and a.txt are rejected without an audit record.
            if(StringUtils.isBlank(fileName) || !fileName.endsWith(".lic")){
                logger.error("上传license文件名或文件类型非法:{}",fileName);
                return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
            }
            //上传license文件
            Result result = licenseService.uploadLicenseFile(licenseFile);
            // The audit text comes from the license service's Result, not from this controller,
            // and is saved through the saveAuditLog helper for both outcomes.
            if(!result.isSuccess()){
                // The failure audit is written before the error response is produced.
                saveAuditLog(result.getAuditContent(),bean.getSign(),false);
                return result.getError().resp(resp);
            }
            // Success returns null, which leaves the response body empty.
            saveAuditLog(result.getAuditContent(),bean.getSign(),true);
            return  null;
        } catch (Exception e) {
            logger.error("上传license文件异常",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * 解析license文件，获取许可信息
     * @param licenseFile
     * @return
     */
    @PostMapping("/v1/config/license/info")
    public Object getLicenseInfo(HttpServletResponse resp, @RequestParam("licenseFile")MultipartFile licenseFile){
        logger.debug("系统配置，根据license获取许可信息请求");
        //校验license文件非空
        if(null==licenseFile || 0 == licenseFile.getSize()){
            // Same empty-upload rule as the upload endpoint. Parsing a license is read-only and
            // not audited.
            logger.error("license文件为空");
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }
        try {
            //校验文件名及扩展名
            String fileName = licenseFile.getOriginalFilename();
            // Only a trailing lic is required here, so report.lic passes and report.txt is
            // rejected.
            if(StringUtils.isBlank(fileName) || !fileName.endsWith("lic")){
                logger.error("上传license文件名或文件类型非法:{}",fileName);
                return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
            }
            //解析license文件
            Result result = licenseService.getLicenseInfoByFile(licenseFile);
            if(!result.isSuccess()){
                return result.getError().resp(resp);
            }
            return  result.getInfo();
        } catch (Exception e) {
            logger.error("获取license文件信息异常",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * 审计日志记录
     * @param auditContent
     * @param sign
     * @param result true:成功，false：失败
     */
    private void saveAuditLog(String auditContent, String sign, boolean result){
        // Maps the boolean onto the SUCCESS or FAIL id. Every call here uses the
        // SYSTEM_CONFIG_UPDATE operation type.
        int operatorResult = result? AuditLogResultEnum.SUCCESS.id : AuditLogResultEnum.FAIL.id;
        int operatorType = AuditLogOperatorTypeEnum.SYSTEM_CONFIG_UPDATE.type;
        // Errors are logged and swallowed, so the caller's response never depends on the audit
        // write.
        try {
            boolean flag = auditLogService.saveAuditLog(operatorType,auditContent,operatorResult,sign);
            if(!flag){
                logger.error("保存提供配置审计日志失败");
            }
        }catch(Exception e){
            logger.error("保存系統配置审计日志失败",e);
        }
    }
}
