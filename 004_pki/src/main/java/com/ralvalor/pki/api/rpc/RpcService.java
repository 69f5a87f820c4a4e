package com.ralvalor.pki.api.rpc;

import com.ralvalor.pki.vo.gateway.RpcReqVO;

/**
 * Single entry point for RPC calls. Returns an untyped Object rather than a Result.
 */
public interface RpcService {

    /**
     * 调用rpc接口
     * @param rpcReqVO
     * @return
     */
    Object execute(RpcReqVO rpcReqVO);
}
