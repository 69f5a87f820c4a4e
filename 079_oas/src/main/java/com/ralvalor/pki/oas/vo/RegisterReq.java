/*
 * Client registration request; Lombok @Data generates getters, setters, equals and toString.
 */
package com.ralvalor.pki.oas.vo;

import lombok.Data;

/**
 * 注册请求
 */
@Data
public class RegisterReq {

    private String client_name;

    private String grant_types;

    private String pub_key;

    private String description;
}
