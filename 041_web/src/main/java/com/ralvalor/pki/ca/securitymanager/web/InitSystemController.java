/*
 * Drives the CA system's first-time setup over HTTP. It covers hardware security module setup or
 * removal, license reading and upload, saving the root DN, issuing the self-signed root CA, CA
 * server and administrator certificates, symmetric key generation, progress steps, P10 download,
 * factory reset and restart. Nearly every handler checks its input and delegates to InitService,
 * HsmManager, LicenseService or ConfigFileService. A failed Result is answered with its error's
 * resp output, and any exception with SERVER_INTERNAL_EXCEPTION. The static
 * Constants.CRYPT_DEVICE_TYPE is shared state: the module endpoints set it, and the certificate
 * and key endpoints read it to decide which key fields are mandatory, so module setup at step 1
 * has to come before them.
 */
package com.ralvalor.pki.ca.securitymanager.web;

import com.ralvalor.pki.ca.core.Constants;
import com.ralvalor.pki.ca.core.common.ErrorEnum;
import com.ralvalor.pki.ca.core.common.Result;
import com.ralvalor.pki.ca.core.configBasic.bean.HsmCertNameBean;
import com.ralvalor.pki.ca.core.enums.AlgTypeEnum;
import com.ralvalor.pki.ca.core.enums.HsmInfoEnum;
import com.ralvalor.pki.ca.core.util.CertUtils;
import com.ralvalor.pki.ca.core.vo.CaInfoVO;
import com.ralvalor.pki.ca.hsm.manager.HsmManager;
import com.ralvalor.pki.ca.manager.core.configfile.ConfigFileService;
import com.ralvalor.pki.ca.manager.core.license.LicenseService;
import com.ralvalor.pki.ca.securitymanager.service.init.InitService;
import com.ralvalor.pki.ca.securitymanager.service.vo.CaManagerCertVO;
import com.ralvalor.pki.ca.securitymanager.service.vo.CaManagerRoleEnum;
import com.ralvalor.pki.ca.securitymanager.service.vo.CertIssueInfoVO;
import com.ralvalor.pki.gmssl.crypto.init.GMSSLPkiCryptoInit;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.env.Environment;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 初始化系统Controller
 *
 */
@RestController
public class InitSystemController {
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Base directory from the config.path property. It is joined to "p10/" by plain string
     * concatenation, so it must end with a path separator: "/opt/ca/" gives
     * "/opt/ca/p10/name.p10", while "/opt/ca" would give "/opt/cap10/name.p10".
     */
    @Value("${config.path}")
    private String configPath;

    @Autowired
    private InitService initService;

    @Autowired
    private Environment environment;

    /**
     * The same testAndSaveHsmConfig call serves both the save endpoint and the connectivity-test
     * endpoint, with identical arguments.
     */
    @Autowired
    private HsmManager hsmService;
    /**
     * Only getLicenseInfo uses this service; storing an uploaded license goes through InitService
     * instead.
     */
    @Autowired
    private LicenseService licenseService;

    /**
     * Used only as a guard: module configuration, testing and removal proceed only while
     * verifyCurInitStep(1) is true.
     */
    @Autowired
    private ConfigFileService configFileService;

    /**
     * 申请自签根CA证书
     *
     * @param  certIssueInfoVO
     * @return
     */
    @RequestMapping(value = "/v1/init/rootCa/Cert", method = RequestMethod.POST)
    public Object issueSelfRootCert(@RequestBody CertIssueInfoVO certIssueInfoVO, HttpServletResponse resp) {
        // Issues the self-signed root CA certificate through InitService. On success the body is a
        // fresh Result.success(); any certificate data inside the service Result is not passed
        // back by this handler.
        if(logger.isDebugEnabled()) {
            logger.debug("收到根CA证书签发请求[{}]", certIssueInfoVO);
        }
        //第一步：参数判空
        if(StringUtils.isBlank(certIssueInfoVO.getDn())
                || null == certIssueInfoVO.getValidity()
                || null == certIssueInfoVO.getKeyAlg()
                || (Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_XDJA_HSM.intValue()
                        && (StringUtils.isBlank(certIssueInfoVO.getPrivateKeyPin()) || null == certIssueInfoVO.getKeyIndex()))
                || (Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_SWXA_HSM.intValue()
                        && null == certIssueInfoVO.getKeyIndex())){
            // Reached when dn is blank, validity or keyAlg is null, or the active device mode
            // lacks its key fields. CRYPT_DEVICE_XDJA_HSM needs both privateKeyPin and keyIndex,
            // CRYPT_DEVICE_SWXA_HSM needs only keyIndex, and any other mode needs neither.
            // Example: SWXA mode with keyIndex 3 and no PIN passes; XDJA mode with the same input
            // is rejected.
            logger.debug("缺少必要的参数");
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        //第二步：处理签发请求
        try {
            // A service failure is answered with the error carried in the Result, so callers see
            // the specific cause. SERVER_INTERNAL_EXCEPTION is kept for thrown exceptions only.
            Result result = initService.doIssueSelfRootCert(certIssueInfoVO);
            if (logger.isDebugEnabled()) {
                logger.debug("根CA证书签发请求处理完成[{}]", result);
            }
            if (!result.isSuccess()) {
                return result.getError().resp(resp);
            }
            return Result.success();
        } catch (Exception e) {
            logger.error("初始化过程中签发根CA证书失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * 服务器证书签发请求
     *
     * @return
     */
    @RequestMapping(value = "/v1/init/caserver/cert", method = RequestMethod.POST)
    public Object issueCaServerCert(HttpServletResponse resp, @RequestBody CertIssueInfoVO certIssueInfoVO) {
        // Issues the CA server certificate. dn, validity and subjectAlternativeName are required
        // in every device mode; key fields are checked afterwards, based on the admin CA's key
        // algorithm.
        if(logger.isDebugEnabled()) {
            logger.debug("收到CA服务器证书签发请求[{}]", certIssueInfoVO);
        }
        //判参
        if(StringUtils.isBlank(certIssueInfoVO.getDn())
                || null == certIssueInfoVO.getValidity()
                || null == certIssueInfoVO.getSubjectAlternativeName()){
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }
        //密码机标识正确性校验
        CaInfoVO caInfoVO = Constants.CA_INFO.get(Constants.ADMIN_CA_ID);
        // keyIndex and privateKeyPin are demanded only when the admin CA key is SM2 and the device
        // mode is CRYPT_DEVICE_XDJA_HSM. A non-SM2 CA, or an SM2 CA in software mode, needs
        // neither field.
        if ((AlgTypeEnum.SM2.getValue() == caInfoVO.getKeyAlg().intValue()) && (Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_XDJA_HSM.intValue())
                &&(null == certIssueInfoVO.getKeyIndex() || StringUtils.isBlank(certIssueInfoVO.getPrivateKeyPin()) )) {
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }

        try {
            Result result = initService.doIssueCaServerCert(certIssueInfoVO);
            if (logger.isDebugEnabled()) {
                logger.debug("CA服务器证书签发请求处理完成[{}]", result);
            }
            if (result.isSuccess()) {
                // Success is answered with an empty body, unlike the root certificate endpoint,
                // which returns Result.success().
                return null;
            }
            return result.getError().resp(resp);
        } catch (Exception e) {
            logger.error("初始化过程中签发CA服务器证书失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * 生成加密对称密钥
     *
     * @return
     */
    @RequestMapping(value = "/v1/init/encrypt/localkey", method = RequestMethod.POST)
    public Object genLocalEncryptKey(HttpServletResponse resp) {
        // Generating the local symmetric key is refused with ILLEGAL_REQUEST_PARAMETER whenever
        // the mode is CRYPT_DEVICE_XDJA_HSM. Other modes call the service and, on success, receive
        // its info object as the body.
        if(logger.isDebugEnabled()) {
            logger.debug("收到生成加密对称密钥请求");
        }
        if(Constants.CRYPT_DEVICE_TYPE.intValue() == Constants.CRYPT_DEVICE_XDJA_HSM.intValue()){
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        try {
            Result result = initService.genLocalEncryptKey();
            if (logger.isDebugEnabled()) {
                logger.debug("生成加密对称密钥请求处理完成[{}]", result);
            }
            if (!result.isSuccess()) {
                return result.getError().resp(resp);
            }
            return result.getInfo();
        } catch (Exception e) {
            logger.error("生成加密对称密钥失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * 生成加密对称密钥下一步请求
     *
     * @return
     */
    @RequestMapping(value = "/v1/init/encrypt/key", method = RequestMethod.POST)
    public Object genEncryptKey(HttpServletResponse resp, @RequestBody Map<String, Integer> param) {
        // Second step of key generation. It passes the body's "keyIndex" entry to
        // InitService.genEncryptKey and answers success with an empty body.
        if(logger.isDebugEnabled()) {
            logger.debug("收到生成加密对称密钥下一步请求");
        }
        if(Constants.CRYPT_DEVICE_TYPE == Constants.CRYPT_DEVICE_XDJA_HSM && param.get("keyIndex") == null){
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }

        try {
            // param.get returns null both when "keyIndex" is absent and when it is sent as JSON
            // null. In a mode where the check above does not stop the request, genEncryptKey
            // receives that null.
            Result result = initService.genEncryptKey(param.get("keyIndex"));
            if (logger.isDebugEnabled()) {
                logger.debug("生成加密对称密钥下一步请求处理完成[{}]", result);
            }
            if (result.isSuccess()) {
                return null;
            }
            return result.getError().resp(resp);
        } catch (Exception e) {
            logger.error("生成加密对称密钥失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * 申请CA管理员证书
     *
     * @param caManagerCertVO
     * @return
     */
    @RequestMapping(value = "/v1/init/admin/cert", method = RequestMethod.POST)
    public Object issueCaAdminCert(HttpServletResponse resp, @RequestBody CaManagerCertVO caManagerCertVO) {
        // Issues an administrator certificate. dn, subjectPublicKeyInfo, p10, validity and type
        // are all mandatory; a blank string or a null field stops the request before the role
        // check.
        if(logger.isDebugEnabled()) {
            logger.debug("初始化过程中收到签发管理员证书请求[{}]", caManagerCertVO);
        }
        if(StringUtils.isBlank(caManagerCertVO.getDn())
                || StringUtils.isBlank(caManagerCertVO.getSubjectPublicKeyInfo())
                || StringUtils.isBlank(caManagerCertVO.getP10())
                || null == caManagerCertVO.getValidity()
                || null == caManagerCertVO.getType()){
            logger.error("签发CA管理员证书出现空参数[{}]", caManagerCertVO);
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }
        //type字段角色码正确性校验
        if(StringUtils.isBlank(CaManagerRoleEnum.getCaManagerRoleNameById(caManagerCertVO.getType()))){
            // A type with no role name in CaManagerRoleEnum (blank lookup result) is rejected with
            // MANAGER_TYPE_ERROR, so the service only ever sees known role ids.
            logger.error("签发CA管理员角色错误type[{}]", caManagerCertVO.getType());
            return ErrorEnum.MANAGER_TYPE_ERROR.resp(resp);
        }
        //处理签发请求
        try {
            // The false flag is handed to the service unchanged. On success the Result info
            // becomes the response body.
            Result result = initService.doIssueCaAdminCert(caManagerCertVO, false);
            logger.error("初始化过程中签发管理员证书请求处理结束，返回结果[{}]", result);
            if(result.isSuccess()){
                return result.getInfo();
            }
            return result.getError().resp(resp);
        } catch (Exception e) {
            logger.error("签发CA管理员证书失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * 查询当前类型管理员是否签发过证书
     *
     * @param type
     * @return
     */
    @RequestMapping(value = "/v1/init/admin/cert/unique/{type}", method = RequestMethod.GET)
    public Object queryAdminIsUnique(HttpServletResponse resp, @PathVariable Integer type) {
        // Uses the same role-id check as issueCaAdminCert, so an unknown type returns
        // MANAGER_TYPE_ERROR before the service is asked whether that role already holds a
        // certificate.
        if(logger.isDebugEnabled()) {
            logger.debug("收到查询管理员证书是否签发过请求[{}]", type);
        }
        //type字段角色码正确性校验
        if(StringUtils.isBlank(CaManagerRoleEnum.getCaManagerRoleNameById(type))){
            logger.error("CA管理员角色错误type[{}]", type);
            return ErrorEnum.MANAGER_TYPE_ERROR.resp(resp);
        }
        //处理查询请求
        try {
            Result result = initService.queryAdminIsUnique(type);
            if (logger.isDebugEnabled()) {
                logger.debug("查询管理员证书是否签发过请求处理结束，返回结果[{}]", result);
            }
            if(result.isSuccess()){
                return result.getInfo();
            }
            return result.getError().resp(resp);
        } catch (Exception e) {
            logger.error("查询管理员证书是否签发过请求失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * 查询当前管理员证书签发数量
     *
     * @return
     */
    @RequestMapping(value = "/v1/init/admin/cert/count", method = RequestMethod.GET)
    public Object queryAdminIssueCounts(HttpServletResponse resp) {
        if(logger.isDebugEnabled()) {
            logger.debug("收到查询管理员证书签发数量请求[{}]");
        }
        //处理查询请求
        try {
            // No input is read, so the reply depends only on the service Result or a thrown
            // exception; on success its info object is the body.
            Result result = initService.queryAdminIssueCounts();
            if (logger.isDebugEnabled()) {
                logger.debug("查询管理员证书签发数量请求处理结束，返回结果[{}]", result);
            }
            if(result.isSuccess()){
                return result.getInfo();
            }
            return result.getError().resp(resp);
        } catch (Exception e) {
            logger.error("查询管理员证书是否签发过请求失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * 保存初始化基本配置
     * @param param
     * @return
     */
    @RequestMapping(value = "/v1/init/baseConfig", method = RequestMethod.POST)
    public Object initBasicConfig(HttpServletResponse resp, @RequestBody Map<String, Object> param) {
        if(logger.isDebugEnabled()) {
            logger.debug("收到初始化基本配置保存请求[{}]", param);
        }
        try {
            // rootDn is cast from the JSON map, and a non-string value throws inside the try,
            // giving SERVER_INTERNAL_EXCEPTION. The saved DN is the posted value with "C=" in
            // front: rootDn "CN, O=Demo" is saved as "C=CN, O=Demo", and an absent rootDn becomes
            // the string "C=null".
            String rootDn = (String) param.get("rootDn");
            //根证书DN保存
            Result result = initService.saveBasicConfig("C=" + rootDn);
            if(logger.isDebugEnabled()) {
                logger.debug("初始化基本配置保存请求处理完成[{}]", result);
            }
            if(!result.isSuccess()) {
                return result.getError().resp(resp);
            }
            return Result.success();
        } catch (Exception e) {
            logger.error("初始化过程中，保存CA基本配置失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * 上报初始化步骤
     *
     * @param step
     * @return
     */
    @RequestMapping(value = "/v1/init/step/{step}", method = RequestMethod.PUT)
    public Object reportInitStep(HttpServletResponse resp, @PathVariable Integer step) {
        // The path step is passed to the service as it arrives; no range check happens here, so a
        // step such as 99 reaches InitService.reportInitStep unchanged.
        if(logger.isDebugEnabled()) {
            logger.debug("收到上报初始化步骤请求[{}]", step);
        }
        try {
            Result result = initService.reportInitStep(step);
            if (logger.isDebugEnabled()) {
                logger.debug("上报初始化步骤请求处理完成[{}]", step);
            }
            if(!result.isSuccess()) {
                return result.getError().resp(resp);
            }
            return Result.success();
        } catch (Exception e) {
            logger.error("初始化过程中上报初始化步骤错误");
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * p10下载
     * @param resp
     * @param p10Name
     * @return
     */
    @RequestMapping(value = "/v1/cert/p10/download/{p10Name}", method = RequestMethod.GET)
    public Object downloadSubCaP10(HttpServletResponse resp, @PathVariable String p10Name) {
        // Streams a stored P10 or ZIP file from configPath + "p10/" as an attachment. On success
        // it returns null, because the file bytes already form the response.
        if(logger.isDebugEnabled()) {
            logger.debug("收到p10下载请求，p10Name=[{}]", p10Name);
        }
        ServletOutputStream sos = null;
        DataInputStream dis = null;
        try {
            // URL-encoding is applied before the path is built. The encoded form is used both to
            // find the file and as the attachment name: "sub ca" becomes "sub+ca", and a '/'
            // becomes "%2F", so "a/b" looks up a file literally named "a%2Fb".
            p10Name = URLEncoder.encode(p10Name, "UTF-8");
            // The suffix depends on an uppercase "ZIP" anywhere in the encoded name. "rootZIP" is
            // served from p10/rootZIP.zip, "root" from p10/root.p10, and "rootzip" from
            // p10/rootzip.p10, because contains is case-sensitive.
            String suffix = p10Name.contains("ZIP") ? ".zip" : ".p10";
            String p10Path = configPath + "p10/" + p10Name + suffix;
            File file = new File(p10Path);
            // A missing file is answered with P10_NOT_EXIST before reset or any header change, so
            // the error reply is not mixed with download headers.
            if (!file.exists()) {
                logger.debug("下载P10文件失败，p10文件不存在，p10文件路径为[{}]", p10Path);
                return ErrorEnum.P10_NOT_EXIST.resp(resp);
            }
            // reset clears headers and buffered output set earlier, so only the attachment headers
            // below and the file bytes are sent.
            resp.reset();
            resp.setHeader("Content-Disposition", "attachment; filename=" + p10Name + suffix);
            resp.setContentType("application/octet-stream;charset=UTF-8");

            // Copies in 1024-byte chunks and writes exactly the count each read returns. A
            // 2500-byte file is sent as 1024, 1024 and 452 bytes; read returns -1 at end of file.
            dis = new DataInputStream(new FileInputStream(file));
            sos = resp.getOutputStream();
            int bytes = 0;
            byte[] bufferOut = new byte[1024];
            while ((bytes = dis.read(bufferOut)) != -1) {
                sos.write(bufferOut, 0, bytes);
            }
            if (logger.isDebugEnabled()) {
                logger.debug("p10下载请求处理成功，p10Name=[{}]", p10Name);
            }
            return null;
        } catch (Exception e) {
            logger.error("下载子证书p10出现异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        } finally {
            // Runs on both success and failure. The input stream is closed first, then the
            // response stream; an IOException while closing is only logged, and the value already
            // chosen by the try or catch is still returned.
            try {
                if (null != dis) {
                    dis.close();
                }
                if (null != sos) {
                    sos.close();
                }
            } catch (IOException e) {
                logger.error("关闭文件流异常", e);
            }
        }
    }
    /**
     * 获取配置的密码机
     *
     * @return
     */
    @RequestMapping(value = "/v1/init/getHsmList", method = RequestMethod.GET)
    public Object getHsmList(HttpServletResponse resp) {
        if(logger.isDebugEnabled()) {
            logger.debug("获取密码机类型列表");
        }
        try {
            // The service supplies the list of configured module types; on success its info object
            // is the body.
            Result result = initService.getHsmList();
            if (logger.isDebugEnabled()) {
                logger.debug("获取密码机类型列表结束[{}]", result);
            }
            if(!result.isSuccess()) {
                return result.getError().resp(resp);
            }
            return result.getInfo();
        } catch (Exception e) {
            logger.error("获取密码机类型列表异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * 获取初始化步骤
     *
     * @return
     */
    @RequestMapping(value = "/v1/init/step", method = RequestMethod.GET)
    public Object getInitStep(HttpServletResponse resp) {
        if(logger.isDebugEnabled()) {
            logger.debug("收到获取初始化步骤请求");
        }
        try {
            // The current initialization step comes from the service's info object; this handler
            // adds no interpretation of the number.
            Result result = initService.getInitStep();
            if (logger.isDebugEnabled()) {
                logger.debug("获取初始化步骤请求处理结束[{}]", result);
            }
            if(!result.isSuccess()) {
                return result.getError().resp(resp);
            }
            return result.getInfo();
        } catch (Exception e) {
            logger.error("获取初始化步骤异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * 恢复出厂设置
     *
     * @return
     */
    @RequestMapping(value = "/v1/init/system/recover", method = RequestMethod.DELETE)
    public Object systemRecover(HttpServletRequest request, HttpServletResponse resp) {
        // Factory reset runs straight through doRecoverSystem. This controller checks no input and
        // no initialization step before calling it.
        try {
            if(logger.isDebugEnabled()) {
                logger.debug("收到初始化过程中恢复出厂设置请求");
            }
            Result result = initService.doRecoverSystem();
            if(logger.isDebugEnabled()) {
                logger.debug("初始化过程中恢复出厂设置请求处理完成[{}]", result);
            }
            if(!result.isSuccess()) {
                return result.getError().resp(resp);
            }
            return Result.success();
        } catch (Exception e) {
            logger.error("系统恢复出厂设置异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * 系统重启
     *
     * @return
     */
    @RequestMapping(value = "/v1/init/server/restart", method = RequestMethod.GET)
    public Object systemRest(HttpServletRequest request, HttpServletResponse resp) {
        if(logger.isDebugEnabled()) {
            logger.debug("初始化过程中收到系统重启请求");
        }
        // Step 8 is reported before the restart. If that report fails, resetSystem is never
        // called, so a restart always has the step recorded first.
        try {
            //上报初始化步骤8,重启声明
            Result result = initService.reportInitStep(8);
            if(!result.isSuccess()) {
                return result.getError().resp(resp);
            }
            // The Result variable is reused; on success the restart call's info object, not the
            // step report's, is the body.
            result = initService.resetSystem();
            if(logger.isDebugEnabled()) {
                logger.debug("初始化过程中系统重启请求处理完成[{}]", result);
            }
            if(!result.isSuccess()) {
                return result.getError().resp(resp);
            }
            return result.getInfo();
        } catch (Exception e) {
            logger.error("系统重启出现异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * 保存密码机配置信息
     * @param hsmType
     * @param ip
     * @param port
     * @param signCert
     * @param signCertPwd
     * @param encCert
     * @param encCertPwd
     * @param accessPwd
     * @return
     */
    @RequestMapping(value = "/v1/init/hsm", method = RequestMethod.POST)
    public Object saveHsmConfig(HttpServletResponse resp,
                                @RequestParam("hsmType") Integer hsmType,
                                @RequestParam("ip") String ip,
                                @RequestParam("port") Integer port,
                                @RequestParam(value = "signCert", required = false) MultipartFile signCert,
                                @RequestParam(value = "signCertPwd", required = false) String signCertPwd,
                                @RequestParam(value = "encCert", required = false) MultipartFile encCert,
                                @RequestParam(value = "encCertPwd", required = false) String encCertPwd,
                                @RequestParam(value = "hsmCaChain", required = false) MultipartFile hsmCaChain,
                                @RequestParam(value = "accessPwd", required = false) String accessPwd) {
        // Saves module settings in a fixed order: validate by module type, require step 1, let
        // HsmManager test and save, switch the global device mode, then record step 1. A failure
        // at any stage returns before the later stages run.
        Result result;
        HsmCertNameBean hsmCertNameBean;
        FileInputStream input;
        FileInputStream inputEnc;
        FileInputStream inputCertChain;
        // hsmType is checked for null first because every type comparison below unboxes it with
        // intValue.
        if (null == hsmType) {
            logger.error("配置密码机类型出现空参数");
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }
        // HsmInfoEnum.XDJA_HSM needs ip, port, both certificate passwords and three non-empty
        // uploads: signing certificate, encryption certificate and CA chain. HsmInfoEnum.SWXA_HSM
        // needs only ip, port and accessPwd. Any other type value is rejected with
        // MISSING_REQUIRED_PARAMETERS.
        if (HsmInfoEnum.XDJA_HSM.getHsmType().intValue() == hsmType.intValue()){
            if(StringUtils.isBlank(ip) || null == port || null == signCert || 0 == signCert.getSize() || null == encCert || 0 == encCert.getSize()
                    ||StringUtils.isBlank(signCertPwd) || StringUtils.isBlank(encCertPwd) || null == hsmCaChain || 0 == hsmCaChain.getSize()){
                logger.error("配置示例科技服务器密码机出现空参数");
                return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
            }
        } else if (HsmInfoEnum.SWXA_HSM.getHsmType().intValue() == hsmType.intValue()){
            if(StringUtils.isBlank(ip) || null == port || StringUtils.isBlank(accessPwd)){
                logger.error("配置三未信安密码机出现空参数");
                return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
            }
        } else {
            logger.error("配置密码机类型异常");
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }

        // Module changes are allowed only while verifyCurInitStep(1) holds; otherwise
        // INIT_STEP_ERROR is returned and nothing is tested or saved.
        if (!configFileService.verifyCurInitStep(1)){
            logger.error("保存密码机配置信息失败，当前初始化步骤为：{}", 2);
            return ErrorEnum.INIT_STEP_ERROR.resp(resp);
        }

        try {
            if (HsmInfoEnum.XDJA_HSM.getHsmType().intValue() == hsmType.intValue()){//配置为服务器密码机
                hsmCertNameBean = new HsmCertNameBean(hsmType, ip, port, signCertPwd, encCertPwd);
                // Only the base file names, taken from the original upload paths through
                // CertUtils.getNameByPath, go into the bean; the file contents are passed
                // separately as streams.
                hsmCertNameBean.setSignCert(CertUtils.getNameByPath(signCert.getOriginalFilename()));
                hsmCertNameBean.setEncCert(CertUtils.getNameByPath(encCert.getOriginalFilename()));
                hsmCertNameBean.setHsmCaChain(CertUtils.getNameByPath(hsmCaChain.getOriginalFilename()));
                // The upload streams are cast to FileInputStream to match the HsmManager call. If
                // the multipart implementation returns another stream type, a ClassCastException
                // is thrown and answered with SERVER_INTERNAL_EXCEPTION.
                input = (FileInputStream) signCert.getInputStream();
                inputEnc = (FileInputStream) encCert.getInputStream();
                inputCertChain = (FileInputStream) hsmCaChain.getInputStream();
                result = hsmService.testAndSaveHsmConfig(hsmCertNameBean, input, inputEnc, inputCertChain);
            } else if (HsmInfoEnum.SWXA_HSM.getHsmType().intValue() == hsmType.intValue()){//配置为三未信安密码机
                // For the SWXA type the bean holds only connection data and the access password,
                // so all three stream arguments are null.
                hsmCertNameBean = new HsmCertNameBean(hsmType, ip, port, accessPwd);
                result = hsmService.testAndSaveHsmConfig(hsmCertNameBean, null, null, null);
            } else {
                logger.error("配置密码机类型异常");
                return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
            }
            // A failed test-and-save returns here, before the global device mode or the step is
            // changed, so the previous mode stays in effect.
            if (!result.isSuccess()) {
                return result.getError().resp(resp);
            }
            //密码机测试并保存成功，将加密模式设置为硬密
            Constants.CRYPT_DEVICE_TYPE = HsmInfoEnum.XDJA_HSM.getHsmType().intValue() == hsmType.intValue() ?
                    Constants.CRYPT_DEVICE_XDJA_HSM : Constants.CRYPT_DEVICE_SWXA_HSM;
            // The mode switch happens only after a successful save. From then on the certificate
            // and key endpoints apply the key-field rules of the new mode. The step report's whole
            // Result object is returned as the body, not just its info.
            return initService.reportInitStep(1);
        } catch (Exception e) {
            logger.error("保存密码机配置出现异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * 删除密码机
     *
     * @return
     */
    @RequestMapping(value = "/v1/init/hsm", method = RequestMethod.DELETE)
    public Object deleteHsm(HttpServletResponse resp) {
        // Removing the module is allowed only at step 1, under the same guard as saving.
        if (!configFileService.verifyCurInitStep(1)){
            logger.error("保存密码机配置信息失败，当前初始化步骤为：{}", 2);
            return ErrorEnum.INIT_STEP_ERROR.resp(resp);
        }
        //将密码机模式设置为软密
        Constants.CRYPT_DEVICE_TYPE = Constants.CRYPT_DEVICE_BC;
        //初始化软密
        GMSSLPkiCryptoInit.getBCInstance();
        // CRYPT_DEVICE_TYPE is set to CRYPT_DEVICE_BC before the software crypto instance is
        // obtained, so later requests use the software-mode field rules. The step-1 report's
        // Result object is the body.
        return initService.reportInitStep(1);
    }

    /**
     * 测试密码机连通性
     *
     * @param hsmType
     * @param ip
     * @param port
     * @param signCert
     * @param signCertPwd
     * @param encCert
     * @param encCertPwd
     * @param accessPwd
     * @return
     */
    @RequestMapping(value = "/v1/init/hsm/status", method = RequestMethod.POST)
    public Object testHsmConnect(HttpServletResponse resp,
                                @RequestParam("hsmType") Integer hsmType,
                                @RequestParam("ip") String ip,
                                @RequestParam("port") Integer port,
                                @RequestParam(value = "signCert", required = false) MultipartFile signCert,
                                @RequestParam(value = "signCertPwd", required = false) String signCertPwd,
                                @RequestParam(value = "encCert", required = false) MultipartFile encCert,
                                @RequestParam(value = "encCertPwd", required = false) String encCertPwd,
                                @RequestParam(value = "hsmCaChain", required = false) MultipartFile hsmCaChain,
                                @RequestParam(value = "accessPwd", required = false) String accessPwd) {
        // Same validation, step guard, bean building and testAndSaveHsmConfig call as
        // saveHsmConfig. It differs only in leaving CRYPT_DEVICE_TYPE and the reported step
        // unchanged and answering Result.success().
        Result result;
        HsmCertNameBean hsmCertNameBean;
        FileInputStream input;
        FileInputStream inputEnc;
        FileInputStream inputCertChain;
        if (null == hsmType) {
            logger.error("配置密码机类型出现空参数");
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }
        if (HsmInfoEnum.XDJA_HSM.getHsmType().intValue() == hsmType.intValue()){
            if(StringUtils.isBlank(ip) || null == port || null == signCert || 0 == signCert.getSize() || null == encCert || 0 == encCert.getSize()
                    ||StringUtils.isBlank(signCertPwd) || StringUtils.isBlank(encCertPwd) || null == hsmCaChain || 0 == hsmCaChain.getSize()){
                logger.error("配置示例科技服务器密码机出现空参数");
                return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
            }
        } else if (HsmInfoEnum.SWXA_HSM.getHsmType().intValue() == hsmType.intValue()){
            if(StringUtils.isBlank(ip) || null == port || StringUtils.isBlank(accessPwd)){
                logger.error("配置三未信安密码机出现空参数");
                return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
            }
        } else {
            logger.error("配置密码机类型异常");
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }

        if (!configFileService.verifyCurInitStep(1)){
            logger.error("测试密码机连通性失败，当前初始化步骤为：{}", 2);
            return ErrorEnum.INIT_STEP_ERROR.resp(resp);
        }

        try {
            if (HsmInfoEnum.XDJA_HSM.getHsmType().intValue() == hsmType.intValue()){//测试服务器密码机
                hsmCertNameBean = new HsmCertNameBean(hsmType, ip, port, signCertPwd, encCertPwd);
                hsmCertNameBean.setSignCert(CertUtils.getNameByPath(signCert.getOriginalFilename()));
                hsmCertNameBean.setEncCert(CertUtils.getNameByPath(encCert.getOriginalFilename()));
                hsmCertNameBean.setHsmCaChain(CertUtils.getNameByPath(hsmCaChain.getOriginalFilename()));
                input = (FileInputStream) signCert.getInputStream();
                inputEnc = (FileInputStream) encCert.getInputStream();
                inputCertChain = (FileInputStream) hsmCaChain.getInputStream();
                result = hsmService.testAndSaveHsmConfig(hsmCertNameBean, input, inputEnc, inputCertChain);
            } else if (HsmInfoEnum.SWXA_HSM.getHsmType().intValue() == hsmType.intValue()){//测试三未信安密码机
                hsmCertNameBean = new HsmCertNameBean(hsmType, ip, port, accessPwd);
                result = hsmService.testAndSaveHsmConfig(hsmCertNameBean, null, null, null);
            } else {
                logger.error("配置密码机类型异常");
                return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
            }
            // An error from the module test is returned as it stands; on success only a fresh
            // Result.success() is sent, with no details from the test.
            if (!result.isSuccess()) {
                return result.getError().resp(resp);
            }
            return Result.success();
        } catch (Exception e) {
            logger.error("测试密码机连通性出现异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    @PostMapping("/v1/init/license/info")
    public Object getLicenseInfo(HttpServletResponse resp, @RequestParam("licenseFile") MultipartFile licenseFile) {
        logger.debug("初始化过程中，根据license获取许可信息请求");
        // A missing or zero-byte upload is rejected before its name is read.
        if (null == licenseFile || 0L == licenseFile.getSize()) {
            logger.error("license文件为空");
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }
        try {
            String fileName = licenseFile.getOriginalFilename();
            // The name only has to end in "lic", so both "a.lic" and "alic" pass. The file is then
            // read by LicenseService, and its info object is the body.
            if (StringUtils.isBlank(fileName) || !fileName.endsWith("lic")) {
                logger.error("上传license文件名或文件类型非法:{}", fileName);
                return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
            }
            Result result = licenseService.getLicenseInfoByFile(licenseFile);
            if (!result.isSuccess()) {
                return result.getError().resp(resp);
            }
            return result.getInfo();
        } catch (Exception e) {
            logger.error("获取license文件信息异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }
    @PostMapping("/v1/init/license/upload")
    public Object uploadLicenseInfo(HttpServletResponse resp, @RequestParam("licenseFile") MultipartFile licenseFile) {
        logger.debug("初始化过程中，上传license许可信息请求");
        // A missing or zero-byte upload is rejected with MISSING_REQUIRED_PARAMETERS before its
        // name is read.
        if (null == licenseFile || 0L == licenseFile.getSize()) {
            logger.error("license文件为空");
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }

        try {
            String fileName = licenseFile.getOriginalFilename();
            // Here the name must end in ".lic": "a.lic" passes, while "alic" is rejected with
            // ILLEGAL_REQUEST_PARAMETER.
            if (StringUtils.isBlank(fileName) || !fileName.endsWith(".lic")) {
                logger.error("上传license文件名或文件类型非法:{}", fileName);
                return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
            }
            Result result = initService.uploadLicenseFile(licenseFile);
            if (!result.isSuccess()) {
                return result.getError().resp(resp);
            }
            // A stored license is acknowledged with an empty body; the service Result carries no
            // data back to the caller.
            return null;
        } catch (Exception e) {
            logger.error("上传license文件异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }
}
