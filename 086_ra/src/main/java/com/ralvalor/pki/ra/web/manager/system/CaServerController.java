/*
 * Exposes REST endpoints that read and change the CA server connection settings, test connectivity
 * to a CA server, restart the RA service and read a CA certificate chain. Each handler logs entry
 * and delegates to caService, caBusinessManager or initService. A failed Result or a caught
 * exception becomes an error response through resp, and on success only the Result's info is
 * returned. Every handler that takes a certificate chain applies the same gate: the file name must
 * end in p7b and the size must be at most 51200 bytes. Only the configuration update writes an
 * audit record, and it does so for both outcomes.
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
import com.ralvalor.pki.ra.manager.sdk.business.CaBusinessManager;
import com.ralvalor.pki.ra.service.manager.init.InitService;
import com.ralvalor.pki.ra.service.manager.system.CaService;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * ca服务器配置控制层
 */
@RestController
public class CaServerController {

    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Backs the info, update and certificate-chain endpoints; initService serves only the restart
     * endpoint and caBusinessManager only the connectivity test.
     */
    @Autowired
    CaService caService;

    @Autowired
    InitService initService;

    @Autowired
    CaBusinessManager caBusinessManager;

    @Autowired
    AuditLogService auditLogService;

    /**
     * 获取CA服务配置信息
     * @param resp
     * @return
     */
    @RequestMapping(value = "/v1/system/ca/info",method = RequestMethod.GET)
    public Object getCaConfigInfo(HttpServletResponse resp){
        // An exception from the service becomes SERVER_INTERNAL_EXCEPTION. A Result that reports
        // failure is written through its own resp, so the service's error is kept. The success log
        // serializes the whole Result before its info is returned.
        logger.info("CaServerController.getCaConfigInfo>>>>>>start");
        Result result;
        try {
            result = caService.getCaConfigInfo();
        }catch (Exception e){
            logger.error("CA服务配置详情获取异常",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        if(!result.isSuccess()){
            return result.resp(resp,result);
        }
        logger.info("CaServerController.getCaConfigInfo>>>>>>result:"+ JsonUtils.object2Json(result));
        return result.getInfo();
    }

    /**
     * 修改CA服务配置
     * @param caServerIp ca服务IP
     * @param caServerPort ca服务端口号
     * @param resp
     * @return
     */
    @AuditSign
    @RequestMapping(value = "/v1/system/ca/config/{caServerIp}/{caServerPort}",method = RequestMethod.PUT)
    public Object updateConfigCaServer(@RequestParam(value = "file", required = false) MultipartFile file,
                                       @PathVariable String caServerIp,
                                       @PathVariable int caServerPort,
                                       AuditSignBean bean,
                                       HttpServletResponse resp){
        logger.info("CaServerController.updateConfigCaServer>>>>>>caServerIp:"+caServerIp+" caServerPort:"+caServerPort);
        // The port must lie in 1..65535, so 0 or 70000 is rejected before any service is called; a
        // blank IP such as "  " is rejected as well.
        if(StringUtils.isBlank(caServerIp) || caServerPort <= 0 || caServerPort > 65535){
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        Result result;
        //未上传证书链文件
        if(null == file){
            // Without a chain file only the IP and port are sent to updateLessCAServer. This call
            // sits outside any try block, so an exception here leaves the method rather than
            // becoming SERVER_INTERNAL_EXCEPTION.
            result = caService.updateLessCAServer(caServerIp,caServerPort);
        }else{
            //判断文件类型
            if(!file.getOriginalFilename().endsWith("p7b")){
                logger.info("文件类型错误");
                return ErrorEnum.FILE_TYPE_ERROR.resp(resp);
            }
            //判断证书链大小  不得超过50K
            if(file.getSize() < 0 || file.getSize()> 1024 * 50){
                logger.info("上传证书链文件大小为；"+file.getSize() / 1024+"kb");
                return ErrorEnum.CERT_SIZE_IS_ERROR.resp(resp);
            }

            try {
                result = caService.updateConfigCaServer(file,caServerIp,caServerPort);
            }catch (Exception e){
                logger.error("CA服务配置更新异常",e);
                return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
            }
        }
        // 审计日志
        StringBuilder logContent = new StringBuilder();
        int logResult;
        // The audit record is saved before the error response is returned, so a failed update is
        // logged with the service's error message and the sign taken from bean. Earlier exits (bad
        // parameters, wrong file type or size, a caught exception) write no audit record.
        if(!result.isSuccess()){
            logResult = AuditLogResultEnum.FAIL.id;
            logContent.append("修改CA服务配置【失败】，CA服务IP=").append(caServerIp).append("，CA服务端口=").append(caServerPort)
                    .append("，失败原因=").append(result.getErrorBean().getErrMsg());
            auditLogService.save(AuditLogOperatorTypeEnum.SYSTEM_CONFIG_UPDATE.type, logContent.toString(), logResult, bean.getSign());
            return result.resp(resp,result);
        }

        // On success the record carries only the IP and port, and the caller receives
        // result.getInfo().
        logResult = AuditLogResultEnum.SUCCESS.id;
        logContent.append("修改CA服务配置【成功】，CA服务IP=").append(caServerIp).append("，CA服务端口=").append(caServerPort);
        auditLogService.save(AuditLogOperatorTypeEnum.SYSTEM_CONFIG_UPDATE.type, logContent.toString(), logResult, bean.getSign());

        logger.info("CaServerController.updateConfigCaServer>>>>>>result:"+ JsonUtils.object2Json(result));
        return result.getInfo();
    }
    /**
     * 测试CA服务连通性
     * @param caServerIp
     * @param caServerPort
     * @return
     */
    @RequestMapping(value = "/v1/system/ca/connect/{caServerIp}/{caServerPort}",method = RequestMethod.POST)
    public Object testCaServerConnect(@RequestParam(value = "file", required = false) MultipartFile file,
                                      @PathVariable String caServerIp,
                                      @PathVariable int caServerPort,
                                      HttpServletResponse resp){
        // Runs the same parameter and file checks as the update but writes no audit record. A
        // missing file is passed on as null to caBusinessManager.
        logger.info("CaServerController.testCaServerConnect>>>>>>caServerIp:"+caServerIp+" caServerPort:"+caServerPort);
        if(StringUtils.isBlank(caServerIp) || caServerPort <= 0 || caServerPort > 65535){
            return ErrorEnum.ILLEGAL_REQUEST_PARAMETER.resp(resp);
        }
        if (file != null) {
            //判断文件类型
            if(!file.getOriginalFilename().endsWith("p7b")){
                logger.info("文件类型错误");
                return ErrorEnum.FILE_TYPE_ERROR.resp(resp);
            }
            //判断证书链大小  不得超过50K
            if(file.getSize() < 0 || file.getSize()> 1024 * 50){
                logger.info("上传证书链文件大小为；"+file.getSize() / 1024+"kb");
                return ErrorEnum.CERT_SIZE_IS_ERROR.resp(resp);
            }
        }
        Result result;
        try {
            result = caBusinessManager.testCaServerConnect(file,caServerIp,caServerPort);
        }catch (Exception e){
            logger.error("测试CA服务连通性异常",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }

        if(!result.isSuccess()){
            return result.resp(resp,result);
        }
        logger.info("CaServerController.testCaServerConnect>>>>>>result:"+ JsonUtils.object2Json(result));
        return result.getInfo();
    }

    /**
     * 重启ra服务
     * @param resp
     * @return
     */
    @RequestMapping(value = "/v1/system/ra/restart",method = RequestMethod.GET)
    public Object restartRaServer(HttpServletResponse resp){
        // Delegates straight to initService.restartTomcat with no try block and no audit record. A
        // failure reported in the Result is written through resp.
        logger.info("CaServerController.restartRaServer>>>>>>start");
        Result result = initService.restartTomcat();
        if(!result.isSuccess()){
            return result.resp(resp,result);
        }
        logger.info("CaServerController.restartRaServer>>>>>>result:"+ JsonUtils.object2Json(result));
        return result.getInfo();
    }

    /**
     * 系统配置导入CA证书链
     * @param file
     * @param resp
     * @return
     */
    @RequestMapping(value = "/v1/system/caCert/info",method = RequestMethod.POST)
    public Object getCaCertInfo(@RequestParam(value="trustFile") MultipartFile file,
                                          HttpServletResponse resp){
        // trustFile is required here, unlike the optional file on the other endpoints. It passes
        // the same p7b and 51200-byte checks before caService.getVerifyCaCertInfo is called with
        // true.
        logger.info("CaServerController.getCaCertInfo>>>>>>start");
        //判断文件类型
        if(!file.getOriginalFilename().endsWith("p7b")){
            logger.info("文件类型错误");
            return ErrorEnum.FILE_TYPE_ERROR.resp(resp);
        }
        //判断证书链大小  不得超过50K
        if(file.getSize() < 0 || file.getSize()> 1024 * 50){
            logger.info("上传证书链文件大小为；"+file.getSize() / 1024+"kb");
            return ErrorEnum.CERT_SIZE_IS_ERROR.resp(resp);
        }

        Result result;
        try {
            result = caService.getVerifyCaCertInfo(file, true);
        }catch (Exception e){
            logger.error("系统配置导入CA证书链获取信息",e);
            return ErrorEnum.SERVER_INTERNAL_EXCEPTION.resp(resp);
        }
        if(!result.isSuccess()){
            return result.resp(resp,result);
        }
        logger.info("CaServerController.getCaCertInfo>>>>>>result:"+ JsonUtils.object2Json(result));
        return result.getInfo();
    }

}
