package com.ralvalor.pki.oas.vo;

import lombok.Data;

/**
 * token 请求
 */
@Data
public class TokenReq {

    private String grant_type;

    private String scope;

    private String client_id;

    /**
     * 客户端私钥对 client_name 的 SM3withSM2 签名，base64url
     */
    private String sign;
}
