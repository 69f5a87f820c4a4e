/*
 * The snake_case field names match the JSON keys access_token and expires_in.
 */
package com.ralvalor.pki.oas.vo;

import lombok.Data;

/**
 * token 返回
 */
@Data
public class TokenResp {

    private String access_token;

    /**
     * 有效期，秒
     */
    private Long expires_in;
}
