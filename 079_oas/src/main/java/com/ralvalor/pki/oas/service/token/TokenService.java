package com.ralvalor.pki.oas.service.token;

import com.ralvalor.pki.oas.common.bean.Result;
import com.ralvalor.pki.oas.vo.TokenReq;

/**
 * 颁发jwt token
 */
public interface TokenService {

    /**
     * 根据token请求信息, 颁发token
     * @param tokenReq              token 请求信息
     * @return                      {@link TokenResp}
     */
    Result token(TokenReq tokenReq);

}
