/*
 * Registration reply echoing the request fields and adding the client_id.
 */
package com.ralvalor.pki.oas.vo;

import lombok.Data;

/**
 * 注册返回
 */
@Data
public class RegisterResp extends RegisterReq {
    private String client_id;
}
