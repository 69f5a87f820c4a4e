/*
 * Serves three REST endpoints for system status: a server connection test, the system's first
 * encryption key info and the deployment type. Each endpoint delegates to the ServerStatus service
 * and returns the Result's info. Only the encryption key handler checks for success, and on
 * failure it returns the whole Result object rather than an ErrorEnum response.
 */
package com.ralvalor.pki.ra.web.manager.system;

import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.service.manager.system.ServerStatus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class ServerStatusController {
    @Autowired
    ServerStatus serverStatus;
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * RA连接服务器测试
     *
     * @return
     */
    @RequestMapping(value = "/v1/system/server/connect", method = RequestMethod.PUT)
    public Object testServerConnect() {
        logger.info("ServerStatusController.testServerConnect>>>>>>start");
        // There is no success check, so whatever info the connection test produced is logged and
        // returned, whether the test passed or failed.
        Result result = serverStatus.testServerConnect();
        logger.info("ServerStatusController.testServerConnect>>>>>>result:{}", result.getInfo());
        return result.getInfo();
    }

    /**
     * 查看系统首次加密私钥
     *
     * @return
     */
    @RequestMapping(value = "/v1/system/encrypt/key", method = RequestMethod.GET)
    public Object getEncryptKey() {
        logger.info("ServerStatusController.getEncryptKey>>>>>>start");
        Result result = serverStatus.getEncryptKeyInfo();
        if (!result.isSuccess()) {
            // The failed Result itself becomes the response body, whereas the success path returns
            // only its info; the key info is never logged.
            return result;
        }
        logger.info("ServerStatusController.getEncryptKey>>>>>>success");
        return result.getInfo();
    }

    @RequestMapping(value = "/v1/system/deployment/type", method = RequestMethod.GET)
    public Object getDeploymentType() {
        logger.info("ServerStatusController.getDeploymentType>>>>>>start");
        Result result = serverStatus.getDeploymentType();
        logger.info("ServerStatusController.getDeploymentType>>>>>>result:{}", result.getInfo());
        return result.getInfo();
    }
}
