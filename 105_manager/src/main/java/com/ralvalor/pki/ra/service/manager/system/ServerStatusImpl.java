/*
 * Reports server health and settings: CA reachability, the connection state of the configured
 * security module, data-encryption settings from CommonVariable, and the deployment type from
 * configuration. The module check delegates to hsmServer, which tests whichever type is currently
 * stored in memory.
 */
package com.ralvalor.pki.ra.service.manager.system;

import com.ralvalor.pki.ra.core.common.CommonVariable;
import com.ralvalor.pki.ra.core.common.Result;
import com.ralvalor.pki.ra.manager.sdk.business.CaBusinessManager;
import com.ralvalor.pki.ra.service.manager.system.bean.ServerStatusResp;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 服务器状态：CA、密码机连通性，数据加密配置，部署类型
 */
@Service
public class ServerStatusImpl implements ServerStatus {

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    CaBusinessManager caBusinessManager;

    @Autowired
    HsmServer hsmServer;

    @Value("${cluster.deployment.type}")
    private String deploymentType;

    /**
     * CA连通性以获取RA基础DN为准，密码机连通性以当前配置的密码机测试为准（未配置密码机时为false）
     */
    @Override
    public Result testServerConnect() {
        boolean caServer;
        try {
            // Any exception from the CA call is treated as unreachable rather than propagated.
            caServer = caBusinessManager.getRaBaseDN().isSuccess();
        } catch (Exception e) {
            logger.error("测试CA服务连接异常", e);
            caServer = false;
        }
        Integer isHsm = CommonVariable.getIsHsm();
        // The short circuit skips the module test entirely when no type is set or the type is 0,
        // so software-only setups report false.
        boolean hsm = null != isHsm && 0 != isHsm && hsmServer.testHsmConnect().isSuccess();
        return Result.success(new ServerStatusResp(caServer, hsm));
    }

    /**
     * 数据加密配置：是否加密用户数据及密码机加密密钥索引
     */
    @Override
    public Result getEncryptKeyInfo() {
        // Capacity 4 holds both keys without resizing; values are passed through as stored,
        // including null.
        Map<String, Object> info = new HashMap<>(4);
        info.put("isEncrypt", CommonVariable.getIsEncrypt());
        info.put("encryptKeyIndex", CommonVariable.getEncryptKeyIndex());
        return Result.success(info);
    }

    /**
     * 部署类型：0 单机，其他为集群
     */
    @Override
    public Result getDeploymentType() {
        // The value is the raw string from the cluster.deployment.type property.
        return Result.success(deploymentType);
    }
}
