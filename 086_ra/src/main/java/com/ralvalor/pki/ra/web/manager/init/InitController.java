/*
 * Runs the REST endpoints of the RA's first-run setup: choosing and testing a hardware security
 * module (local, cloud or SWXA) or none, saving the RA certificate configuration, testing and
 * saving the CA connection, generating symmetric keys, authorizing administrators, building a
 * certificate request and running the final system and restart calls. Most handlers follow the
 * same shape: log the input, check request parameters, call one injected service, and map the
 * returned Result. A failed Result goes through result.resp, and a successful one returns only
 * result.getInfo() as the response body. Some handlers read the current step from
 * initService.getOperateStep and refuse with INIT_STEP_ERROR unless it matches their stage: the
 * local and cloud HSM handlers need step 0 and the CA connection test needs step 1, so clients
 * must call them in that order. The global settings in CommonVariable (the HSM flag and the key
 * algorithm name) decide which parameters are mandatory.
 */
package com.ralvalor.pki.ra.web.manager.init;

import com.ralvalor.pki.ra.core.common.CommonVariable;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.util.json.JsonUtils;
import com.ralvalor.pki.ra.manager.sdk.business.CaBusinessManager;
import com.ralvalor.pki.ra.service.manager.init.InitService;
import com.ralvalor.pki.ra.service.manager.system.CaService;
import com.ralvalor.pki.ra.service.manager.system.HsmServer;
import com.ralvalor.pki.ra.service.manager.system.RaServer;
import com.ralvalor.pki.ra.service.manager.system.ServerStatus;

import java.io.OutputStream;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * The controller keeps no request data in its own fields; handlers share state only through
 * CommonVariable and the injected services.
 */
@RestController
public class InitController {

    @Autowired
    InitService initService;

    @Autowired
    CaService caService;

    @Autowired
    HsmServer hsmServer;

    @Autowired
    RaServer raServer;

    @Autowired
    ServerStatus serverStatus;

    @Autowired
    CaBusinessManager caBusinessManager;

    /**
     * getClass() is the runtime class, so a subclass would log under its own name rather than
     * InitController.
     */
    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Saves the RA's own certificate configuration from the uploaded chain and encryption
     * certificate; keyIndex and priKeyPwd are optional at binding time, so either may reach
     * raServer as null when the mandatory rule below does not apply.
     */
    @RequestMapping(value = "/v1/init/ra/config", method = RequestMethod.POST)
    public Object initSaveRaController(@RequestParam(value = "keyIndex", required = false) Integer keyIndex,
                                       @RequestParam(value = "priKeyPwd", required = false) String priKeyPwd,
                                       @RequestParam("certChain") MultipartFile certChain,
                                       @RequestParam("enc") MultipartFile enc,//加密证书
                                       HttpServletResponse resp){
        logger.info("InitController.initSaveRaController>>>>>>keyIndex: " + keyIndex);
        // Both keyIndex and a non-blank priKeyPwd are required only when the HSM flag is 1 and the
        // algorithm name is SM2 in any letter case; e.g. flag 1, "sm2", keyIndex 3 and a blank
        // password is rejected as ILLEGAL_REQUEST_PARAMETER, while flag 0 with both missing passes
        // through.
        if(CommonVariable.getIsHsm() == 1 && "SM2".equalsIgnoreCase(CommonVariable.getKeyAlgName())
                && (StringUtils.isBlank(priKeyPwd) || keyIndex == null)){
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        // The three uploads are handed to raServer unchecked here; format and size checks, if any,
        // happen in the service.
        Result result = raServer.initRaServerConfig(keyIndex, priKeyPwd, certChain, enc);
        if(!result.isSuccess()){
            return result.resp(resp, result);
        }
        return result.getInfo();
    }

    /**
     *
     * 本地证书配置时，测试密码机连接
     * @param hsmServerIp
     * @param hsmServerPort
     * @param signCertPwd
     * @param encCertPwd
     * @param sign
     * @param enc
     * @param certChain
     * @param resp
     * @return
     */
    @RequestMapping(value = "/v1/init/hsm/connect", method = RequestMethod.POST)
    public Object initTestHsmController(@RequestParam("hsmServerIp") String hsmServerIp,
                                        @RequestParam("hsmServerPort") int hsmServerPort,
                                        @RequestParam("signCertPwd") String signCertPwd,//签名证书密码
                                        @RequestParam("encCertPwd") String encCertPwd,//加密证书密码
                                        @RequestParam("sign") MultipartFile sign,//签名证书
                                        @RequestParam("enc") MultipartFile enc,//加密证书
                                        @RequestParam("certChain") MultipartFile certChain,
                                        HttpServletResponse resp) {
        // Tests the local HSM connection with the two key files and the chain before anything is
        // saved; the checks run in order content types, then step, then the service call.
        logger.info("InitController.initTestHsmController>>>>>>hsmServerIp  " +  hsmServerIp + "  hsmServerPort: "
                + hsmServerPort);
        Result result = new Result();
        // getContentType returns what the client declared for each multipart part, and equals is
        // exact and case-sensitive; both key files must be application/x-pkcs12 and the chain
        // application/x-pkcs7-certificates, otherwise the step is never read and the handler goes
        // straight to HSM_CERT_ERROR.
        if(sign.getContentType().equals("application/x-pkcs12") && enc.getContentType().equals("application/x-pkcs12") &&
                certChain.getContentType().equals("application/x-pkcs7-certificates")){

            Result stepResult = initService.getOperateStep();
            logger.info("当前初始化步骤为========" + stepResult.getInfo());
            // equals(0) boxes the literal to Integer, so the gate passes only when the stored step
            // info is an Integer equal to 0; a Long or String zero would count as the wrong step.
            if(!(stepResult.getInfo()).equals(0)){
                logger.info("初始化步骤数错误");
                return ErrorEnum.INIT_STEP_ERROR.resp(resp);
            }

            // The service takes the sign password before the encryption password, the same order
            // as initHsmServer below.
            result = hsmServer.testHsmConnect(hsmServerIp, hsmServerPort, signCertPwd, encCertPwd, sign, enc, certChain);
            if(!result.isSuccess()){
                return result.resp(resp,result);
            }
            logger.info("密码机初始化连接测试：密码机连接成功》》》》》》");
            // Whatever info the service returned is replaced by 1, so a successful test always
            // answers with the body 1.
            result.setInfo(1);
            return result.getInfo();
        }
        logger.info("证书文件格式错误");
        // This error is returned as the Result object itself rather than through an ErrorEnum.resp
        // call, so it leaves the handler as an ordinary return value with the error set.
        result.setError(ErrorEnum.HSM_CERT_ERROR);
        return result;
    }

    /**
     *
     * 本地证书配置保存密码机
     * @param hsmServerIp
     * @param hsmServerPort
     * @param encCertPwd
     * @param signCertPwd
     * @param sign
     * @param enc
     * @param certChain
     * @param resp
     * @return
     */
    @RequestMapping(value = "/v1/init/hsm/config", method = RequestMethod.POST)
    public Object initSaveHsmController(@RequestParam("hsmServerIp") String hsmServerIp,
                                       @RequestParam("hsmServerPort") int hsmServerPort,
                                       @RequestParam("encCertPwd") String encCertPwd,//加密证书密码
                                       @RequestParam("signCertPwd") String signCertPwd,//签名证书密码
                                       @RequestParam("sign") MultipartFile sign,//签名证书
                                       @RequestParam("enc") MultipartFile enc,//加密证书
                                       @RequestParam("certChain") MultipartFile certChain,
                                       HttpServletResponse resp) {
        // Saves the local HSM configuration after the same content type check and step-0 gate as
        // the connection test, but returns the service's info unchanged instead of 1. The request
        // lists encCertPwd before signCertPwd, while initHsmServer still receives signCertPwd
        // first, so keep that argument order when editing.
        logger.info("InitController.initSaveRaController>>>>>>RaServerConfigInfo: hsmServerIp  " + hsmServerIp +
                "  hsmServerPort: " + hsmServerPort);
        Result result = new Result();
        if(sign.getContentType().equals("application/x-pkcs12") && enc.getContentType().equals("application/x-pkcs12") &&
                certChain.getContentType().equals("application/x-pkcs7-certificates")){

            Result stepResult = initService.getOperateStep();
            logger.info("当前初始化步骤为========" + stepResult.getInfo());
            if(!(stepResult.getInfo()).equals(0)){
                logger.info("初始化步骤数错误");
                return ErrorEnum.INIT_STEP_ERROR.resp(resp);
            }
            result = hsmServer.initHsmServer(hsmServerIp, hsmServerPort, signCertPwd, encCertPwd, sign, enc, certChain);
            if(!result.isSuccess()){
                return result.resp(resp, result);
            }
            return result.getInfo();
        }
        logger.info("证书文件格式错误");
        result.setError(ErrorEnum.HSM_CERT_ERROR);
        return result;
    }


    /**
     *
     *  阿里云密码机初始化测试连通性
     * @param hsmServerIp
     * @param hsmServerPort
     * @param resp
     * @return
     */
    @RequestMapping(value = "/v1/init/hsm/connect/aliyun", method = RequestMethod.POST)
    public Object initTestAliyunHsmController(@RequestParam("hsmServerIp") String hsmServerIp,
                                              @RequestParam("hsmServerPort") int hsmServerPort,
                                              HttpServletResponse resp) {
        // The cloud HSM test takes no certificate uploads, so only the step-0 gate runs before
        // testAliHsmConnect; success is reported as 1, as in the local test.
        logger.info("InitController.initTestAliHsmController>>>>>>hsmServerIp  " +  hsmServerIp + "  hsmServerPort: "
                + hsmServerPort);
        Result result = new Result();

        Result stepResult = initService.getOperateStep();
        logger.info("当前初始化步骤为========" + stepResult.getInfo());
        if(!(stepResult.getInfo()).equals(0)){
            logger.info("初始化步骤数错误");
            return ErrorEnum.INIT_STEP_ERROR.resp(resp);
        }
        result = hsmServer.testAliHsmConnect(hsmServerIp, hsmServerPort);
        if(!result.isSuccess()){
            return result.resp(resp,result);
        }
        logger.info("阿里云密码机初始化连接测试：密码机连接成功》》》》》》");
        result.setInfo(1);
        return result.getInfo();
    }

    /**
     *
     * 阿里云密码机连接密码机初始化配置信息保存
     * @param hsmServerIp
     * @param hsmServerPort
     * @param resp
     * @return
     */
    @RequestMapping(value = "/v1/init/hsm/config/aliyun", method = RequestMethod.POST)
    public Object initSaveAliyunHsmController(@RequestParam("hsmServerIp") String hsmServerIp,
                                        @RequestParam("hsmServerPort") int hsmServerPort,
                                        HttpServletResponse resp) {
        // Saves the cloud HSM address after the same step-0 gate; the info from initAliHsmServer
        // is returned as is.
        logger.info("InitController.initSaveAliyunHsmController>>>>>> hsmServerIp  " + hsmServerIp +
                "  hsmServerPort: " + hsmServerPort);
        Result result = new Result();

        Result stepResult = initService.getOperateStep();
        logger.info("当前初始化步骤为========" + stepResult.getInfo());
        if(!(stepResult.getInfo()).equals(0)){
            logger.info("初始化步骤数错误");
            return ErrorEnum.INIT_STEP_ERROR.resp(resp);
        }
        result = hsmServer.initAliHsmServer(hsmServerIp, hsmServerPort);
        if(!result.isSuccess()){
            return result.resp(resp, result);
        }
        return result.getInfo();
    }

    @RequestMapping(value = "/v1/init/isinit", method = RequestMethod.GET)
    public Object isInitialized(HttpServletResponse resp) {
        // Only an exception is turned into an error here, mapped to SERVER_INTERNAL_EXCEPTION; the
        // Result's success flag is not checked, so its info is returned whatever it holds.
        logger.info("InitController.isInitialized>>>>>>start");
        Result result ;
        try {
            result = initService.isInitialized();
        } catch (Exception e) {
            logger.error("判断系统是否初始化异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        logger.info("InitController.isInitialized>>>>>>result:" + JsonUtils.object2Json(result));
        return result.getInfo();
    }



    @Deprecated
    @RequestMapping(value = "/v1/init/update/{status}", method = RequestMethod.PUT)
    public Object updateDeviceInitStatus(@PathVariable Integer status, HttpServletResponse resp) {
        // Deprecated endpoint; the path value must be exactly 0 or 1, e.g. /v1/init/update/2 is
        // rejected before the service is called.
        logger.info("InitController.updateDeviceInitStatus>>>>>>status:" + status);
        if((1 != status.intValue()) && (0 != status.intValue())){
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        Result result = initService.updateDeviceInitStatus(status);
        if (!result.isSuccess()) {
            return result.resp(resp, result);
        }
        logger.info("InitController.updateDeviceInitStatus>>>>>>result:" + JsonUtils.object2Json(result));
        return result.getInfo();
    }

    @RequestMapping(value = "/v1/init/step", method = RequestMethod.GET)
    public Object getOperateStep(HttpServletResponse resp) {
        // Exposes the same step value that the gated handlers compare against, 0 for the HSM stage
        // and 1 for the CA connection test, so a client can find out which stage to call next.
        logger.info("InitController.getOperateStep>>>>>>start");
        Result result;
        try {
            result = initService.getOperateStep();
        } catch (Exception e) {
            logger.error("获取初始化记录步骤异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        logger.info("InitController.getOperateStep>>>>>>result:" + JsonUtils.object2Json(result));
        return result.getInfo();
    }

    @RequestMapping(value = "/v1/init/recover", method = RequestMethod.PUT)
    public Object initDeviceRecover(HttpServletResponse resp, HttpServletRequest req) {
        logger.info("InitController.initDeviceRecover>>>>>>start");
        // The client address is resolved only to be logged; it is not passed to initDeviceRecover.
        String clientIpAddress = getClientIpAddress(req);
        logger.info("客户端的ip地址为：" + clientIpAddress);

        Result result;
        try {
            // An exception maps to SERVER_INTERNAL_EXCEPTION, while a Result that reports failure
            // keeps its own error through result.resp.
            result = initService.initDeviceRecover();
        } catch (Exception e) {
            logger.error("重新开始初始化操作异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        if (!result.isSuccess()) {
            return result.resp(resp, result);
        }

        logger.info("InitController.initDeviceRecover>>>>>>result:" + JsonUtils.object2Json(result));
        return result.getInfo();
    }

    /**
     * 初始化-配置CA连接信息
     *
     * @param file         文件（P7b格式）
     * @param caServerIp   ca服务器ip
     * @param caServerPort ca服务器端口
     * @param resp         响应
     * @return 结果
     */
    @RequestMapping(value = "/v1/init/ca/config/{caServerIp}/{caServerPort}", method = RequestMethod.POST)
    public Object configCaServer(@RequestParam("file") MultipartFile file,
                                 @PathVariable String caServerIp,
                                 @PathVariable int caServerPort,
                                 HttpServletResponse resp) {
        // The checks run in order address and port, file name, file size, then the service, so the
        // first failing check decides which error the client sees; unlike the connection test
        // below, this handler has no step gate.
        logger.info("InitController.configCaServer>>>>>>caServerIp:" + caServerIp + " caServerPort:" + caServerPort);
        // Rejects a blank address, port 0 and any port above 65535, e.g. 65536 fails and 8443
        // passes.
        if (StringUtils.isBlank(caServerIp) || (0 == caServerPort) || (caServerPort > 65535)) {
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        // endsWith is case-sensitive and reads only the client-supplied name, so "chain.P7B" is
        // rejected; the file content is not inspected here.
        if (!file.getOriginalFilename().endsWith("p7b")) {
            logger.info("文件类型错误");
            return ErrorEnum.FILE_TYPE_ERROR.resp(resp);
        }
        // The upper bound is 50 * 1024 = 51200 bytes; a 51201-byte file is rejected and logged as
        // 50kb because the integer division truncates.
        if (file.getSize() < 0 || file.getSize() > 50 * 1024) {
            logger.info("上传证书链文件大小为；" + (file.getSize() / 1024) + "kb");
            return ErrorEnum.CERT_SIZE_IS_ERROR.resp(resp);
        }
        Result result;
        try {
            // Saving goes through caService, while the connection test uses caBusinessManager.
            result = caService.configCaServer(file, caServerIp, caServerPort);
        } catch (Exception e) {
            logger.error("配置CA服务异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        if (!result.isSuccess()) {
            return result.resp(resp, result);
        }
        logger.info("InitController.configCaServer>>>>>>result:" + JsonUtils.object2Json(result));
        return result.getInfo();
    }

    /**
     * 初始化-测试连接CA服务器连通性
     *
     * @param file         文件（P7b格式）
     * @param caServerIp   ca服务器ip
     * @param caServerPort ca服务器端口
     * @param resp
     * @return
     */
    @RequestMapping(value = "/v1/init/ca/connect/{caServerIp}/{caServerPort}", method = RequestMethod.POST)
    public Object testCaServerConnect(@RequestParam("file") MultipartFile file,
                                      @PathVariable String caServerIp,
                                      @PathVariable int caServerPort,
                                      HttpServletResponse resp) {
        // Only caServerPort <= 0 is rejected by this handler, e.g. 0 and -1 fail here.
        logger.info("InitController.testCaServerConnect>>>>>>caServerIp:" + caServerIp + " caServerPort:" + caServerPort);
        if (StringUtils.isBlank(caServerIp) || (caServerPort <= 0)) {
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        if (!file.getOriginalFilename().endsWith("p7b")) {
            logger.info("文件类型错误");
            return ErrorEnum.FILE_TYPE_ERROR.resp(resp);
        }
        if (file.getSize() < 0 || file.getSize() > 50 * 1024) {
            logger.info("上传证书链文件大小为；" + (file.getSize() / 1024) + "kb");
            return ErrorEnum.CERT_SIZE_IS_ERROR.resp(resp);
        }

        // The step is read only after the file checks pass, so a bad file reports FILE_TYPE_ERROR
        // or CERT_SIZE_IS_ERROR even at the wrong step; the required step here is 1, unlike the 0
        // the HSM handlers need.
        Result stepResult = initService.getOperateStep();
        logger.info("当前初始化步骤为========" + stepResult.getInfo());
        if (!(stepResult.getInfo()).equals(1)) {
            logger.info("初始化步骤数错误");
            return ErrorEnum.INIT_STEP_ERROR.resp(resp);
        }

        Result result;
        try {
            // Unlike the step lookup above, this call is wrapped, so an exception from the
            // connection test becomes SERVER_INTERNAL_EXCEPTION instead of leaving the handler.
            result = caBusinessManager.testCaServerConnect(file, caServerIp, caServerPort);
        } catch (Exception e) {
            logger.error("测试CA服务连通性异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        if (!result.isSuccess()) {
            return result.resp(resp, result);
        }

        logger.info("InitController.testCaServerConnect>>>>>>result:" + JsonUtils.object2Json(result));
        return result.getInfo();
    }

    /**
     *  非密码机环境下生成加密对称秘钥请求
     * @param resp
     * @return
     */
    @RequestMapping(value = "/v1/init/encrypt/localkey", method = RequestMethod.POST)
    public Object genLocalEncryptKey(HttpServletResponse resp) {
        logger.info("InitController.genLocalEncryptKey>>>>>>收到生成加密对称密钥请求");
        // Allowed only when the HSM flag is not 1; any other value, including 0, proceeds to
        // generate the key locally.
        if(1 == CommonVariable.getIsHsm()){
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        Result result;
        try {
            result = initService.genLocalEncryptKey();
            logger.debug("生成加密对称密钥请求处理完成[{}]", result);
            if (result.isSuccess()) {
                // Success returns null, so the handler supplies no body value. On failure the
                // error comes from result.getError().resp rather than result.resp, which the other
                // handlers use.
                return null;
            } else {
                return result.getError().resp(resp);
            }
        } catch (Exception e) {
            logger.error("生成加密对称密钥失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }

    /**
     * 生成加密对称密钥
     *
     * @param resp
     * @param param
     * @return
     */
    @RequestMapping(value = "/v1/init/encrypt/key", method = RequestMethod.POST)
    public Object genEncryptKey(HttpServletResponse resp, @RequestBody Map<String, Integer> param) {
        // keyIndex is read from the JSON body map; when the key is absent the log shows null, and
        // outside HSM mode that null is passed on to genEncryptKey.
        logger.info("InitController.genEncryptKey>>>>>>keyIndex:" + param.get("keyIndex"));
        // keyIndex is mandatory only when the HSM flag is 1; e.g. flag 1 with body {} is rejected,
        // flag 0 with body {} is accepted.
        if((1 == CommonVariable.getIsHsm()) && (null == param.get("keyIndex"))){
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        Result result;
        try {
            result = initService.genEncryptKey(param.get("keyIndex"));
            logger.debug("生成加密对称密钥下一步请求处理完成[{}]", result);
            if (result.isSuccess()) {
                // Success again returns null with no body value, but failure here goes through
                // result.resp, unlike genLocalEncryptKey.
                return null;
            } else {
                return result.resp(resp, result);
            }
        } catch (Exception e) {
            logger.error("生成加密对称密钥失败", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
    }


    /**
     * 授权安全管理员
     *
     * @param adminType 管理员角色类型
     * @param cardNo    身份ID
     * @param signSn    签名证书序列号
     * @param resp      response
     * @return String
     */
    @RequestMapping(value = "/v1/init/admin/author/{adminType}/{cardNo}/{signSn}",
            method = RequestMethod.POST)
    public Object authorizeAdmin(@PathVariable int adminType,
                                 @PathVariable String cardNo,
                                 @PathVariable String signSn,
                                 HttpServletResponse resp) {
        logger.info("InitController.authorizeAdmin>>>>>>adminType:" + adminType + " cardNo:" + cardNo + " signSn:" + signSn);
        // Only role types 1 and 2 are accepted; any other number, e.g. 3, is reported as
        // MISSING_REQUIRED_PARAMETERS.
        if((1 != adminType) && (2 != adminType)){
            return ErrorEnum.MISSING_REQUIRED_PARAMETERS.resp(resp);
        }
        // The service takes signSn, cardNo, adminType, the reverse of the path order
        // /{adminType}/{cardNo}/{signSn}; keep that mapping if either side changes.
        Result result = initService.authorizeAdmin(signSn, cardNo, adminType);
        if (!result.isSuccess()) {
            return result.resp(resp, result);
        }
        logger.info("InitController.authorizeAdmin>>>>>>result:" + JsonUtils.object2Json(result));
        return result.getInfo();
    }

    /**
     * 安装RA系统
     *
     * @param resp
     * @return
     */
    @RequestMapping(value = "/v1/init/ra/system", method = RequestMethod.GET)
    public Object initRaServer(HttpServletResponse resp) {
        logger.info("InitController.initRaServer>>>>>>start");
        // Not wrapped in try/catch, so an exception from initRaSystem leaves the handler instead
        // of becoming SERVER_INTERNAL_EXCEPTION.
        Result result = initService.initRaSystem();
        if (!result.isSuccess()) {
            return result.resp(resp, result);
        }
        logger.info("InitController.initRaServer>>>>>>result:" + JsonUtils.object2Json(result));
        return result.getInfo();
    }


    /**
     * 重启RA系统
     *
     * @param resp
     * @return
     */
    @RequestMapping(value = "/v1/init/ra/restart", method = RequestMethod.GET)
    public Object restartRaServer(HttpServletResponse resp) {
        logger.info("InitController.restartRaServer>>>>>>start");
        // Same mapping as the install call: no try/catch, failure through result.resp, success
        // returns the info.
        Result result = initService.restartTomcat();
        if (!result.isSuccess()) {
            return result.resp(resp, result);
        }
        logger.info("InitController.restartRaServer>>>>>>result:" + JsonUtils.object2Json(result));
        return result.getInfo();
    }

    /**
     * 生成RA系统证书申请文件
     *
     * @param certDn
     * @param keyLength
     * @param resp
     * @return
     */
    @RequestMapping(value = "/v1/init/ra/p10", method = RequestMethod.POST)
    public Object genRaServerCertP10(@RequestParam String certDn, @RequestParam int keyLength,
                                     HttpServletResponse resp) {
        // certDn and keyLength are passed through without checks here; the algorithm comes from
        // CommonVariable, not from the request.
        logger.info("InitController.genRaServerCertP10>>>>>>certDn:" + certDn + " keyLength:" + keyLength);
        Result result;
        try {
            //isInit  初始化生成的p10
            result = raServer.genRaServerCertP10(certDn, keyLength,
                    CommonVariable.getKeyAlgName(), true);
        } catch (Exception e) {
            logger.error("生成RA服务器证书申请书异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        if (!result.isSuccess()) {
            return result.resp(resp, result);
        }

        logger.info("InitController.genRaServerCertP10>>>>>>result:" + JsonUtils.object2Json(result));
        return result.getInfo();

    }

    /**
     * 创建设备创建是是否使用密码机
     *
     * @param resp
     * @return
     */
    @RequestMapping(value = "/v1/init/ra/hsm", method = RequestMethod.GET)
    public Object getDeviceIsUseHsmInfo(HttpServletResponse resp) {
        logger.info("InitController.getDeviceIsUseHsmInfo>>>>>>start");
        // No success check: the info is returned whatever the Result reports.
        Result result = raServer.isUseHsmInfo();
        logger.info("InitController.getDeviceIsUseHsmInfo>>>>>>result:" + JsonUtils.object2Json(result));
        return result.getInfo();
    }


    /**
     * 下载RA系统证书申请文件
     *
     * @param zipFileName
     * @param resp
     * @return
     * @throws Exception
     */
    @RequestMapping(value = "/v1/init/ra/certReq", method = RequestMethod.GET)
    public Object getRaServerCertReq(@RequestParam String zipFileName,
                                     HttpServletResponse resp) throws Exception {
        // Takes a file name from the query, cuts it down to a single name, fetches the bytes from
        // raServer and writes them as a download attachment.
        logger.info("InitController.getRaServerCertReq>>>>>>zipFileName:" + zipFileName);
        //去掉文件名中 ? 及其后的部分
        int index = zipFileName.indexOf("?");
        // Everything from the first '?' on is dropped, e.g. "ra_req.zip?v=2" becomes "ra_req.zip";
        // a name with no '?' is left as is.
        if (index != -1) {
            zipFileName = zipFileName.substring(0, index);
        }
        // The name must be a single path component: any '/' or '\', or a value of exactly "." or
        // "..", is rejected, while names that only contain dots, such as "a..zip", pass.
        if (zipFileName.contains("/") || zipFileName.contains("\\") || ".".equals(zipFileName)
                || "..".equals(zipFileName)) {
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        Result result = raServer.downloadRaServerCertReq(zipFileName);
        if (!result.isSuccess()) {
            return result.resp(resp, result);
        }
        try {
            // The info is cast to byte[], so a successful Result carrying any other type throws
            // ClassCastException inside the try and is rethrown wrapped.
            byte[] certReq = (byte[]) result.getInfo();
            resp.setContentType("application/octet-stream");
            resp.setCharacterEncoding("UTF-8");
            // Headers are set before the output stream is taken, since they must be in place
            // before any body bytes are written.
            resp.setHeader("Content-Disposition", "attachment; filename=" + zipFileName);
            OutputStream out = resp.getOutputStream();
            IOUtils.write(certReq, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            logger.error("下载RA服务器证书异常", e);
            // The cause is wrapped in a new Exception so it leaves through the method's throws
            // clause; the response may already be partly written by then.
            throw new Exception(e);
        }
        // null because the body has already been written straight to the output stream.
        return null;
    }

    /**
     * Picks the client address from proxy headers in a fixed order: x-forwarded-for, then
     * Proxy-Client-IP, then WL-Proxy-Client-IP, then the socket's remote address.
     */
    protected String getClientIpAddress(HttpServletRequest request) {
        String clientIp = request.getHeader("x-forwarded-for");
        if (clientIp == null || clientIp.length() == 0 || "unknown".equalsIgnoreCase(clientIp)) {
            clientIp = request.getHeader("Proxy-Client-IP");
        }
        if (clientIp == null || clientIp.length() == 0 || "unknown".equalsIgnoreCase(clientIp)) {
            clientIp = request.getHeader("WL-Proxy-Client-IP");
        }
        if (clientIp == null || clientIp.length() == 0 || "unknown".equalsIgnoreCase(clientIp)) {
            clientIp = request.getRemoteAddr();
        }
        // The chosen header value is returned whole, so an x-forwarded-for chain such as "a, b"
        // comes back unsplit.
        return clientIp;
    }

    /**
     * 初始化-判断当前初始化不配置密码机
     *
     * @param resp
     * @return
     */
    @RequestMapping(value = "/v1/init/hsm/no", method = RequestMethod.POST)
    public Object isHsm(HttpServletResponse resp) {
        // Records that setup goes on without an HSM; there is no step gate, and success returns
        // null rather than the Result's info.
        logger.info("InitController.isHsm>>>>>>start");
        Result result;
        try {
            result = hsmServer.isHsm();
        } catch (Exception e) {
            logger.error("初始化不配置密码机异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        if (!result.isSuccess()) {
            return result.resp(resp, result);
        }
        logger.info("InitController.isHsm>>>>>>result:" + JsonUtils.object2Json(result));
        return null;
    }

    /**
     * 获取系统秘钥算法
     *
     * @param resp
     * @return String
     */
    @RequestMapping(value = "/v1/init/key/name", method = RequestMethod.GET)
    public Object getKeyAlgName(HttpServletResponse resp){
        logger.info("InitController.getKeyAlgName>>>>>>start");
        Result result;
        try {
            // An exception is mapped to SERVER_INTERNAL_EXCEPTION and a failed Result to its own
            // error; only a success returns the algorithm info.
            result = initService.getSystemKeyAlgName();
        } catch (Exception e) {
            logger.error("获取系统秘钥算法异常", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        if(!result.isSuccess()){
            return result.resp(resp, result);
        }
        logger.info("InitController.getKeyAlgName>>>>>>result:" + JsonUtils.object2Json(result));
        return result.getInfo();
    }

    /**
     * 获取初始化导入CA证书链信息
     *
     * @param file 文件（P7b格式）
     * @param resp 响应
     * @return 结果
     */
    @RequestMapping(value = "/v1/init/caCert/info", method = RequestMethod.POST)
    public Object getCaCertInfo(@RequestParam("trustFile") MultipartFile file,
                                 HttpServletResponse resp) {
        logger.info("InitController.getCaCertInfo>>>>>>start");
        // Same rules as the CA configuration upload: a case-sensitive "p7b" name suffix and at
        // most 51200 bytes, checked before the service reads the chain.
        if(!file.getOriginalFilename().endsWith("p7b")){
            logger.info("文件类型错误");
            return ErrorEnum.FILE_TYPE_ERROR.resp(resp);
        }
        if(file.getSize() < 0 || file.getSize() > 50 * 1024){
            logger.info("上传证书链文件大小为；" + (file.getSize()/1024) + "kb");
            return ErrorEnum.CERT_SIZE_IS_ERROR.resp(resp);
        }
        Result result;
        try {
            // Only the uploaded chain and a false flag reach the service; no address or step is
            // involved, so this can be called at any stage.
            result = caService.getVerifyCaCertInfo(file, false);
        } catch (Exception e) {
            logger.error("初始化导入CA证书链获取信息", e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        if (!result.isSuccess()) {
            return result.resp(resp, result);
        }
        logger.info("InitController.getCaCertInfo>>>>>>result:" + JsonUtils.object2Json(result));
        return result.getInfo();
    }


    /**
     * 配置连接SwxaHsm密码机服务器
     *
     * @param hsmServerIp    服务器ip
     * @param hsmServerPort  服务器端口
     * @param accessPassword 访问密码
     * @param resp
     * @return
     */
    @RequestMapping(value = "/v1/init/swxahsm/config", method = RequestMethod.POST)
    public Object initSwxaHsm(@RequestParam("hsmServerIp") String hsmServerIp,
                              @RequestParam("hsmServerPort") int hsmServerPort,
                              @RequestParam("accessPassword") String accessPassword,//访问密码
                              HttpServletResponse resp) {
        // Saves the SWXA HSM settings with no step gate and no parameter checks in this
        // controller; the access password is forwarded as received, with false as the last
        // argument.
        logger.info("InitController.initSwxaHsm>>>>>>hsmServerIp  " + hsmServerIp +
                "  hsmServerPort: " + hsmServerPort);
        Result result = hsmServer.saveSwxaHsm(hsmServerIp, hsmServerPort, accessPassword, false);
        if (!result.isSuccess()) {
            return result.resp(resp, result);
        }
        return result.getInfo();
    }

    /**
     * 测试连接运维管理员传过来的swxa密码机地址
     *
     * @param hsmServerIp
     * @param hsmServerPort
     * @param accessPassword
     * @param resp
     * @return
     */
    @RequestMapping(value = "/v1/init/swxahsm/connect", method = RequestMethod.POST)
    public Object testSwxaHsm(@RequestParam("hsmServerIp") String hsmServerIp,
                              @RequestParam("hsmServerPort") int hsmServerPort,
                              @RequestParam("accessPassword") String accessPassword,//访问密码
                              HttpServletResponse resp) {
        logger.info("InitController.testSwxaHsm>>>>>>hsmServerIp  " +  hsmServerIp + "  hsmServerPort: "
                + hsmServerPort);
        // Unlike the local and cloud HSM tests, this SWXA test has no step gate; it passes false
        // as the last argument, as the save call does.
        Result result = hsmServer.testSwxaHsmConnect(hsmServerIp, hsmServerPort, accessPassword, false);
        if(!result.isSuccess()){
            return result.resp(resp,result);
        }
        logger.info("SWXA-密码机初始化连接测试：密码机连接成功》》》》》》");
        // The service's info is replaced by 1, matching the other HSM connection tests.
        result.setInfo(1);
        return result.getInfo();
    }

    /**
     * 查询部署类型
     *
     * @return
     */
    @RequestMapping(value = "/v1/init/deployment/type",method = RequestMethod.GET)
    public Object getDeploymentType() {
        logger.info("InitController.getDeploymentType>>>>>>start");
        // There is no response parameter and no try/catch; the info is returned without a success
        // check, and an exception leaves the handler.
        Result result = serverStatus.getDeploymentType();
        logger.info("InitController.getDeploymentType>>>>>>result:{}", result.getInfo());
        return result.getInfo();
    }

}
