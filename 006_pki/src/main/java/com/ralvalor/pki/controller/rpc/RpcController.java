/*
 * Exposes one POST /rpc endpoint. It binds the JSON body to an RpcReqVO, logs it, and hands it to
 * RpcService.execute. Whatever that service returns goes back unchanged, and no validation or
 * exception handling happens here.
 */
package com.ralvalor.pki.controller.rpc;

import com.ralvalor.pki.api.rpc.RpcService;
import com.ralvalor.pki.vo.gateway.RpcReqVO;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class RpcController {

    private Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private RpcService rpcService;

    /**
     * rpc请求入口
     * @param reqVO rpc请求
     */
    @PostMapping("/rpc")
    public Object redirect(@RequestBody RpcReqVO reqVO){
        logger.info("收到rpc请求,[{}]",reqVO);
        return rpcService.execute(reqVO);
    }
}
