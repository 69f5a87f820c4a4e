/*
 * Forwards JSON-RPC requests to a configured server over HTTP and loads the rpc whitelist at
 * startup. As an ApplicationRunner, run executes once after the Spring context starts and adds
 * each whitelist-type function to the shared Cache.rpcWhiteList. execute serializes the request
 * with fastjson, posts it to rpc.server.url and returns the parsed response body.
 */
package com.ralvalor.pki.service.rpc;

import com.alibaba.fastjson.JSON;
import com.ralvalor.pki.api.rpc.RpcService;
import com.ralvalor.pki.common.bean.Result;
import com.ralvalor.pki.common.config.Cache;
import com.ralvalor.pki.common.enums.ErrorEnum;
import com.ralvalor.pki.dao.admin.RoleDao;
import com.ralvalor.pki.models.FunctionDO;
import com.ralvalor.pki.service.security.SecurityServiceImpl;
import com.ralvalor.pki.vo.gateway.RpcReqVO;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Service;

/**
 * rpc网关：将JSON-RPC请求转发到系统管理服务（rpc.server.url），返回其响应；启动时加载免鉴权的rpc接口
 */
@Service
public class RpcServiceImpl implements RpcService, ApplicationRunner {

    private Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Empty by default; a blank URL makes every execute call fail with RPC_SERVER_ERROR without
     * connecting.
     */
    @Value("${rpc.server.url:}")
    private String rpcServerUrl;

    @Autowired
    private RoleDao roleDao;

    @Override
    public void run(ApplicationArguments args) {
        // Only FUNCTION_RPC_WHITE functions feed the whitelist; per-admin rpc permissions go into
        // Cache.rpcAuthority at login instead.
        for (FunctionDO function : roleDao.getAllFunctions()) {
            if (SecurityServiceImpl.FUNCTION_RPC_WHITE == function.getType()) {
                Cache.rpcWhiteList.add(function.getPermissionKey());
            }
        }
    }

    @Override
    public Object execute(RpcReqVO rpcReqVO) {
        if (StringUtils.isBlank(rpcServerUrl)) {
            return Result.failure(ErrorEnum.RPC_SERVER_ERROR);
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(rpcServerUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(5000);
            // Connecting waits at most 5 s and each read at most 30 s; a timeout is caught below
            // and reported as RPC_SERVER_ERROR.
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(JSON.toJSONString(rpcReqVO).getBytes(StandardCharsets.UTF_8));
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // For status codes of 400 and above getInputStream throws, so an error reply also ends
            // as RPC_SERVER_ERROR and its body is not returned.
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, read);
                }
            }
            // Success returns the server's JSON as fastjson objects, not a Result; only failures
            // come back as Result.
            return JSON.parse(new String(body.toByteArray(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            logger.error("rpc调用失败，method=[{}]", rpcReqVO.getMethod(), e);
            return Result.failure(ErrorEnum.RPC_SERVER_ERROR);
        }
    }
}
