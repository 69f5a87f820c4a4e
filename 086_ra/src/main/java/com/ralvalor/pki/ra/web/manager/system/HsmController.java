/*
 * Exposes REST endpoints that test, save and read hardware security module settings for three
 * kinds of device. The general one is configured with certificate passwords and optional sign,
 * encryption and chain files, the aliyun one only by IP and port, and the SWXA one with an access
 * password. Every handler delegates to hsmServer and logs only the IP and port, never the
 * passwords. Save handlers write an audit record for success and failure and return the whole
 * Result. Test handlers replace info with 1 on success and return just that value, and this class
 * makes no parameter checks before delegating.
 */
package com.ralvalor.pki.ra.web.manager.system;

import com.ralvalor.pki.auditlog.service.bean.AuditLogResultEnum;
import com.ralvalor.pki.auditlog.service.bean.ra.AuditLogOperatorTypeEnum;
import com.ralvalor.pki.auth.annotation.AuditSign;
import com.ralvalor.pki.auth.service.AuditLogService;
import com.ralvalor.pki.auth.service.bean.AuditSignBean;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.core.commonenum.ErrorEnum;
import com.ralvalor.pki.ra.core.util.json.JsonUtils;
import com.ralvalor.pki.ra.service.manager.system.HsmServer;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * hsm首页配置信息
 */
@RestController
public class HsmController {

    /** 日志 */
    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * The one service behind every endpoint here; the class keeps no state beyond its injected
     * beans and logger.
     */
    @Autowired
    HsmServer hsmServer;

    /**
     * Used only by the three save handlers, which record each change as SYSTEM_CONFIG_UPDATE.
     */
    @Autowired
    AuditLogService auditLogService;

    /**
     * Tests the connection with whatever settings hsmServer already holds. The Result's success
     * flag is not checked, so its info is returned as is, even when the test fails.
     */
    @Deprecated
    /**
     *初始化测试配置项目检测测试hsm
     *controller层
     */
    @RequestMapping(value = "/v1/system/hsm/connect/status",method = RequestMethod.GET)
    public Object initTestHsmController(HttpServletResponse resp){
        logger.info("HsmController.initTestHsmController>>>>>>>>>>>>>>>>>>>>>>>>>>");
        Result result =  hsmServer.testHsmConnect();
        return result.getInfo();
    }

    /**
     * The multipart names differ from the test endpoint: here the sign file is bound from signCert
     * and the encryption file from enc, while the test endpoint expects sign. All three files are
     * optional and are handed to initHsmServer in the order sign, enc, certChain.
     */
    @AuditSign
    /**
     *修改配置项目修改保存hsm的配置项目
     *controller层
     */
    @RequestMapping(value = "/v1/system/hsm/config",method = RequestMethod.POST)
    public Object updateHsmDetailsController(@RequestParam("hsmServerIp")String hsmServerIp,
                                             @RequestParam("hsmServerPort")int hsmServerPort,
                                             @RequestParam("signCertPwd") String signCertPwd,
                                             @RequestParam("encCertPwd") String encCertPwd,
                                             @RequestParam(value="certChain",required = false) MultipartFile certChain,
                                             @RequestParam(value = "signCert",required = false) MultipartFile sign,
                                             @RequestParam(value = "enc",required = false) MultipartFile enc,
                                             AuditSignBean bean,
                                             HttpServletResponse resp) {
        logger.info("SystemController.updateHsmDetailsController>>>>>>hsmServerIp  "+hsmServerIp +"  hsmServerPort: "+hsmServerPort);
        Result result = hsmServer.initHsmServer(hsmServerIp,hsmServerPort,signCertPwd,encCertPwd,sign,enc,certChain);

        StringBuilder logContent = new StringBuilder();
        int logResult;
        // On failure the audit text adds the message from the Result's error bean, and the record
        // is stored before the error response is written, so either outcome of the Result leaves
        // one audit record.
        if(!result.isSuccess()){
            logResult = AuditLogResultEnum.FAIL.id;
            logContent.append("修改密码机服务配置【失败】，密码机服务IP=").append(hsmServerIp).append("，密码机服务端口=").append(hsmServerPort)
                    .append("，失败原因=").append(result.getErrorBean().getErrMsg());
            auditLogService.save(AuditLogOperatorTypeEnum.SYSTEM_CONFIG_UPDATE.type, logContent.toString(), logResult, bean.getSign());
            return result.resp(resp, result);
        }

        logResult = AuditLogResultEnum.SUCCESS.id;
        logContent.append("修改密码机服务配置【成功】，密码机服务IP=").append(hsmServerIp).append("，密码机服务端口=").append(hsmServerPort);
        auditLogService.save(AuditLogOperatorTypeEnum.SYSTEM_CONFIG_UPDATE.type, logContent.toString(), logResult, bean.getSign());
        // Returns the Result object itself rather than result.getInfo(), so the response body
        // carries the whole Result, unlike the test and info endpoints.
        return result;
    }

    /**
     * Tests a candidate configuration built from the submitted values and writes no audit record;
     * the files are passed on in the same order as the save handler uses, sign then enc then
     * certChain.
     */
    @RequestMapping(value = "/v1/system/hsm/config/connect",method = RequestMethod.POST)
    public Object systemTestHsmController(@RequestParam("hsmServerIp")String hsmServerIp,
                                              @RequestParam("hsmServerPort")int hsmServerPort,
                                              @RequestParam("signCertPwd") String signCertPwd,
                                              @RequestParam("encCertPwd") String encCertPwd,
                                              @RequestParam(value = "sign",required = false) MultipartFile sign,
                                              @RequestParam(value = "enc",required = false) MultipartFile enc,
                                              @RequestParam(value="certChain",required = false) MultipartFile certChain,
                                              HttpServletResponse resp) {
        logger.info("SystemController.systemTestHsmController>>>>>>hsmServerIp  "+hsmServerIp +"  hsmServerPort: "+hsmServerPort);

        // Files and passwords go to the service untouched, with no p7b or size check like the CA
        // chain endpoints apply.
        Result result =  hsmServer.testHsmConnect(hsmServerIp, hsmServerPort,signCertPwd,encCertPwd,sign,enc,certChain);
        if(!result.isSuccess()){
            return result.resp(resp, result);
        }
        logger.info("密码机初始化连接测试：密码机连接成功》》》》》》");
        // On success the service's info is overwritten with 1, so the client sees the constant 1
        // rather than any detail the service returned.
        result.setInfo(1);
        return result.getInfo();
    }


    /**
     *修改配置项目修改保存hsm阿里的配置项目
     *controller层
     */
    @AuditSign
    @RequestMapping(value = "/v1/system/hsm/config/aliyun",method = RequestMethod.POST)
    public Object updateHsmDetailsController(@RequestParam("hsmServerIp")String hsmServerIp,
                                             @RequestParam("hsmServerPort")int hsmServerPort,
                                               AuditSignBean bean,
                                             HttpServletResponse resp) {
        // Overload for the aliyun device, reached through its own path. It differs from the
        // general save only in sending just the IP and port to initAliHsmServer and in declaring
        // logResult separately in each branch.
        logger.info("SystemController.updateHsmDetailsController>>>>>>hsmServerIp  "+hsmServerIp +"  hsmServerPort: "+hsmServerPort);
        Result result = hsmServer.initAliHsmServer(hsmServerIp,hsmServerPort);
        StringBuilder logContent = new StringBuilder();
        if(!result.isSuccess()){
            int logResult = AuditLogResultEnum.FAIL.id;
            logContent.append("修改密码机服务配置【失败】，密码机服务IP=").append(hsmServerIp).append("，密码机服务端口=").append(hsmServerPort)
                    .append("，失败原因=").append(result.getErrorBean().getErrMsg());
            auditLogService.save(AuditLogOperatorTypeEnum.SYSTEM_CONFIG_UPDATE.type, logContent.toString(), logResult, bean.getSign());
            return result.resp(resp, result);
        }
        int logResult = AuditLogResultEnum.SUCCESS.id;
        logContent.append("修改密码机服务配置【成功】，密码机服务IP=").append(hsmServerIp).append("，密码机服务端口=").append(hsmServerPort);
        auditLogService.save(AuditLogOperatorTypeEnum.SYSTEM_CONFIG_UPDATE.type, logContent.toString(), logResult, bean.getSign());
        return result;
    }

    /**
     * Aliyun connectivity test with the same shape as the general test, returning 1 on success,
     * but only the IP and port reach testAliHsmConnect.
     */
    @RequestMapping(value = "/v1/system/hsm/config/connect/aliyun",method = RequestMethod.POST)
    public Object systemTestHsmController(@RequestParam("hsmServerIp")String hsmServerIp,
                                              @RequestParam("hsmServerPort")int hsmServerPort,
                                              HttpServletResponse resp) {
        logger.info("SystemController.systemTestHsmController>>>>>>hsmServerIp  "+hsmServerIp +"  hsmServerPort: "+hsmServerPort);

        Result result =  hsmServer.testAliHsmConnect(hsmServerIp, hsmServerPort);
        if(!result.isSuccess()){
            return result.resp(resp, result);
        }
        logger.info("密码机初始化连接测试：密码机连接成功》》》》》》");
        result.setInfo(1);
        return result.getInfo();
    }

    /**
     * 保存SWXA密码机配置
     * @param hsmServerIp 密码机IP
     * @param hsmServerPort 密码机端口
     * @param accessPassword 密码机用户密码
     * @param resp
     * @return
     */
    @AuditSign
    @RequestMapping(value = "/v1/system/swxahsm/config", method = RequestMethod.POST)
    public Object updateSwxaHsm(@RequestParam("hsmServerIp") String hsmServerIp,
                                @RequestParam("hsmServerPort") int hsmServerPort,
                                @RequestParam("accessPassword") String accessPassword,
                                AuditSignBean bean,
                                HttpServletResponse resp) {
        // The literal true is passed to saveSwxaHsm as a fourth argument, matching the one given
        // to testSwxaHsmConnect below. The access password is forwarded but kept out of the log
        // and the audit text.
        logger.info("HsmController.updateSwxaHsm>>>>>>hsmServerIp  "+hsmServerIp +"  hsmServerPort: "+hsmServerPort);
        Result result = hsmServer.saveSwxaHsm(hsmServerIp, hsmServerPort, accessPassword, true);

        StringBuilder logContent = new StringBuilder();
        int logResult;
        if(!result.isSuccess()){
            logResult = AuditLogResultEnum.FAIL.id;
            logContent.append("修改密码机服务配置【失败】，密码机服务IP=").append(hsmServerIp).append("，密码机服务端口=").append(hsmServerPort)
                    .append("，失败原因=").append(result.getErrorBean().getErrMsg());
            auditLogService.save(AuditLogOperatorTypeEnum.SYSTEM_CONFIG_UPDATE.type, logContent.toString(), logResult, bean.getSign());
            return result.resp(resp, result);
        }

        logResult = AuditLogResultEnum.SUCCESS.id;
        logContent.append("修改密码机服务配置【成功】，密码机服务IP=").append(hsmServerIp).append("，密码机服务端口=").append(hsmServerPort);
        auditLogService.save(AuditLogOperatorTypeEnum.SYSTEM_CONFIG_UPDATE.type, logContent.toString(), logResult, bean.getSign());
        return result;
    }

    /**
     * 测试SWXA密码机连通性
     * @param hsmServerIp 密码机IP
     * @param hsmServerPort 密码机端口
     * @param accessPassword 密码机用户密码
     * @param resp
     * @return
     */
    @RequestMapping(value = "/v1/system/swxahsm/connect", method = RequestMethod.POST)
    public Object testSwxaHsm(@RequestParam("hsmServerIp") String hsmServerIp,
                              @RequestParam("hsmServerPort") int hsmServerPort,
                              @RequestParam("accessPassword") String accessPassword,
                              HttpServletResponse resp) {
        // Mirrors updateSwxaHsm without auditing; on success the Result's info becomes 1.
        logger.info("HsmController.testSwxaHsm>>>>>>hsmServerIp  "+hsmServerIp +"  hsmServerPort: "+hsmServerPort);

        Result result = hsmServer.testSwxaHsmConnect(hsmServerIp, hsmServerPort, accessPassword, true);
        if(!result.isSuccess()){
            return result.resp(resp, result);
        }
        logger.info("SWXA-密码机初始化连接测试：密码机连接成功》》》》》》");
        result.setInfo(1);
        return result.getInfo();
    }

    /**
     *修改配置项目查询
     *controller层
     */
    @RequestMapping(value = "/v1/system/hsm/config/info",method = RequestMethod.GET)
    public Object getHsmDetails(HttpServletResponse resp){
        // Any exception while reading the settings is mapped to HSM_GET_DETAILS_ERROR rather than
        // the generic server error used elsewhere. A failed Result is written through resp, and on
        // success only info is returned.
        logger.info("HsmController.getHsmDetails>>>>>>>>>>>>>>>>>>>>>>>>>>");
        Result result;
        try {
             result = hsmServer.getHsmInfo();
        }catch (Exception e){
            logger.info("读取密码配置文件异常",e);
            return ErrorEnum.HSM_GET_DETAILS_ERROR.resp(resp);
        }

        if(!result.isSuccess()){
            return result.resp(resp, result);
        }
        logger.info("HsmController.getHsmDetails>>>>>>result :"+ JsonUtils.object2Json(result));
        return result.getInfo();
    }


}
